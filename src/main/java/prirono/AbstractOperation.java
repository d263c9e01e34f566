/*
 * Base for operations that hold a context and a scheduler fixed at construction, plus a result
 * slot that starts as null; subclasses supply event handling, execution and a progress figure.
 */
package prirono;

public abstract class AbstractOperation implements ObjectMap {

    protected final OperationContext context;
    private Object result = null;
    protected final Scheduler scheduler;

    public final void setResult(Object result) {
        this.result = result;
    }

    public AbstractOperation(OperationContext context, Scheduler scheduler) {
        this.context = context;
        this.scheduler = scheduler;
    }

    public final Object getResult() {
        return result;
    }

    public abstract void onEvent(int event);

    @Override
    public abstract void execute();

    public abstract int getProgress();
}
