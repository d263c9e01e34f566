package prirono.util;

import java.util.Arrays;
import java.util.Comparator;

import prirono.collect.util.LruNodeSink;

/**
 * Shared empty arrays and array helpers.
 */
public final class ByteArrays {
    public static final byte[] EMPTY = new byte[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final String[] EMPTY_STRINGS = new String[0];

    private ByteArrays() {
    }

    /** True if the first length bytes of a and b are equal. */
    public static boolean regionEquals(byte[] a, byte[] b, int length) {
        for (int i = 0; i < length; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /** Sorts the array in the order the comparator gives. */
    public static void sort(final LruNodeSink order, Object[] array) {
        Arrays.sort(array, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return order.compare(a, b);
            }
        });
    }
}
