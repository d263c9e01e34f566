package prirono;

/** Where Logger sends its messages. */
public interface LogBackend {
    void flush();

    void addSink(ConfigOptions conf);

    void addFilter(MessageFilter filter);

    void log(Object obj, String message, int level, String tag);
}
