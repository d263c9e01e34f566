package prirono.osa2;

/**
 * Where a playing stream is in time, as the client reported it in a timeinfo message.
 */
public abstract class TimeInfo {

    /** The client's wall clock in ms when it answered, or -1. */
    public final long wallclock;

    protected TimeInfo(long wallclock) {
        this.wallclock = wallclock;
    }
}
