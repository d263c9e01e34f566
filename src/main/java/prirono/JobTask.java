package prirono;

/** A job that runs the runnable on the component's working thread. */
final class JobTask implements Job {
    private final SyncTSComponent component;
    private final Runnable runnable;

    JobTask(SyncTSComponent component, Runnable runnable) {
        this.component = component;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        component.scheduleMT(runnable);
    }

    @Override
    public String toString() {
        return "job " + runnable + " in " + component;
    }
}
