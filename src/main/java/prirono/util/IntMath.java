package prirono.util;

/**
 * Small int helpers.
 */
public final class IntMath {
    private IntMath() {
    }

    public static int min(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }

    /** a / b rounded up, for non-negative a and positive b. */
    public static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }
}
