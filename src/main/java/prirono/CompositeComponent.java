package prirono;

import prirono.client.problem.Problem;
import prirono.client.problem.Problems;
import prirono.collect.util.CircularArrayList;

/**
 * A component living on one SyncTSComponent loop: it is started once, may hold attached parts
 * (other composites, tasks) that close with it, and runs its close listeners when it closes.
 * All methods except close(Runnable) are meant to run on the loop thread.
 */
public abstract class CompositeComponent implements Component, Bindable {

    public final SyncTSComponent scheduler;

    private static final int NEW = 0, STARTED = 1, CLOSED = 2;
    private int state = NEW;

    private final CircularArrayList children = new CircularArrayList();
    private final CircularArrayList closeListeners = new CircularArrayList();
    private CloseReason closeReason;
    private Runnable binding;

    protected CompositeComponent(SyncTSComponent scheduler) {
        this.scheduler = scheduler;
    }

    public final void start() {
        if (state != NEW) return;
        state = STARTED;
        onStart();
    }

    protected void onStart() {
    }

    public final boolean isStarted() {
        return state != NEW;
    }

    public final boolean isClosed() {
        return state == CLOSED;
    }

    public final CloseReason getCloseReason() {
        return closeReason;
    }

    /**
     * Attached parts are closed when this component closes; a part attached after the close is
     * closed at once. Returns false when the part was already attached or this one is closed.
     */
    protected final boolean attach(Object child) {
        if (child == null || child == this) return false;
        if (state == CLOSED) {
            closeChild(child, closeReason);
            return false;
        }
        for (int i = 0; i < children.size(); i++)
            if (children.get(i) == child) return false;
        children.add(child);
        return true;
    }

    protected final void addChild(CompositeComponent child) {
        attach(child);
    }

    /**
     * Runs r when this component closes, or right away when it is closed already.
     */
    public final void addCloseListener(Runnable r) {
        if (r == null) return;
        if (state == CLOSED) r.run();
        else closeListeners.add(r);
    }

    public final void close(CloseReason reason) {
        if (state == CLOSED) return;
        state = CLOSED;
        closeReason = reason == null ? CloseReason.of(Problems.userStopped()) : reason;
        Log.log("Closing " + this + " with " + closeReason.problem, 15, "comp");
        Object[] parts = new Object[children.size()];
        for (int i = 0; i < parts.length; i++) parts[i] = children.get(i);
        children.clear();
        for (int i = 0; i < parts.length; i++) closeChild(parts[i], closeReason);
        onClose();
        Object[] listeners = new Object[closeListeners.size()];
        for (int i = 0; i < listeners.length; i++) listeners[i] = closeListeners.get(i);
        closeListeners.clear();
        for (int i = 0; i < listeners.length; i++) ((Runnable) listeners[i]).run();
        if (binding != null) {
            Runnable b = binding;
            binding = null;
            b.run();
        }
    }

    /**
     * Called once while closing, after the attached parts and before the close listeners.
     */
    protected void onClose() {
    }

    protected void shutdown(Problem problem) {
        close(CloseReason.of(problem));
    }

    /**
     * Closes from any thread: the close runs on the loop, and onClose runs after it.
     */
    public void close(final Runnable onClose) {
        scheduler.invokeLater(new Runnable() {
            public void run() {
                addCloseListener(onClose);
                close(CloseReason.of(Problems.userStopped()));
            }
        });
    }

    private static void closeChild(Object child, CloseReason reason) {
        if (child instanceof CompositeComponent) {
            ((CompositeComponent) child).close(reason);
        } else if (child instanceof ComponentTask) {
            ComponentTask task = (ComponentTask) child;
            if (!task.isShutdown()) task.setProblem(reason.problem);
        }
    }

    @Override
    public SyncTSComponent getComponent() {
        return scheduler;
    }

    /**
     * Called when the component this one is bound to shuts down: closes this one.
     */
    @Override
    public void stop() {
        close(CloseReason.of(Problems.userStopped()));
    }

    /**
     * The component's own unbinding task, run when this component closes.
     */
    @Override
    public void bindRunnable(Runnable unbind) {
        this.binding = unbind;
    }
}
