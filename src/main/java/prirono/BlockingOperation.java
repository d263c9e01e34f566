/*
 * Runs a subclass's execute step on its own worker instead of inline. When tryBegin accepts the
 * start, onStart creates a ChannelTask carrying the operation's label and launches it. The static
 * helpers let other package classes link objects, replace the worker and complete the operation
 * with a task result.
 */
package prirono;

public abstract class BlockingOperation extends BaseOperation {

    private String label;
    private WorkerThread worker;

    public BlockingOperation(SyncTSComponent parent, String label) {
        super(parent);
        this.label = label;
    }

    protected abstract PrioritizedTask execute();

    @Override
    protected final void onStart() {
        if (tryBegin(this)) {
            worker = new ChannelTask(this, label);
            worker.launch();
        }
    }

    @Override
    public final String toString() {
        return "OpBlocking:" + label;
    }

    static void linkTo(BlockingOperation operation, Object o) {
        operation.link(o);
    }

    static void setWorker(BlockingOperation operation, WorkerThread worker) {
        operation.worker = worker;
    }

    static boolean completeWith(BlockingOperation operation, PrioritizedTask result) {
        return operation.complete(result);
    }
}
