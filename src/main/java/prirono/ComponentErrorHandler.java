package prirono;

/** Logs what a task of the component threw; the working thread goes on with the next task. */
final class ComponentErrorHandler implements ErrorHandler {
    private final SyncTSComponent component;

    ComponentErrorHandler(SyncTSComponent component) {
        this.component = component;
    }

    @Override
    public void onError(Throwable t) {
        Logger.logDetail(t, "Task " + component.getLastTask() + " in " + component + " threw", 5, "syncts");
    }
}
