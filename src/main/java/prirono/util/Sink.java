package prirono.util;

/** Receives copies of bytes passing by (tunnel traffic). */
public interface Sink {
    void put(byte[] data, int offset, int length);
}
