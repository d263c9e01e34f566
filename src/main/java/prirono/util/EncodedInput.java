package prirono.util;

/**
 * Bytes of a text whose encoding is known or declared inside it.
 */
public interface EncodedInput {
    /** The next byte, 0..255, or -1 at the end. */
    int readByte();

    /** The charset to start decoding with. */
    String getEncoding();
}
