package prirono;

/** An operation whose work begins when it starts and completes later, from callbacks. */
public abstract class AsyncOperation extends BaseOperation {

    protected AsyncOperation(SyncTSComponent component) {
        super(component);
    }

    @Override
    protected final void onStart() {
        begin();
    }

    /** Begins the work; it ends with complete. */
    protected abstract void begin();
}
