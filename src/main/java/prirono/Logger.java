/*
 * Static front end that forwards every log call to one shared DefaultLogBackend, created when the
 * class loads. The log variants differ only in argument shape, and the tag names the subsystem.
 * logError always uses level 5.
 */
package prirono;

public final class Logger implements Tagged {

    private static final LogBackend backend = new DefaultLogBackend();

    public static void flush() {
        backend.flush();
    }

    public static void addSink(ConfigOptions conf) {
        backend.addSink(conf);
    }

    public static void addFilter(MessageFilter filter) {
        backend.addFilter(filter);
    }

    public static void logFormatted(String format, String message, int level, String tag) {
        // ORs 0x200 into the level, so a call with level 15 reaches the backend as 527.
        backend.log(format, message, level | 0x200, tag);
    }

    public static void logDetail(Object obj, String message, int level, String tag) {
        backend.log(obj, message, level, tag);
    }

    public static void log(Object obj, String message, int level, String tag) {
        backend.log(obj, message, level, tag);
    }

    public static void logWithObject(Object obj, String message, int level, String tag) {
        backend.log(obj, message, level, tag);
    }

    /**
     * Passes a null message, so only the object is logged.
     */
    public static void log(Object obj, int level, String tag) {
        backend.log(obj, null, level, tag);
    }

    public static void logError(Object obj, String message, String tag) {
        if (backend != null) {
            backend.log(obj, message, 5, tag);
        } else {
            System.err.println("ERROR during init: " + message);
            System.err.println(obj);
        }
    }
}
