package prirono;

/** An operation made of child operations; it sets them up when it starts. */
public abstract class ComposedOperation extends BaseOperation implements Session {

    protected ComposedOperation(SyncTSComponent component) {
        super(component);
    }

    @Override
    protected final void onStart() {
        initialize();
    }

    protected abstract void initialize();

    /** A runnable that ends this operation with the step's code. */
    protected final Runnable createStep(final int step) {
        return new Runnable() {
            @Override
            public void run() {
                finish(step);
            }

            @Override
            public String toString() {
                return "step " + step + " of " + ComposedOperation.this;
            }
        };
    }
}
