/*
 * Tests SyncTSComponent's scheduling and watchdog, and supplies the start and call helpers that
 * NetTest uses. start builds a component on a fresh PrironoConfig made by system. call hands a
 * FutureTask to scheduleMT and waits for it, so test code can act on the working thread. The tests
 * check the run order of priority levels and timers, and that tasks from other threads run on the
 * working thread in per-sender order. They also check that checkBusyLoop counts and then throws
 * for a task that never returns, but stays quiet for a component that only idles. IdleWatch counts
 * idles so that last test can step in time with the idle loop.
 */
package prirono;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import prirono.collect.util.HashMap;
import prirono.platform.PlatformConfig;
import prirono.util.xml.XmlNode;

public class SyncTSComponentTest {

    /** A started component on its own socket system, made the way PrironoSystem makes its one. */
    static SyncTSComponent start(String name, XmlNode conf) {
        return SyncTSComponent.create(system(conf), name, 256);
    }

    private static PrironoConfig system(XmlNode conf) {
        PlatformConfig p = PlatformConfig.getDefault();
        // Each call builds its own PrironoConfig and TCP socket factory from the given XML, so an
        // attribute such as UseWatchdogThread reaches only the component made with it.
        return new PrironoConfig("", null, "test", conf, null, false, null, p,
                SocketFactories.createTcpFactory(conf), null, p, p, null, new HashMap());
    }

    /** A component's lock as DefaultSyncObject is, which also wakes its waiters each time the working thread idles. */
    private static final class IdleWatch extends SyncObject {
        /**
         * Used only by now(), so the component's clock is the socket system's.
         */
        private final SocketSystem system;
        private int idles;

        IdleWatch(SocketSystem system) {
            this.system = system;
        }

        @Override
        public boolean tryEnter(Monitor key) {
            // Never grants the lock at once and returns false, but still wakes any waiters.
            wakeIdler();
            return false;
        }

        @Override
        public synchronized boolean timedEnter(Monitor key, long maxIntervalMs) {
            // Each timed entry counts as one idle. Waiters are woken before this thread waits up
            // to maxIntervalMs, and entry always reports success.
            idles++;
            wakeIdler();
            waitFor(maxIntervalMs);
            return true;
        }

        @Override
        public long now() {
            return system.now();
        }

        /** Holding this lock, waits (5 s at most) until the component idles after more than 'after' idles. */
        int awaitIdle(SyncTSComponent component, int after) throws InterruptedException {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            long left;
            // The caller must hold this monitor, since timedWait releases and retakes it. left is
            // recomputed on each pass, so early wakeups do not stretch the 5 s limit.
            while ((!component.idling || idles <= after) && (left = end - System.nanoTime()) > 0)
                TimeUnit.NANOSECONDS.timedWait(this, left);
            // Fails if the deadline passed without a new idle; the returned count becomes 'after'
            // for the next call.
            assertTrue(component.idling && idles > after);
            return idles;
        }
    }

    /** Runs the job on the component's working thread and waits (5 s at most) for its result. */
    static <T> T call(SyncTSComponent component, Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<T>(job);
        // scheduleMT must accept the task. get throws TimeoutException after 5 s and wraps
        // anything the job throws in ExecutionException.
        assertTrue(component.scheduleMT(task));
        return task.get(5, TimeUnit.SECONDS);
    }

    /** Runnable that notes its name in a shared list and counts down. */
    private static Runnable note(final List<String> out, final String name, final CountDownLatch done) {
        return () -> {
            out.add(name);
            done.countDown();
        };
    }

    @Test
    public void runsLocalThenPriorityLevelsThenLateQueue() throws Exception {
        final SyncTSComponent c = start("prio", new XmlNode("e"));
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(6);
        // All six are queued from inside one job on the working thread, so none runs before that
        // job returns.
        call(c, () -> {
            c.scheduleWithPriority(4, note(order, "late", done));
            c.scheduleWithPriority(3, note(order, "p3", done));
            c.scheduleWithPriority(0, note(order, "p0", done));
            c.scheduleWithPriority(2, note(order, "p2", done));
            c.scheduleWithPriority(-1, note(order, "local", done));
            c.scheduleWithPriority(1, note(order, "p1", done));
            return null;
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Priority -1 runs first, 0 to 3 follow in ascending order, and 4 runs last, whatever
        // order they were scheduled in.
        assertEquals(List.of("local", "p0", "p1", "p2", "p3", "late"), order);
    }

    @Test
    public void runsTimersByDueTimeAndNotBefore() throws Exception {
        final SyncTSComponent c = start("timers", new XmlNode("e"));
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(3);
        final Runnable cancelled = note(order, "cancelled", done);
        final long[] started = new long[1];
        final long[] ranAt = new long[1];
        call(c, () -> {
            started[0] = System.nanoTime();
            c.scheduleDelayed(150, () -> {
                ranAt[0] = System.nanoTime();
                order.add("150");
                done.countDown();
            });
            // Delays are in ms: scheduled as 150, 60, 40 and 0, the timers still run as 0, 40,
            // 150.
            c.scheduleDelayed(60, cancelled);
            c.scheduleDelayed(40, note(order, "40", done));
            c.scheduleDelayed(0, note(order, "0", done));
            // The first cancel removes the 60 ms timer and returns true, and the second finds
            // nothing and returns false. So "cancelled" never runs and only three tasks count
            // down.
            assertTrue(c.cancel(cancelled));
            assertFalse(c.cancel(cancelled));
            return null;
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("0", "40", "150"), order);
        // The component's time is read at the start of the slice, so allow a few ms of slack.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(ranAt[0] - started[0]) >= 140);
    }

    @Test
    public void takesTasksFromOtherThreadsInOrderOnItsOwnThread() throws Exception {
        final SyncTSComponent c = start("mt", new XmlNode("e"));
        // 4 senders times 200 tasks gives the latch its 800 counts.
        final int threads = 4, each = 200;
        final CountDownLatch done = new CountDownLatch(threads * each);
        final List<String> wrongThread = Collections.synchronizedList(new ArrayList<String>());
        // One counter per sender, touched only by the tasks themselves, which the test requires to
        // run on the working thread.
        final int[][] seen = new int[threads][1];
        List<Thread> senders = new ArrayList<Thread>();
        for (int t = 0; t < threads; t++) {
            final int sender = t;
            senders.add(new Thread(() -> {
                for (int i = 0; i < each; i++) {
                    final int n = i;
                    assertTrue(c.scheduleMT(() -> {
                        if (!c.isWorkThread())
                            wrongThread.add(Thread.currentThread().getName());
                        // Tasks of one sender run in the order it handed them in.
                        if (seen[sender][0]++ != n)
                            wrongThread.add("out of order " + sender + ":" + n);
                        done.countDown();
                    }));
                }
            }));
        }
        for (Thread s : senders)
            s.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(), wrongThread);
        // The test thread itself must not count as the working thread.
        assertFalse(c.isWorkThread());
    }

    @Test
    public void watchdogNoticesAStuckTaskButNotAnIdleLoop() throws Exception {
        // Without the shared watchdog thread, so only this test's checks count.
        PrironoConfig system = system(new XmlNode("e").setAttribute("UseWatchdogThread", "false"));
        // The component is built with this lock, so awaitIdle can see its idle passes.
        IdleWatch lock = new IdleWatch(system);
        final SyncTSComponent idle = SyncTSComponent.create(system, "idle", 256, lock, null);
        assertNull(idle.watchdogThread);
        // A finished call shows the working thread is running before the checks begin.
        call(idle, () -> null);
        // awaitIdle needs this monitor held, and holding it across the loop keeps idle counts and
        // checks in step.
        synchronized (lock) {
            int idles = 0;
            for (int i = 0; i < 5; i++) {
                // Each check wakes the idle loop, which makes a slice and idles again before the next check.
                idles = lock.awaitIdle(idle, idles);
                idle.checkBusyLoop(20, true);
            }
        }
        // An idling component is never counted as busy.
        assertEquals(0, idle.busyCount);

        final SyncTSComponent stuck = start("stuck", new XmlNode("e").setAttribute("UseWatchdogThread", "false"));
        final CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        // This task blocks the working thread for up to 10 s, long enough for every check below.
        stuck.scheduleMT(() -> {
            entered.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // ends the wait
            }
        });
        // Checks start only once the task is running on the working thread.
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        try {
            // The first check takes a snapshot; the third stuck check in a row after it acts.
            stuck.checkBusyLoop(20, true);
            assertEquals(0, stuck.busyCount);
            for (int i = 0; i < 2; i++) {
                assertTrue(stuck.checkBusyLoop(20, true));
                // Each acting check sets busyCount to 10 here.
                assertEquals(10, stuck.busyCount);
            }
            try {
                stuck.checkBusyLoop(20, true);
                fail("the watchdog let a stuck task run on");
            } catch (RuntimeException expected) {
                // The third acting check throws instead of returning, with a message starting
                // "Watchdog killed a thread".
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("Watchdog killed a thread"));
            }
        } finally {
            // Releasing the blocked task ends it whether or not the checks passed.
            release.countDown();
        }
    }
}
