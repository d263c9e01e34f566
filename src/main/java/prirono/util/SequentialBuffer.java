package prirono.util;

/**
 * A byte buffer that is read from the front and written at the end.
 */
public interface SequentialBuffer extends ByteSource, BufferView, SizedByteWritable {
    /** The shared empty buffer. */
    SequentialBuffer EMPTY = new OctoBuffer(0);

    @Override
    int size();

    @Override
    boolean isEmpty();

    /** Same as isEmpty. */
    boolean hasNoData();

    /** A stream buffer never reports its end; more bytes may still be written. */
    boolean isEndOfStream();

    byte readByte() throws BufferException;

    int readUnsignedByte() throws BufferException;

    short readShort() throws BufferException;

    int readUnsignedShort() throws BufferException;

    int readMediumInt() throws BufferException;

    int readInt() throws BufferException;

    byte[] readBytes(int length) throws BufferException;

    String readUtf8(int length) throws BufferException;

    String readCString() throws BufferException;

    /** Byte at offset from the read position, 0..255. */
    int peekUnsigned(int offset);

    int peekInt(int offset);

    /** Offset from the read position where search starts at or after from, or -1. */
    int indexOf(byte[] search, int from);

    /** A copy of the content, which stays in the buffer. */
    byte[] copyAllBytes();

    /** Writes the whole content to dst without consuming it; returns its length. */
    int drainTo(ByteOutput dst);

    @Override
    default int writeTo(ByteSink sink) {
        return drainTo(sink);
    }

    void mark();

    void resetToMark();

    BufferCursor cursor();
}
