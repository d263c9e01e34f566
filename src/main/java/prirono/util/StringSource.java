/*
 * Serves a string's chars in order as a CharSource, with an index that only moves forward.
 */
package prirono.util;

/**
 * Reads the characters of a string.
 */
public final class StringSource implements CharSource {
    private final String text;
    private int index;

    public StringSource(String text) {
        this.text = text;
    }

    @Override
    public boolean atEnd() {
        return index >= text.length();
    }

    @Override
    public char read() throws PrironoException {
        // At the end it throws BufferException instead of returning a marker char.
        if (index >= text.length()) throw new BufferException("End of string");
        return text.charAt(index++);
    }

    @Override
    public boolean canSetEncoding() {
        return false;
    }

    @Override
    public CharSource withEncoding(String encoding) {
        // Null tells the caller to keep this source, since a string has no bytes to decode again.
        return null;
    }
}
