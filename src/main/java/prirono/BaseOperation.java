package prirono;

/** An operation on a component: a task that a caller starts and whose result it waits for. */
public abstract class BaseOperation extends ComponentBase {

    protected BaseOperation(SyncTSComponent component) {
        super(component);
    }

    /** True if the operation may begin its work (it is not ended); the argument names it. */
    protected final boolean tryBegin(Object operation) {
        if (isShutdown()) {
            Logger.log(operation + " does not begin: " + ComponentStates.describe(state), 20, "operation");
            return false;
        }
        return true;
    }
}
