package prirono;

/** One log message with its payload, the calling thread and an optional automatic trace. */
public final class LogEntry {
    public final Object payload;
    public final String message;
    public final Throwable trace;
    public final String thread;
    public final String tag;
    private final int level;

    public LogEntry(Object payload, String message, int level, String tag, Throwable trace) {
        this.payload = payload;
        this.message = message;
        this.level = level;
        this.tag = tag;
        this.trace = trace;
        this.thread = Thread.currentThread().getName();
    }

    public int getLevel() {
        return level;
    }
}
