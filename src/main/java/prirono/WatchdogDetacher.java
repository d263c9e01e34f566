/*
 * Removes one component from the watchdog's watched collection while holding the watchdog's lock,
 * so the removal is serialized with other code that locks the same object.
 */
package prirono;

/** Takes a stopped component off the watchdog's watched set. */
final class WatchdogDetacher implements Runnable {
    private final WatchdogThread watchdog;
    private final SyncTSComponent component;

    WatchdogDetacher(WatchdogThread watchdog, SyncTSComponent component) {
        this.watchdog = watchdog;
        this.component = component;
    }

    @Override
    public void run() {
        synchronized (WatchdogThread.lockOf(watchdog)) {
            WatchdogThread.watchedOf(watchdog).removeElement(component);
        }
    }
}
