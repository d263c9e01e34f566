package prirono;

/**
 * Something queued or running that can still be called off, such as work handed to a thread pool.
 */
public interface Cancellable {

    /**
     * Returns true when the work was called off before it ran.
     */
    boolean cancel();
}
