package prirono.util;

/**
 * Reading more bytes than a buffer holds.
 */
public class BufferException extends PrironoException {
    public BufferException(String message) {
        super(message);
    }
}
