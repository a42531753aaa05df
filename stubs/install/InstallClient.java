// Stand-in for Google Play services' ModuleInstallClient on a device stand-in: it runs each call at
// once and keeps the set of optional module features installed on this device.
package install;

import android.content.Context;

import api.ApiOptions;
import api.ApiSettings;

import calls.CallBuilder;

import java.util.HashSet;
import java.util.Set;

import services.ApiFeature;

import tasks.PendingTask;

import vision.InstallApi;

public final class InstallClient {
    public static final InstallApi api = new InstallApi();
    static final Set<ApiFeature> installed = new HashSet<>();
    static int lastSession;

    public InstallClient(Context context, InstallApi api, ApiOptions options, ApiSettings settings) {
    }

    public PendingTask execute(int method, CallBuilder built) {
        PendingTask task = new PendingTask();
        built.call.run(task);
        return task;
    }
}
