package prirono.collect.util;

/**
 * Shared orderings.
 */
public final class Comparators {
    /** Natural order of Comparable keys; null sorts first. */
    public static final LruNodeSink NATURAL = new LruNodeSink() {
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public int compare(Object a, Object b) {
            if (a == b) return 0;
            if (a == null) return -1;
            if (b == null) return 1;
            return ((Comparable) a).compareTo(b);
        }
    };

    /** Order of strings by their text; null sorts first. */
    public static final LruNodeSink STRING_ORDER = new LruNodeSink() {
        @Override
        public int compare(Object a, Object b) {
            if (a == b) return 0;
            if (a == null) return -1;
            if (b == null) return 1;
            return a.toString().compareTo(b.toString());
        }
    };

    private Comparators() {
    }
}
