/*
 * Task that exposes a wrapped object and an error code; ComponentActivity.taskRunnable turns both
 * into a code task.
 */
package prirono;

public interface PrioritizedTask {

    public abstract Object unwrap();

    public abstract int getErrorCode();
}
