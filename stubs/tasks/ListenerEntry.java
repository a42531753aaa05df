// Stand-in for one queued listener of a Google Play services Task: a success, failure or completion
// listener, or a success continuation that completes a follow-up task.
package tasks;

import java.util.concurrent.Executor;

public final class ListenerEntry {
    private static final int SUCCESS = 0, FAILURE = 1, COMPLETION = 2, CONTINUATION = 3;
    private final Executor executor;
    private final Object listener;
    private final int role;
    private final PendingTask next;

    public ListenerEntry(Executor executor, SuccessContinuation continuation, PendingTask next) {
        this(executor, continuation, CONTINUATION, next);
    }

    public ListenerEntry(Executor executor, ResultListener listener) {
        this(executor, listener, SUCCESS, null);
    }

    public ListenerEntry(Executor executor, FailureListener listener) {
        this(executor, listener, FAILURE, null);
    }

    public ListenerEntry(Executor executor, CompletionListener listener) {
        this(executor, listener, COMPLETION, null);
    }

    private ListenerEntry(Executor executor, Object listener, int role, PendingTask next) {
        this.executor = executor;
        this.listener = listener;
        this.role = role;
        this.next = next;
    }

    void run(PendingTask task) {
        executor.execute(() -> {
            switch (role) {
                case SUCCESS:
                    if (task.error == null) {
                        ((ResultListener) listener).onResult(task.value);
                    }
                    break;
                case FAILURE:
                    if (task.error != null) {
                        ((FailureListener) listener).onFailure(task.error);
                    }
                    break;
                case COMPLETION:
                    ((CompletionListener) listener).onComplete(task);
                    break;
                // A continuation that throws, or returns null, lets the exception escape this
                // runnable and leaves next incomplete in this stub, unlike Play services, whose
                // onSuccessTask fails the follow-up task with that exception.
                default:
                    if (task.error != null) {
                        next.setError(task.error);
                        break;
                    }
                    // The follow-up task hands its outcome on to next as soon as it completes.
                    PendingTask after = ((SuccessContinuation) listener).then(task.value);
                    after.listeners.add(new ListenerEntry(Runnable::run, (CompletionListener) done -> {
                        if (done.error != null) {
                            next.setError(done.error);
                        } else {
                            next.setValue(done.value);
                        }
                    }));
                    after.flushListeners();
            }
        });
    }
}
