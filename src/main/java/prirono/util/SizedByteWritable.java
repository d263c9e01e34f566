package prirono.util;

/**
 * A writable that knows its length and can copy itself into an array.
 */
public interface SizedByteWritable extends ByteWritable {
    int size();

    /** Copies all bytes to dst from offset; returns their number. */
    int copyTo(byte[] dst, int offset);
}
