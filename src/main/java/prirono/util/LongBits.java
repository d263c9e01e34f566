package prirono.util;

/**
 * Bit helpers for longs.
 */
public final class LongBits {
    private LongBits() {
    }

    /** Index of the highest set bit (0 for 1, 63 for negative values), -1 for 0. */
    public static int highestBit(long value) {
        return 63 - Long.numberOfLeadingZeros(value);
    }

    /** Maps signed to unsigned so that small magnitudes stay small: 0, -1, 1, -2 give 0, 1, 2, 3. */
    public static long zigZagEncode(long value) {
        return (value << 1) ^ (value >> 63);
    }
}
