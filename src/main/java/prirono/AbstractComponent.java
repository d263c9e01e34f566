package prirono;

/**
 * Base of the event-loop components: a state code guarded by the component's lock, a name, the
 * final result, and the stop handling that SyncTSComponent builds on. States below 40000 are
 * live (10003 created, 10000 running, 10007 stopping); 40000 and above are final result codes.
 */
public abstract class AbstractComponent {

    protected volatile int state = ComponentStates.CREATED;
    String name;
    private final Object lock;
    private Object result;

    protected AbstractComponent(SyncObject lock) {
        this.lock = lock == null ? new Object() : lock;
    }

    /** Sets the state and returns the previous one. A final state is never left. */
    protected int setState(int newState) {
        synchronized (lock) {
            int previous = state;
            if (!ComponentStates.isFinal(previous))
                state = newState;
            return previous;
        }
    }

    protected boolean hasState(int s) {
        return state == s;
    }

    public String describeState() {
        return ComponentStates.describe(state) + (result != null ? " (" + result + ")" : "");
    }

    /** Returns false once the component is shut down; the activator is only for the log. */
    protected boolean activate(Object activator) {
        if (isShutdown()) {
            Logger.log(this + " cannot be activated by " + activator + ": " + describeState(), 10, "syncts");
            return false;
        }
        return true;
    }

    public boolean isShutdown() {
        return ComponentStates.isFinal(state);
    }

    /** Enters the final state code with the given reason; returns the reason kept before. */
    protected Object shutdown(int code, Object reason) {
        synchronized (lock) {
            Object previous = result;
            if (!ComponentStates.isFinal(state)) {
                state = ComponentStates.isFinal(code) ? code : ComponentStates.SUCCESS;
                result = reason;
            }
            return previous;
        }
    }

    protected void terminate(Object reason) {
        shutdown(ComponentStates.SUCCESS, reason);
    }

    /** A stop request or result task: the component shuts down with its code and payload. */
    protected boolean handleTask(PrioritizedTask task) {
        if (task == null || isShutdown())
            return false;
        shutdown(task.getErrorCode(), task.unwrap());
        if (task instanceof Runnable)
            ((Runnable) task).run();
        return true;
    }

    protected boolean dispatch(Message message, String key) {
        if (message == null || isShutdown())
            return false;
        return message.deliver(this, key);
    }

    public Object getResult() {
        return result;
    }

    public String getName() {
        return name;
    }

    public abstract void stop(StopRequest request);

    public abstract boolean isRunning();

    public abstract boolean scheduleMT(Runnable runnable);

    public abstract ComponentResource resolve(ResourceFactory factory);

    public abstract long currentTime();

    /** Milliseconds of the component's sync object; callable from any thread. */
    public long now() {
        return lock instanceof SyncObject ? ((SyncObject) lock).now() : Timing.currentTime();
    }

    /** Queues the runnable on the working thread from any thread. */
    public void invokeLater(Runnable runnable) {
        scheduleMT(runnable);
    }

    /** Stops the component with a plain success. */
    public void stop() {
        stop(StopRequest.NORMAL);
    }

    /** The selector of the given socket factory for this component, made on first use. */
    public SocketSelector getSelector(SelectorSource source) {
        return (SocketSelector) resolve(source);
    }
}
