// Stand-in for Google Play services' ModuleInstallResponse (session id 0: nothing left to install).
package modules;

public final class InstallResponse {
    public final int sessionId;
    public final boolean alreadyInstalled;

    public InstallResponse(int sessionId, boolean alreadyInstalled) {
        this.sessionId = sessionId;
        this.alreadyInstalled = alreadyInstalled;
    }
}
