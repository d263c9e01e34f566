package prirono;

/**
 * Short-hand logging used by the osa2 classes; everything goes to Logger.
 */
public final class Log {

    private Log() {
    }

    public static void log(Object boss, String msg, int level, String tag) {
        Logger.logDetail(boss, msg, level, tag);
    }

    public static void log(String msg, int level, String tag) {
        Logger.log(msg, level, tag);
    }
}
