/*
 * One shared background thread that checks watched SyncTSComponents for busy loops. attach creates
 * and launches it on first use unless configuration disables it, then adds the component to the
 * watched set and a detacher to the component's listeners. Each round, runWatchdog passes every
 * component the time elapsed since its reference point. It then waits six 5000 steps, restarting
 * early when a step overruns. After a round in which no component reported activity, it waits on
 * wakeLock until wakeFor records one and signals. The watched set, the sleeping flag and
 * activeSession are shared with callers through wakeLock.
 */
package prirono;

import prirono.util.AttributeParser;
import prirono.util.xml.XmlNodeView;

public final class WatchdogThread extends WorkerThread {

    private static final Monitor creationLock = Monitor.create("WatchdogThread creation");
    private static WatchdogThread instance;

    private volatile SyncTSComponent activeSession;
    private final Monitor wakeLock = Monitor.create(this);
    private final prirono.collect.util.HashSet watched = new prirono.collect.util.HashSet();
    private boolean sleeping = false;
    private final Clock clock = new SystemClock();

    @Override
    public void runWatchdog() {
        // Incremented for each round with no active component and reset to zero after an active
        // one; the check below sends the thread to sleep once it is non-negative.
        int inactivityCounter = 0;
        SyncTSComponent activeComp = null;
        while (true) {
            // doDump is false on the first check after each start or restart and true on later
            // rounds, so checkBusyLoop can tell the two apart.
            boolean doDump = false;
            long clockBefore = clock.now();
            sleepFor(300L);
            round:
            while (true) {
                Logger.log("Watchdog thread walks its round"
                        + (activeComp != null ? " (" + activeComp.name + " has been active)" : ""),
                        100, "watchdog");

                Object[] compArray;
                synchronized (wakeLock) {
                    // Taken under the lock because watch adds to the same set under wakeLock.
                    compArray = watched.keys();
                }
                long clockAfter = clock.now();
                // Elapsed time since the reference point, cast to int; for example, clockBefore
                // 1000 and clockAfter 31300 give 30300.
                final int delta = (int) (clockAfter - clockBefore);
                for (int i = 0; i < compArray.length; i++) {
                    final SyncTSComponent comp = (SyncTSComponent) compArray[i];
                    // A component that reports activity becomes the active one, which is read and
                    // cleared at the end of the round.
                    if (comp.checkBusyLoop(delta, doDump)) {
                        this.activeSession = comp;
                    }
                }
                doDump = true;

                int idx = 0;
                long lastTick = clockAfter;
                // Six waits of 5000 make the 30000 interval between rounds as long as no step
                // overruns.
                while (idx < 6) {
                    sleepFor(5000L);
                    long clockNow = clock.now();
                    // a much longer sleep than asked for means the clock jumped or the device was suspended
                    if (clockNow - lastTick > 6666L) {
                        // After a jump, the wait shrinks to what remains of 30000 since
                        // clockAfter; for example, clockAfter 0 and clockNow 12000 leave 18000. If
                        // that is 300 or less, a 300 wait is used instead. Either way, doDump is
                        // cleared and the round restarts from clockAfter.
                        long wakeTime = 30000L + clockAfter - clockNow;
                        if (wakeTime > 300L) {
                            sleepFor(wakeTime);
                            doDump = false;
                            clockBefore = clockAfter;
                            continue round;
                        }
                        sleepFor(300L);
                        doDump = false;
                        clockBefore = clockAfter;
                        continue round;
                    }
                    idx++;
                    lastTick = clockNow;
                }

                synchronized (wakeLock) {
                    activeComp = this.activeSession;
                    this.activeSession = null;
                    if (activeComp != null) {
                        inactivityCounter = 0;
                    } else {
                        inactivityCounter++;
                        // With no active component the thread marks itself sleeping and awaits a
                        // signal; break leaves the round loop, so the outer loop starts again with
                        // a new clockBefore and a 300 wait.
                        if (inactivityCounter >= 0) {
                            Logger.log("Watchdog thread is bored and goes to sleep", 100, "watchdog");
                            sleeping = true;
                            wakeLock.await();
                            sleeping = false;
                            break;
                        }
                    }
                    // The next round measures from this round's clockAfter.
                    clockBefore = clockAfter;
                }
            }
        }
    }

    WatchdogThread() {
        super("watchdog");
    }

    private void watch(SyncTSComponent comp) {
        // The set is changed under wakeLock because runWatchdog reads it under the same lock.
        synchronized (wakeLock) {
            watched.add(comp);
        }
        comp.listeners.add(new WatchdogDetacher(this, comp));
    }

    /**
     * Attaches a component to the shared watchdog thread, creating and starting
     * that thread on first use.
     * Returns null if the configuration disables the watchdog.
     */
    public static WatchdogThread attach(SyncTSComponent comp) {
        final XmlNodeView conf = comp.getSocketSystem().getConfig();
        // UseWatchdogThread defaults to true, except for LIGHT, MOBILE and EMBEDDED configuration
        // nodes, where it defaults to false.
        boolean useWatchdog = AttributeParser.getBoolean(conf, "UseWatchdogThread", conf.getName() != NodeTypes.LIGHT
            && conf.getName() != NodeTypes.MOBILE && conf.getName() != NodeTypes.EMBEDDED);
        if (!useWatchdog) {
            return null;
        }
        // creationLock makes concurrent first calls create and launch a single instance.
        synchronized (creationLock) {
            if (instance == null) {
                instance = new WatchdogThread();
                instance.launch();
            }
        }
        instance.watch(comp);
        return instance;
    }

    /**
     * Records the given component as active and wakes the watchdog if it sleeps.
     * Returns false if an active component is already recorded.
     */
    boolean wakeFor(SyncTSComponent subject) {
        // This unlocked check returns early when an active component is already recorded; the
        // field is volatile, so the read sees writes from other threads.
        if (this.activeSession != null) {
            return false;
        }
        synchronized (wakeLock) {
            this.activeSession = subject;
            // A signal is needed only while runWatchdog waits in await; otherwise the recorded
            // component is picked up at the end of the current round.
            if (sleeping) {
                Logger.log("Watchdog thread awakened by " + subject, 100, "watchdog");
                wakeLock.signal();
            }
        }
        return true;

    }

    /**
     * Package access to the watched set and its lock; watch holds the lock when it changes the
     * set.
     */
    static prirono.collect.util.HashSet watchedOf(WatchdogThread watchdog) {
        return watchdog.watched;
    }

    static Monitor lockOf(WatchdogThread watchdog) {
        return watchdog.wakeLock;
    }

}
