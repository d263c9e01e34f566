/*
 * Reports the current time as its length, and therefore as its total; starting it does nothing.
 */
package prirono;

/**
 * Reports the current time.
 * 
 *
 */
public final class SystemTimeSource extends AbstractNonLogging {
    @Override
    public long getLength() {
        return Timing.currentTime();
    }

    @Override
    public void start() {
    }
}
