package prirono;

import prirono.util.TextAppender;

/**
 * Entity that does not keep logging
 * information.
 */
public abstract class AbstractNonLogging implements LogSource, LengthSource {
    public static final ConnectionProvider defaultSink = new NullConnectionProvider();

    public final void writeNoLogInfo(final TextAppender b) {
        b.appendNullable("\n" + this + " does not keep logging information");
    }

    @Override
    public final long getTotal() {
        // The total is always the same value as getLength.
        return getLength();
    }

    @Override
    public abstract long getLength();

    /** A time source that keeps no log never stops running. */
    public boolean isRunning() {
        return true;
    }

    public final void runTask(ScheduledTask task) {
        task.run();
    }

    @Override
    public final boolean isComplete() {
        // Always reports completion.
        return true;
    }
}
