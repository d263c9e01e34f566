package prirono;

/** The library's time base. */
public final class Timing {
    private Timing() {
    }

    /** Milliseconds since the epoch. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
