package prirono.util;

/** Hands out increasing ids from a first value; safe across threads. */
public final class IdPool {
    private int next;

    public IdPool(int first) {
        next = first;
    }

    public synchronized int nextId() {
        return next++;
    }
}
