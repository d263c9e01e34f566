package prirono;

/**
 * A named lock object. Callers synchronize on it; await and signal are wait and notifyAll for a
 * thread that holds it.
 */
public final class Monitor {
    private final Object owner;

    private Monitor(Object owner) {
        this.owner = owner;
    }

    /** A monitor described by the given owner or name. */
    public static Monitor create(Object owner) {
        return new Monitor(owner);
    }

    /** Same as create. */
    public static Monitor of(String name) {
        return new Monitor(name);
    }

    /** Waits until signalled; the caller must hold this monitor. An interrupt ends the wait. */
    public void await() {
        try {
            wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits at most the given time; the caller must hold this monitor. */
    public void await(long millis) {
        try {
            wait(Math.max(1L, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Wakes the threads waiting in await; the caller must hold this monitor. */
    public void signal() {
        notifyAll();
    }

    @Override
    public String toString() {
        return "Monitor(" + (owner instanceof String ? owner : owner.getClass().getName()) + ")";
    }
}
