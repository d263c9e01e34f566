package prirono.util;

/**
 * Hands out bytes in order. size and available are the same count, and limit and slice the same
 * view; an implementation provides one of each pair. Sources that are not byte buffers (the
 * collections share the size/isEmpty part) do not read.
 */
public interface ByteSource {
    /** Number of bytes that can be read. */
    default int size() {
        return available();
    }

    /** Same as size. */
    default int available() {
        return size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    /** Reads up to length bytes into dst from offset; returns the number read, -1 when empty. */
    default int read(byte[] dst, int offset, int length) {
        throw new UnsupportedOperationException("read() on " + getClass().getName());
    }

    /** Drops up to length bytes; returns the number dropped. */
    default long skip(long length) {
        final int n = (int) Math.min(Math.max(0L, length), size());
        if (n > 0) read(new byte[n], 0, n);
        return n;
    }

    /** Reads exactly length bytes. */
    default byte[] take(int length) throws BufferException {
        if (length < 0 || length > size())
            throw new BufferException("Cannot take " + length + " bytes from " + size());
        final byte[] data = new byte[length];
        int done = 0;
        while (done < length) done += read(data, done, length - done);
        return data;
    }

    /** A view of the first length bytes that reading does not consume from this source. */
    default ByteSource slice(int length) {
        throw new UnsupportedOperationException("slice() on " + getClass().getName());
    }

    /** Same as slice. */
    default ByteSource limit(int length) {
        return slice(length);
    }
}
