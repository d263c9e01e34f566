package prirono.util;

import java.util.Random;

/**
 * Big-endian number access in byte arrays, byte hashing and the shared random source.
 */
public final class ByteCodec {
    /** The library's shared random source. */
    public static final Random random = new Random();

    /** Same as random. */
    public static final Random SHARED_RANDOM = random;

    private ByteCodec() {
    }

    public static int getInt(byte[] b, int index) {
        return b[index] << 24 | (b[index + 1] & 0xff) << 16 | (b[index + 2] & 0xff) << 8 | b[index + 3] & 0xff;
    }

    public static long getLong(byte[] b, int index) {
        return ((long) getInt(b, index)) << 32 | (getInt(b, index + 4) & 0xffffffffL);
    }

    /** Hash of length bytes from index, continuing from seed (31-multiplier, as String.hashCode). */
    public static int hash(byte[] b, int index, int length, int seed) {
        int h = seed;
        for (int i = index; i < index + length; i++) {
            h = 31 * h + b[i];
        }
        return h;
    }

    public static int hash(byte[] b, int index, int length) {
        return hash(b, index, length, 1);
    }
}
