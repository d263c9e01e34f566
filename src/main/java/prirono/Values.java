package prirono;

import prirono.util.TextBuilder;

/**
 * Helpers for result values, which may come wrapped in a PrioritizedTask.
 */
public final class Values {
    private Values() {
    }

    /** The innermost payload of a wrapped value; any other value as it is. */
    public static Object unwrap(Object value) {
        while (value instanceof PrioritizedTask) {
            final Object inner = ((PrioritizedTask) value).unwrap();
            if (inner == value || inner == null) break;
            value = inner;
        }
        return value;
    }

    /** Writes the value and each payload it wraps, separated by the separator. */
    public static TextBuilder appendTo(TextBuilder text, Object value, String separator) {
        text.appendObject(value);
        while (value instanceof PrioritizedTask) {
            final Object inner = ((PrioritizedTask) value).unwrap();
            if (inner == value || inner == null) break;
            text.appendNullable(separator).appendObject(inner);
            value = inner;
        }
        return text;
    }
}
