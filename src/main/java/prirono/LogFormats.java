package prirono;

import prirono.util.TextBuilder;

/** Level names and the line prefix of log output. */
public final class LogFormats {
    private LogFormats() {
    }

    /** Lower levels are more severe; bit 0x200 (formatted) and higher bits are ignored. */
    public static String levelName(int level) {
        int l = level & 0x1ff;
        if (l <= 5) return "ERROR";
        if (l <= 10) return "WARN";
        if (l <= 15) return "INFO";
        if (l <= 20) return "DEBUG";
        return "TRACE";
    }

    public static void appendPrefix(LogSink output, TextBuilder temp, String thread, String tag, int level) {
        output.writePrefix(levelName(level) + " [" + tag + "] (" + thread + ") ");
    }
}
