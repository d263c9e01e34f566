package prirono;

/**
 * The root of tasks tied to one component: what a task does with a code or a message that
 * reaches it, and how it reports running on the wrong thread.
 */
public abstract class TaskBase implements Runnable {

    protected TaskBase() {
    }

    public abstract SyncTSComponent getComponent();

    /** Reports a check that failed for this task. */
    protected void report(String description) {
        Logger.log(description + " is not running in the working thread of " + getComponent(), 5, "task");
    }

    /** The payload that goes with a code when none is given; none by default. */
    protected Object payloadFor(int code) {
        return null;
    }

    /** Handles a code task (see ComponentActivity.codeRunnable); by default nothing. */
    protected void onCode(int code, Object payload) {
    }

    /** Hands the message over; returns whether it was taken. */
    protected boolean dispatch(Message message, String key) {
        return message != null && message.deliver(this, key);
    }
}
