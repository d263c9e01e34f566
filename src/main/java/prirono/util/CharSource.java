package prirono.util;

import java.io.UnsupportedEncodingException;

/**
 * Characters read one at a time, for the parsers.
 */
public interface CharSource {
    boolean atEnd();

    /** The next character; a BufferException when there is none. */
    char read() throws PrironoException;

    /** True if the source decodes bytes and can switch to another encoding (an XML declaration). */
    boolean canSetEncoding();

    /** A source that reads the rest with the given encoding, or null to keep this one. */
    CharSource withEncoding(String encoding) throws UnsupportedEncodingException;
}
