package prirono;

/**
 * The working thread of a SyncTSComponent. Each slice it moves the cross-thread queue into the
 * local queue and runs one task: a due timer first, then the local queue, then priority levels 0
 * to 3, then the late queue. With nothing to do it idles on the sync object until signalled or
 * the next timer is due. After shutdown it drains what is queued, then fires the stop listeners.
 */
final class ComponentWorker extends WorkerThread {
    private static final Monitor IDLE_KEY = Monitor.of("ComponentWorker.idle");
    private final SyncTSComponent component;

    ComponentWorker(SyncTSComponent component) {
        super("syncts-" + component.name);
        this.component = component;
    }

    @Override
    public void execute() {
        final SyncTSComponent c = component;
        try {
            while (true) {
                boolean wasIdle;
                synchronized (c.syncObject) {
                    while (!c.mtQueue.isEmpty())
                        c.localQueue.addLast(c.mtQueue.removeFirst());
                    c.sliceMarker++;
                    c.slices++;
                    wasIdle = c.idling;
                }
                long now = SyncTSComponent.updateTimeOf(c);
                Runnable task = nextTask(now);
                if (task != null) {
                    if (wasIdle && c.watchdogThread != null)
                        c.watchdogThread.wakeFor(c);
                    runTask(task);
                    continue;
                }
                if (c.isShutdown() && c.localQueue.isEmpty())
                    break;
                synchronized (c.syncObject) {
                    if (!c.mtQueue.isEmpty())
                        continue;
                    long wait = c.isShutdown() ? 0L : waitTime(now);
                    if (wait > 0) {
                        c.idling = true;
                        c.syncObject.timedEnter(IDLE_KEY, wait);
                        c.idling = false;
                    }
                }
            }
        } finally {
            c.listeners.fire();
            Logger.log(c + " working thread ends: " + c.describeState(), 15, "syncts");
        }
    }

    private void runTask(Runnable task) {
        component.lastTask = task;
        component.tasksStarted++;
        try {
            task.run();
        } catch (RuntimeException ex) {
            SyncTSComponent.getErrorHandler(component).onError(ex);
        }
    }

    /** Removes and returns the next runnable to run, or null. */
    private Runnable nextTask(long now) {
        final SyncTSComponent c = component;
        if (!c.timers.isEmpty()) {
            Object[] keys = c.timers.keys();
            Object first = null;
            long firstDue = Long.MAX_VALUE;
            for (int i = 0; i < keys.length; i++) {
                Long due = (Long) c.timers.get(keys[i]);
                if (due != null && due.longValue() < firstDue) {
                    firstDue = due.longValue();
                    first = keys[i];
                }
            }
            if (first != null && firstDue <= now) {
                c.timers.remove(first);
                c.lastDue = firstDue;
                return (Runnable) first;
            }
        }
        if (!c.localQueue.isEmpty())
            return (Runnable) c.localQueue.removeFirst();
        if (!c.priorityLevels.isEmpty())
            return (Runnable) c.priorityLevels.pollLowest();
        if (!c.lateQueue.isEmpty())
            return (Runnable) c.lateQueue.removeFirst();
        return null;
    }

    /** Milliseconds until the next timer, at most a minute. */
    private long waitTime(long now) {
        long wait = 60000L;
        Object[] keys = component.timers.keys();
        for (int i = 0; i < keys.length; i++) {
            Long due = (Long) component.timers.get(keys[i]);
            if (due != null)
                wait = Math.min(wait, due.longValue() - now);
        }
        return Math.max(1L, wait);
    }
}
