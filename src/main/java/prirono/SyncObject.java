package prirono;

/**
 * The lock, clock and idler of a component. The working thread waits on it while it has nothing
 * to do, and other threads signal it when they queue work.
 */
public abstract class SyncObject implements Idler {
    private int waiting;

    public abstract boolean tryEnter(Monitor key);

    public abstract boolean timedEnter(Monitor key, long maxIntervalMs);

    public abstract long now();

    /** Waits on this object for up to the interval; the caller holds the lock. */
    protected final void waitFor(long maxIntervalMs) {
        synchronized (this) {
            if (maxIntervalMs <= 0)
                return;
            waiting++;
            try {
                wait(maxIntervalMs);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } finally {
                waiting--;
            }
        }
    }

    protected final void wakeIdler() {
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public boolean signal(Object lock) {
        synchronized (this) {
            boolean woke = waiting > 0;
            notifyAll();
            return woke;
        }
    }
}
