package prirono.util;

/**
 * Reads a buffer's content from the front without consuming it.
 */
public final class BufferCursor {
    private final SequentialBuffer buffer;
    private int offset;

    public BufferCursor(SequentialBuffer buffer) {
        this.buffer = buffer;
    }

    /** Bytes left after the cursor. */
    public int remaining() {
        return buffer.size() - offset;
    }

    /** The next byte, 0..255. */
    public int next() throws BufferException {
        if (offset >= buffer.size()) throw new BufferException("Cursor at end of " + buffer.size() + " bytes");
        return buffer.peekUnsigned(offset++);
    }
}
