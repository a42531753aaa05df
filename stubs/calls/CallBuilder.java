// Stand-in for Google Play services' TaskApiCall.Builder: the features a call needs, its method key,
// whether missing features are resolved, and the call itself.
package calls;

import checks.Checks;
import install.InstallCall;
import services.ApiFeature;

public final class CallBuilder {
    public ApiFeature[] features;
    public int methodKey;
    public boolean autoResolve = true;
    public InstallCall call;

    public void setAutoResolve(boolean autoResolve) {
        this.autoResolve = autoResolve;
    }

    public CallBuilder build() {
        Checks.checkArgument(call != null, "execute parameter required");
        return this;
    }
}
