// Stand-in for Google Play services' TaskExecutors: the main-thread executor.
package tasks;

public final class ExecutorHolder {
    public static final MainExecutor main = new MainExecutor();
}
