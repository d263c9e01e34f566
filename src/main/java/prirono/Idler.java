package prirono;

/** Wakes a working thread that waits on the given lock. */
public interface Idler {
    /** Must be called holding lock; returns true if a waiting thread was woken. */
    boolean signal(Object lock);
}
