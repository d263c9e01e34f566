/*
 * Sinks and filters live in copy-on-write lists, so they can be added while other threads log, and
 * each loop walks a snapshot. log masks the level for filtering and for choosing a sink. It passes
 * the unmasked level to the formatter, where bit 0x400 asks for a stack trace. The text is
 * formatted at most once per call, and only when some sink is enabled.
 */
package prirono;

import java.util.concurrent.CopyOnWriteArrayList;
import prirono.util.TextBuilder;

/**
 * Formats messages with the DefaultLogFormatter and writes them to every enabled sink: to standard
 * output for a console sink, otherwise to the Android log. Before any sink is added only errors
 * (level 5 or lower) are written, to standard error. Every filter must accept a message.
 */
public final class DefaultLogBackend implements LogBackend {
    private final CopyOnWriteArrayList<ConfigOptions> sinks = new CopyOnWriteArrayList<ConfigOptions>();
    private final CopyOnWriteArrayList<MessageFilter> filters = new CopyOnWriteArrayList<MessageFilter>();
    private final LogEntryFormatter formatter = new DefaultLogFormatter();

    @Override
    public void flush() {
        System.out.flush();
        System.err.flush();
    }

    @Override
    public void addSink(ConfigOptions conf) {
        sinks.add(conf);
    }

    @Override
    public void addFilter(MessageFilter filter) {
        filters.add(filter);
    }

    @Override
    public void log(Object obj, String message, int level, String tag) {
        // 0x1ff keeps bits 0–8. For example, 0x40f (1039) becomes 15, which is logged as INFO
        // while its 0x400 bit still adds a trace.
        int l = level & 0x1ff;
        // Any filter that rejects the message drops it before sinks are checked.
        for (MessageFilter f : filters)
            if (!f.accept(tag, l))
                return;
        if (sinks.isEmpty()) {
            if (l <= 5)
                System.err.println(format(obj, message, level, tag));
            return;
        }
        String text = null;
        for (ConfigOptions sink : sinks) {
            if (!sink.isEnabled())
                continue;
            if (text == null)
                text = format(obj, message, level, tag);
            // A console sink prints to stdout; any other sink maps to Android priorities: up to 5
            // is ERROR, 6–10 WARN, 11–15 INFO, and anything above is DEBUG.
            if (sink.isConsoleOutput())
                System.out.println(text);
            else
                android.util.Log.println(l <= 5 ? android.util.Log.ERROR : l <= 10 ? android.util.Log.WARN
                        : l <= 15 ? android.util.Log.INFO : android.util.Log.DEBUG, "prirono", text);
        }
    }

    private String format(Object obj, String message, int level, String tag) {
        // The formatter writes through a LogSink. This array catches its text and prefix so they
        // can be joined, prefix first, with a missing part treated as empty.
        final String[] parts = new String[2];
        LogSink out = new LogSink() {
            @Override
            public void write(TextBuilder text) {
                parts[0] = text.toString();
            }

            @Override
            public void writePrefix(String prefix) {
                parts[1] = prefix;
            }
        };
        // A new Throwable captures the caller's stack here for the formatter.
        Throwable trace = (level & 0x400) != 0 ? new Throwable("log trace") : null;
        formatter.formatEntry(out, new TextBuilder(), new LogEntry(obj, message, level, tag, trace), Timing.currentTime());
        return (parts[1] == null ? "" : parts[1]) + (parts[0] == null ? "" : parts[0]);
    }
}
