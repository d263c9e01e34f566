package prirono.util;

/**
 * A byte queue: written at the end, read from the front. A fixed buffer never grows beyond its
 * capacity; other buffers grow as needed.
 */
public final class DataBuffer implements ByteSink, ByteSource {
    private byte[] data;
    private int start, end;
    private final boolean fixed;

    public DataBuffer(int capacity) {
        this(capacity, false);
    }

    public DataBuffer(int capacity, boolean fixed) {
        this.data = new byte[Math.max(1, capacity)];
        this.fixed = fixed;
    }

    public int capacity() {
        return data.length;
    }

    public int length() {
        return end - start;
    }

    @Override
    public int size() {
        return end - start;
    }

    @Override
    public boolean isEmpty() {
        return end == start;
    }

    /** Room left before the capacity is reached. */
    public int room() {
        return data.length - length();
    }

    @Override
    public int writeByte(int value) {
        return writeRange(new byte[] { (byte) value }, 0, 1);
    }

    @Override
    public int writeRange(byte[] src, int index, int len) {
        if (len <= 0)
            return 0;
        if (end + len > data.length) {
            int have = length();
            int need = have + len;
            if (fixed && need > data.length)
                len = data.length - have;
            byte[] target = need > data.length && !fixed ? new byte[Math.max(need, data.length * 2)] : data;
            System.arraycopy(data, start, target, 0, have);
            data = target;
            start = 0;
            end = have;
        }
        System.arraycopy(src, index, data, end, len);
        end += len;
        return len;
    }

    @Override
    public int read(byte[] dst, int offset, int length) {
        int n = Math.min(length, size());
        System.arraycopy(data, start, dst, offset, n);
        start += n;
        if (start == end)
            start = end = 0;
        return n;
    }

    /** Feeds the buffered bytes (without taking them) into the sink. */
    public int appendFrom(ByteSink sink) {
        return sink.writeRange(data, start, length());
    }

    /** The buffered bytes as an array of their own; the buffer is empty afterwards. */
    public byte[] detachArray() {
        byte[] out = new byte[length()];
        read(out, 0, out.length);
        return out;
    }

    public void clear() {
        start = end = 0;
    }
}
