package prirono.util;

/**
 * Takes bytes. write and writeRange are the same step, as are accept and appendFrom; an
 * implementation provides one of each pair.
 */
public interface ByteSink extends ByteOutput {
    /** Writes the low 8 bits of value; returns 1. */
    int writeByte(int value);

    /** Same as write. */
    default int writeRange(byte[] data, int index, int length) {
        return write(data, index, length);
    }

    @Override
    default int write(byte[] data, int index, int length) {
        return writeRange(data, index, length);
    }

    /** Writes the whole array. */
    default int writeAll(byte[] data) {
        return writeRange(data, 0, data.length);
    }

    /** Lets the writable write itself into this sink; returns the bytes written. */
    default int appendFrom(ByteWritable source) {
        return source.writeTo(this);
    }

    /** Same as appendFrom. */
    default int accept(ByteWritable source) {
        return appendFrom(source);
    }

    /** Same as writeAll. */
    default int accept(byte[] data) {
        return writeAll(data);
    }
}
