package prirono.util;

import prirono.Bindable;
import prirono.Scheduler;

/** Small runnables around a component's Scheduler. */
public final class Tasks {
    private Tasks() {
    }

    /** A runnable that stops the binding when the scheduler is released. */
    public static Runnable wrap(final Bindable binding, final Scheduler scheduler) {
        return new Runnable() {
            @Override
            public void run() {
                binding.stop();
            }

            @Override
            public String toString() {
                return "binding " + binding + " to " + scheduler;
            }
        };
    }

    /** A runnable that takes the given runnable off the scheduler again. */
    public static Runnable removeTask(final Scheduler scheduler, final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                scheduler.remove(runnable);
            }

            @Override
            public String toString() {
                return "unbind " + runnable;
            }
        };
    }

    /** A runnable that releases the scheduler. */
    public static Runnable releaseTask(final Scheduler scheduler) {
        return new Runnable() {
            @Override
            public void run() {
                scheduler.release();
            }

            @Override
            public String toString() {
                return "release " + scheduler;
            }
        };
    }
}
