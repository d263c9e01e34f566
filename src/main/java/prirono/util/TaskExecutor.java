package prirono.util;

import prirono.Cancellable;

/**
 * Runs tasks off the caller's thread.
 */
public interface TaskExecutor {

    Cancellable submit(Runnable task);
}
