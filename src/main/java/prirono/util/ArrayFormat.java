/*
 * Renders an Object array as one bracketed, comma-separated line of text.
 */
package prirono.util;

/** Formats arrays for logs. */
public final class ArrayFormat {
    private ArrayFormat() {
    }

    public static String format(Object[] values) {
        if (values == null)
            return "null";
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                b.append(", ");
            // StringBuilder.append(Object) prints null elements as "null", so {1, null} gives "[1,
            // null]".
            b.append(values[i]);
        }
        return b.append(']').toString();
    }
}
