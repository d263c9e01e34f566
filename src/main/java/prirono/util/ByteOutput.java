package prirono.util;

/**
 * Takes bytes from an array range.
 */
public interface ByteOutput {
    /** Writes length bytes of data from index and returns the number written. */
    int write(byte[] data, int index, int length);
}
