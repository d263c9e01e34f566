package prirono;

import java.util.ConcurrentModificationException;

/**
 * Internal consistency checks. A failed check is logged and then thrown, so a broken invariant
 * stops the operation that found it; warn only logs.
 */
public final class Assertions {
    private Assertions() {
    }

    private static void fail(RuntimeException e) {
        Logger.logDetail(e, "Assertion failed: " + e.getMessage(), 5, "assert");
        throw e;
    }

    public static void check(boolean condition, String message) {
        if (!condition) fail(new IllegalStateException(message));
    }

    /** Same as check; used for preconditions of a call. */
    public static void require(boolean condition, String message) {
        if (!condition) fail(new IllegalArgumentException(message));
    }

    /** Same as check; used for results. */
    public static void verify(boolean condition, String message) {
        if (!condition) fail(new IllegalStateException(message));
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) fail(new IllegalArgumentException(message));
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) fail(new IllegalStateException(message));
    }

    /** For a collection changed while it was being iterated. */
    public static void checkConcurrency(boolean condition, String message) {
        if (!condition) fail(new ConcurrentModificationException(message));
    }

    public static void checkNotNull(Object value) {
        if (value == null) fail(new NullPointerException("Unexpected null"));
    }

    /** Same as checkNotNull. */
    public static void notNull(Object value) {
        checkNotNull(value);
    }

    /** Logs the message when the condition is false, and goes on. */
    public static void warn(boolean condition, String message) {
        if (!condition) Logger.log("Warning: " + message, 10, "assert");
    }
}
