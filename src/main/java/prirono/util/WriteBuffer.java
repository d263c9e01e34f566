package prirono.util;

/**
 * Bytes waiting to be written; a socket write takes them from the front.
 */
public final class WriteBuffer {

    private final byte[] data;
    private int position;

    public WriteBuffer(byte[] data) {
        this.data = data;
    }

    public int remaining() {
        return data.length - position;
    }

    /** Copies up to max bytes from the front into dst and consumes them; returns the count. */
    public int take(byte[] dst, int max) {
        int n = Math.min(max, remaining());
        System.arraycopy(data, position, dst, 0, n);
        position += n;
        return n;
    }
}
