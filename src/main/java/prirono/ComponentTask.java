package prirono;

/**
 * A task on a component. Made with a runnable it is a plain wrapped task that runs the runnable
 * once when started (see SyncTSComponent.wrapTask); subclasses override onStart instead.
 */
public class ComponentTask extends ComponentBase implements Task, Source {

    /** The component this task runs on, under the name its users read the time from. */
    public final SyncTSComponent clock;
    private final Runnable body;

    public ComponentTask(SyncTSComponent component) {
        this(component, null);
    }

    public ComponentTask(SyncTSComponent component, Runnable body) {
        super(component);
        this.clock = component;
        this.body = body;
    }

    @Override
    protected void onStart() {
        if (body != null) {
            try {
                body.run();
            } finally {
                tryFinish(ComponentStates.SUCCESS);
            }
        }
    }

    /** Runs the task when this one ends (set before it starts). */
    public final void setStartTask(Runnable endTask) {
        if (endTask != null)
            onDone(endTask);
    }

    /** Calls off the given work when this task ends. */
    protected final void setCancellable(final Cancellable cancellable) {
        onDone(new Runnable() {
            @Override
            public void run() {
                cancellable.cancel();
            }
        });
    }

    /** Ends the task with the problem as its result. */
    public final boolean setProblem(PrioritizedTask problem) {
        return finish(problem == null ? Failures.create(40099) : problem);
    }

    /** Ends the task with the code and the result object. */
    protected final boolean finish(int code, Object result) {
        return finish(result instanceof PrioritizedTask && ((PrioritizedTask) result).getErrorCode() == code
                ? (PrioritizedTask) result : new WrappedFailure(code, result));
    }

    /** The object the task ended with (a Problem for a failed task that had one), null before. */
    @Override
    public final Object getResult() {
        PrioritizedTask r = result();
        return r == null ? null : r.unwrap();
    }

    /** Task: the manager's top-level task is this task itself. */
    @Override
    public final Task.Manager getManager() {
        return new Task.Manager() {
            @Override
            public Object getTopLevelTask() {
                return ComponentTask.this;
            }
        };
    }

    /** Source: the value is the result. */
    @Override
    public final Object getValue() {
        return getResult();
    }

    /** Runs the listener when this task ends. */
    public final void addCloseListener(Runnable listener) {
        onDone(listener);
    }

    /** The task is stopped when this one ends. */
    protected final boolean bindTo(ComponentBase task) {
        return addChild(task);
    }

    /** Starts a child task and runs onDone when it ends. */
    protected final void startSubtask(ComponentBase task, Runnable onDone) {
        addChild(task);
        task.onDone(onDone);
        task.start();
    }

    /** This task ends when the dependency ends, with the dependency's result if it failed. */
    protected final void addDependency(final ComponentBase dependency) {
        dependency.onDone(new Runnable() {
            @Override
            public void run() {
                if (!isShutdown())
                    finish(dependency.succeeded() ? Failures.create(40002, "dependency " + dependency + " ended")
                            : dependency.result());
            }
        });
    }

    @Override
    public String toString() {
        return body != null ? "task " + body : super.toString();
    }
}
