/*
 * Wraps a StringBuilder so that the append calls inherited from TextAppender land in memory.
 * Several put and append variants share one path, and toString or formatTo hands out the result.
 */
package prirono.util;

/**
 * A TextAppender that builds a string in memory, with the editing steps the library needs.
 */
public class TextBuilder extends TextAppender implements Formattable {
    private final StringBuilder text;

    public TextBuilder() {
        text = new StringBuilder();
    }

    public TextBuilder(int capacity) {
        // A negative capacity is clamped to 0, because StringBuilder rejects negative sizes.
        text = new StringBuilder(Math.max(0, capacity));
    }

    @Override
    protected TextAppender appendString(String s) {
        text.append(s);
        return this;
    }

    @Override
    public TextAppender appendChar(char c) {
        text.append(c);
        return this;
    }

    @Override
    protected void reserve(int count) {
        // Grows the buffer to fit count more chars beyond the current length.
        text.ensureCapacity(text.length() + count);
    }

    @Override
    public TextBuilder append(char c) {
        // Routed through put so that every char append shares one path.
        return put(c);
    }

    @Override
    public TextBuilder append(Object o) {
        appendObject(o);
        return this;
    }

    /** Same as appendNullable. */
    public TextBuilder appendText(String s) {
        appendNullable(s);
        return this;
    }

    /** Appends one character. */
    public TextBuilder put(char c) {
        text.append(c);
        return this;
    }

    /** Same as put. */
    public TextBuilder putChar(char c) {
        return put(c);
    }

    /** Same as put. */
    public TextBuilder addChar(char c) {
        return put(c);
    }

    public TextBuilder putInt(int value) {
        text.append(value);
        return this;
    }

    public TextBuilder putCodePoint(int codePoint) {
        text.appendCodePoint(codePoint);
        return this;
    }

    public int length() {
        return text.length();
    }

    public char charAt(int index) {
        return text.charAt(index);
    }

    public void setCharAt(int index, char c) {
        text.setCharAt(index, c);
    }

    /** Drops the given number of characters from the end. */
    public TextBuilder truncate(int count) {
        // Clamped at 0: truncate(10) on "abc" leaves an empty builder instead of throwing.
        text.setLength(Math.max(0, text.length() - count));
        return this;
    }

    /** Drops whitespace at both ends. */
    public TextBuilder trim() {
        // The end is trimmed first, so the start scan stops at the new end. For "  ab \n", end
        // goes to 4 and start to 2, giving "ab"; text that is all whitespace ends empty.
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) end--;
        text.setLength(end);
        int start = 0;
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        text.delete(0, start);
        return this;
    }

    @Override
    public void formatTo(TextAppender out) {
        // Appends the current content as one string.
        out.appendNullable(text.toString());
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
