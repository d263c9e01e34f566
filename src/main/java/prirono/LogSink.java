package prirono;

import prirono.util.TextBuilder;

/** Receives formatted log text: the body first, then its prefix. */
public interface LogSink {
    void write(TextBuilder text);

    void writePrefix(String prefix);
}
