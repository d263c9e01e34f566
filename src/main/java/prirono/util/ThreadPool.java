package prirono.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import prirono.Cancellable;
import prirono.SyncTSComponent;

/**
 * A fixed set of daemon worker threads belonging to one component.
 */
public final class ThreadPool implements TaskExecutor {

    private final ExecutorService executor;

    public ThreadPool(final SyncTSComponent owner, int threads) {
        final AtomicInteger counter = new AtomicInteger();
        executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, owner + "-pool-" + counter.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public Cancellable submit(Runnable task) {
        final Future future = executor.submit(task);
        return new Cancellable() {
            public boolean cancel() {
                return future.cancel(false);
            }
        };
    }
}
