package prirono.util;

/** Byte array helpers. */
public final class ByteOps {
    private ByteOps() {
    }

    /** The bytes of first followed by those of second; a null array counts as empty. */
    public static byte[] combine(byte[] first, byte[] second) {
        int a = first == null ? 0 : first.length, b = second == null ? 0 : second.length;
        byte[] result = new byte[a + b];
        if (a > 0)
            System.arraycopy(first, 0, result, 0, a);
        if (b > 0)
            System.arraycopy(second, 0, result, a, b);
        return result;
    }
}
