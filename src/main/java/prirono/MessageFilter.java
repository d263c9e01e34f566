package prirono;

/** Decides whether a log message passes. */
public interface MessageFilter {
    boolean accept(String tag, int level);
}
