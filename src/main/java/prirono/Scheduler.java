package prirono;

import java.util.ArrayList;

/**
 * The bindings of one component (see SyncTSComponent.bindTo): runnables queued here run once,
 * when the scheduler is released at shutdown. Safe to use from any thread.
 */
public final class Scheduler {
    private final ArrayList<Runnable> queued = new ArrayList<Runnable>();
    private boolean released;
    private final String name;

    public Scheduler(String name) {
        this.name = name;
    }

    /** Queues the runnable; after the release it runs at once. */
    public void enqueue(Runnable runnable) {
        synchronized (queued) {
            if (!released) {
                queued.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public boolean remove(Runnable runnable) {
        synchronized (queued) {
            return queued.remove(runnable);
        }
    }

    /** Runs every queued runnable once, newest first. */
    public void release() {
        Runnable[] all;
        synchronized (queued) {
            released = true;
            all = queued.toArray(new Runnable[queued.size()]);
            queued.clear();
        }
        for (int i = all.length - 1; i >= 0; i--) {
            try {
                all[i].run();
            } catch (RuntimeException ex) {
                Logger.logDetail(ex, "Releasing " + all[i] + " in " + this, 5, "syncts");
            }
        }
    }

    @Override
    public String toString() {
        return "scheduler of " + name;
    }
}
