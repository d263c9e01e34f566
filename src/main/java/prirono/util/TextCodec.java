package prirono.util;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversion between text and bytes.
 */
public final class TextCodec {

    private TextCodec() {
    }

    public static String decode(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    public static String decode(byte[] data) {
        return decode(data, 0, data.length);
    }

    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The buffer's whole content as text; the buffer itself is left as it is. */
    public static String asString(OctoBuffer buffer) {
        return buffer.contentAsString();
    }
}
