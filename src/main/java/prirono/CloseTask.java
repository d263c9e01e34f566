/*
 * Aborts a running TimedOperation with code 40120, but only when taking its timer yields a
 * non-null value.
 */
package prirono;

public final class CloseTask implements Runnable {

    final TimedOperation target;

    public CloseTask(TimedOperation target) {
        this.target = target;
    }

    @Override
    public void run() {
        if (target.isRunning() && TimedOperation.takeTimer(target, true) != null) {
            TimedOperation.abort(target, 40120);
        }
    }

}
