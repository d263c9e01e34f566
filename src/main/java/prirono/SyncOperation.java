package prirono;

/**
 * An operation that moves data on its component's thread: started, it transfers; its source
 * calls onReadable (transferOnce) and its sink drain when they are ready again.
 */
public class SyncOperation extends BaseOperation implements ReadListener, WriteListener {
    private Runnable wakeTask;

    protected SyncOperation(SyncTSComponent component) {
        super(component);
    }

    @Override
    protected void onStart() {
        transfer();
    }

    /** Moves what can be moved now; by default nothing. */
    protected void transfer() {
    }

    /** Reads once from the source; by default nothing. */
    public void transferOnce() {
    }

    @Override
    public void onReadable() {
        if (isRunning())
            transferOnce();
    }

    @Override
    public void drain() {
    }

    /** Runs transfer again on the component's thread. */
    public final void wakeUp() {
        if (wakeTask == null)
            wakeTask = new Runnable() {
                @Override
                public void run() {
                    if (isRunning())
                        transfer();
                }
            };
        component.scheduleLocal(wakeTask);
    }
}
