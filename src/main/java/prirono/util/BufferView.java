package prirono.util;

/**
 * The layout of a circular byte buffer: its array, where the content starts and how long it is.
 */
public interface BufferView {
    int size();

    /** Stream position of the first byte of the content. */
    long baseOffset();

    /** Array index of the first byte of the content. */
    int readIndex();

    /** Array index just past the last byte of the content. */
    int writeIndex();

    /** True when the content runs past the array end and continues at index 0. */
    boolean isWrapped();

    byte[] backingArray();
}
