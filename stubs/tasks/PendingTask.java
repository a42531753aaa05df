// Stand-in for a Google Play services Task (Play services cannot run here): it completes once, with a
// value or an error, and then runs its queued listeners.
package tasks;

import java.util.concurrent.Executor;

public final class PendingTask {
    public final ListenerQueue listeners = new ListenerQueue();
    boolean complete;
    Object value;
    Exception error;

    public void setValue(Object value) {
        finish(value, null);
    }

    public void setError(Exception error) {
        finish(null, error);
    }

    private void finish(Object value, Exception error) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.value = value;
        this.error = error;
        complete = true;
        flushListeners();
    }

    /** Runs the queued listeners once the task is complete; before that it does nothing. */
    public void flushListeners() {
        if (complete) {
            listeners.flush(this);
        }
    }

    public void addSuccessListener(Executor executor, ResultListener listener) {
        listeners.add(new ListenerEntry(executor, listener));
        flushListeners();
    }
}
