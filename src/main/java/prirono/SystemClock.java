package prirono;

/** Wall clock in milliseconds. */
public final class SystemClock implements Clock {
    @Override
    public long now() {
        return Timing.currentTime();
    }
}
