package prirono.collect;

/**
 * Shares string instances, so equal names can be compared with ==.
 */
public final class StringPool {
    private StringPool() {
    }

    public static String get(String s) {
        return s == null ? null : s.intern();
    }
}
