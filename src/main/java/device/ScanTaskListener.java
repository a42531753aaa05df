package device;

import android.util.Log;

import tasks.CompletionListener;
import tasks.FailureListener;
import tasks.PendingTask;

/**
 * The service's listeners on the Play services tasks of the QR scan (action 22): kind 8 is told why
 * the scan did not deliver a code, kind 7 is told that a task ended.
 */
public final class ScanTaskListener implements FailureListener, CompletionListener {
    public final int kind;

    public ScanTaskListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        Log.w("tas", "QR scan failed", e);
    }

    @Override
    public final void onComplete(PendingTask task) {
    }
}
