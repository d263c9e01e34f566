package prirono.util;

/**
 * Marks a byte source that reads like an input stream (mark, reset, available).
 */
public interface ByteStream {
}
