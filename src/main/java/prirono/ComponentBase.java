package prirono;

import java.util.ArrayList;

/**
 * The life of a task on a component: created (10003), started and running (10000), then ended
 * with a result whose code becomes the final state (40001 success, other codes from 40002
 * failures). Ending cancels the task's timers, stops its children with the stop reason, runs
 * the done listeners and unbinds it. All methods run on the component's working thread.
 */
public abstract class ComponentBase extends ComponentActivity implements Operation, ParentOperation, ChildOperation,
        Startable {

    protected int state = ComponentStates.CREATED;
    private PrioritizedTask outcome;
    private boolean stopped;
    private final RunnableSet doneListeners = new RunnableSet();
    private ArrayList<Object> children;
    private Runnable unbind;

    protected ComponentBase(SyncTSComponent component) {
        super(component);
    }

    @Override
    public void start() {
        if (state == ComponentStates.CREATED) {
            enter(ComponentStates.RUNNING);
            onStart();
        }
    }

    /** Called once by start; subclasses begin their work here. */
    protected void onStart() {
    }

    @Override
    public void run() {
        start();
    }

    /** Sets the state and returns the previous one. */
    protected final int enter(int newState) {
        int previous = state;
        state = newState;
        return previous;
    }

    protected final boolean hasState(int s) {
        return state == s;
    }

    public final int getState() {
        return state;
    }

    public final boolean isShutdown() {
        return ComponentStates.isFinal(state);
    }

    public final boolean isFinished() {
        return isShutdown();
    }

    @Override
    public boolean isRunning() {
        return state == ComponentStates.RUNNING;
    }

    /** Running, not being stopped, and not failing. */
    public boolean isStarted() {
        return state == ComponentStates.RUNNING && !stopped && (outcome == null || outcome.getErrorCode() == ComponentStates.SUCCESS);
    }

    public final boolean succeeded() {
        return state == ComponentStates.SUCCESS;
    }

    public final boolean isSucceeded() {
        return succeeded();
    }

    /** The result the task ended with, null before. */
    public final PrioritizedTask result() {
        return outcome;
    }

    @Override
    public PrioritizedTask getStopReason() {
        return outcome != null ? outcome : StopState.STOP;
    }

    /**
     * Ends the task with the result: onComplete runs first (the state still running), then the
     * state becomes the result's code. Returns false if the task had ended already.
     */
    protected boolean finish(PrioritizedTask result) {
        if (isShutdown())
            return false;
        if (result == null)
            result = Done.RESULT;
        outcome = result;
        try {
            onComplete();
        } finally {
            int code = result.getErrorCode();
            state = ComponentStates.isFinal(code) ? code : 40099;
            cancelAll();
            stopChildren();
            if (unbind != null) {
                Runnable u = unbind;
                unbind = null;
                u.run();
            }
            doneListeners.run();
        }
        return true;
    }

    protected final boolean finish(int code) {
        return finish(code == ComponentStates.SUCCESS ? (PrioritizedTask) Done.RESULT : Failures.create(code));
    }

    protected final boolean complete(PrioritizedTask result) {
        if (isShutdown()) {
            // A result arriving after a stop still lets the task clean up what it holds.
            onComplete();
            return false;
        }
        return finish(result);
    }

    public final boolean tryFinish(int code) {
        return finish(code);
    }

    protected final boolean fail(int code) {
        return finish(code == ComponentStates.SUCCESS ? 40099 : code);
    }

    protected final boolean fail(String reason) {
        Logger.log(this + " fails: " + reason, 15, "task");
        return finish(Failures.create(40099, reason));
    }

    /** A result task ends this task with its code. */
    protected boolean handleTask(PrioritizedTask task) {
        return finish(task);
    }

    @Override
    protected void onCode(int code, Object payload) {
        if (ComponentStates.isFinal(code))
            finish(payload instanceof PrioritizedTask ? (PrioritizedTask) payload : Failures.create(code));
    }

    /** Called while ending, before the final state is set. */
    protected void onComplete() {
    }

    /** Cancels what the task has scheduled; called once it has ended. */
    protected void cancelAll() {
    }

    /** Stops the task with the reason; its own result is the reason. */
    @Override
    public void stop(PrioritizedTask reason) {
        if (isShutdown())
            return;
        stopped = true;
        finish(reason == null ? StopState.STOP : reason);
    }

    @Override
    public void stop() {
        stop(StopState.STOP);
    }

    public final void stop(int code) {
        stop(code == ComponentStates.SUCCESS ? (PrioritizedTask) StopState.STOP : Failures.create(code));
    }

    @Override
    public void onDone(Runnable runnable) {
        doneListeners.registerOrRun(runnable);
    }

    public final void onFinished(Runnable runnable) {
        onDone(runnable);
    }

    @Override
    public void bindRunnable(Runnable unbind) {
        this.unbind = unbind;
    }

    /** The child is stopped when this task ends; at once if it has. */
    public boolean addChild(Object child) {
        if (child == null || child == this)
            return false;
        if (isShutdown()) {
            stopChild(child, getStopReason());
            return false;
        }
        if (children == null)
            children = new ArrayList<Object>(4);
        if (children.contains(child))
            return false;
        children.add(child);
        if (child instanceof ComponentBase)
            ((ComponentBase) child).onDone(new ChildRemover(this, child));
        return true;
    }

    /** Forgets the child without stopping it. */
    public boolean releaseChild(Object child) {
        return children != null && children.remove(child);
    }

    /** Stops and forgets the child. */
    public boolean removeChild(Object child, String role) {
        boolean had = releaseChild(child);
        stopChild(child, Failures.create(40002, "removed " + role));
        return had;
    }

    /** Stops this task when the linked one ends. */
    protected final void link(Object other) {
        if (other instanceof ComponentBase)
            ((ComponentBase) other).onDone(new ChildStopperEq((ComponentBase) other, this));
    }

    private void stopChildren() {
        if (children == null)
            return;
        Object[] all = children.toArray();
        children = null;
        PrioritizedTask reason = getStopReason();
        for (int i = 0; i < all.length; i++)
            stopChild(all[i], reason);
    }

    private static void stopChild(Object child, PrioritizedTask reason) {
        if (child instanceof ChildOperation)
            ((ChildOperation) child).stop(reason);
        else if (child instanceof Bindable)
            ((Bindable) child).stop();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + ComponentStates.describe(state) + ")";
    }

    /** Drops a child from its parent's list once the child has ended. */
    private static final class ChildRemover implements Runnable {
        private final ComponentBase parent;
        private final Object child;

        ChildRemover(ComponentBase parent, Object child) {
            this.parent = parent;
            this.child = child;
        }

        @Override
        public void run() {
            parent.releaseChild(child);
        }
    }
}
