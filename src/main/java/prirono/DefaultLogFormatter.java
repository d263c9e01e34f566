package prirono;

/** The default log formatter; it adds nothing to LogFormatter. */
public final class DefaultLogFormatter extends LogFormatter {
}
