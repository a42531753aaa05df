// Stand-in for the ML Kit code scanner's start step, the kind-28 continuation of the merged library
// class scan.ui.ScanDispatcher (src/main/java/scan/ui/ScanDispatcher.java, out of the build): once the
// module's availability is known it starts the scan, or fails with code 200 while the module is missing.
package scanner;

import android.os.SystemClock;

import errors.CodedException;

import modules.ModuleAvailability;

import tasks.PendingTask;
import tasks.SuccessContinuation;

public final class ScanDispatcher implements SuccessContinuation {
    public final int kind;
    public final Object target;

    public ScanDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public PendingTask then(Object status) {
        ScannerClient client = (ScannerClient) target;
        if (((ModuleAvailability) status).available) {
            return client.scan();
        }
        client.logEvent(200, SystemClock.elapsedRealtime(), System.currentTimeMillis());
        PendingTask failed = new PendingTask();
        failed.setError(new CodedException(200, "Waiting for the Barcode UI module to be downloaded."));
        return failed;
    }
}
