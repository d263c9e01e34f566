/*
 * Carries a stop request to a component's working thread, where run passes both to
 * SyncTSComponent.handleTaskOf; toString names both for logs.
 */
package prirono;

/** Handles a stop request on the component's working thread. */
final class StopTask implements Runnable {
    private final SyncTSComponent component;
    private final StopRequest request;

    StopTask(SyncTSComponent component, StopRequest request) {
        this.component = component;
        this.request = request;
    }

    @Override
    public void run() {
        SyncTSComponent.handleTaskOf(component, request);
    }

    @Override
    public String toString() {
        return "stop " + component + " with " + request;
    }
}
