// Stand-in for the remote calls of Google Play services' ModuleInstallClient: kind 0 installs the
// requested module features, kind 1 tells whether they are all installed.
package install;

import modules.InstallResponse;
import modules.ModuleAvailability;

import tasks.PendingTask;

public final class InstallCall {
    public final InstallRequest request;
    public final int kind;

    public InstallCall(InstallClient client, InstallRequest request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    void run(PendingTask task) {
        boolean present = InstallClient.installed.containsAll(request.apis);
        switch (kind) {
            case 0:
                // A new install gets its own session; session 0 means nothing was left to install.
                InstallClient.installed.addAll(request.apis);
                task.setValue(new InstallResponse(present ? 0 : ++InstallClient.lastSession, present));
                break;
            default:
                task.setValue(new ModuleAvailability(present ? 0 : 1, present));
        }
    }
}
