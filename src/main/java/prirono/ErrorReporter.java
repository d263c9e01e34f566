package prirono;

/**
 * Reports an exception that was handled locally.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error, String message, int level, String tag) {
        Logger.logDetail(error, message, level, tag);
    }
}
