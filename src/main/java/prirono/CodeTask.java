/*
 * Runnable that calls the activity's onCode with the stored code and payload. Its toString names
 * both, so a throw logged via the component's last task shows them.
 */
package prirono;

/** Runs onCode of an activity with a code and payload. */
final class CodeTask implements Runnable {
    private final ComponentActivity activity;
    private final int code;
    private final Object payload;

    CodeTask(ComponentActivity activity, int code, Object payload) {
        this.activity = activity;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public void run() {
        activity.onCode(code, payload);
    }

    @Override
    public String toString() {
        return "code " + code + " for " + activity;
    }
}
