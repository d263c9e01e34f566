package prirono;

/**
 * An operation with a timeout: when the timer runs out while it still runs, it aborts (see
 * CloseTask). Index results arrive through handleIndices.
 */
public abstract class TimedOperation extends BaseOperation {
    private Runnable timer;

    protected TimedOperation(SyncTSComponent component) {
        super(component);
    }

    protected abstract void handleIndices(int[] indices);

    /** Takes the timer; with cancel, a pending one is cancelled too. Null without a timer. */
    static Runnable takeTimer(TimedOperation op, boolean cancel) {
        Runnable t = op.timer;
        op.timer = null;
        if (t != null && cancel)
            op.component.cancel(t);
        return t;
    }

    static void abort(TimedOperation op, int code) {
        op.fail(code);
    }

    @Override
    protected void cancelAll() {
        takeTimer(this, true);
    }
}
