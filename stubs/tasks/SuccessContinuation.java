// Stand-in for Google Play services' SuccessContinuation: turns a task's value into a follow-up task.
package tasks;

public interface SuccessContinuation {
    PendingTask then(Object result);
}
