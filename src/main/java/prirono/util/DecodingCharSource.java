/*
 * Decodes an EncodedInput into characters. It feeds the decoder one byte at a time, so no byte
 * beyond the current character is ever consumed, and it checks the buffered output before reading
 * more. That lets withEncoding hand the remaining bytes to a source using another charset.
 */
package prirono.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

import prirono.text.CharsetNames;

/**
 * Decodes the bytes of an EncodedInput into characters. Malformed input is reported at the
 * reader's position.
 */
public final class DecodingCharSource implements CharSource {
    private final Locatable reader;
    private final EncodedInput input;
    private final CharsetDecoder decoder;
    /**
     * Holds the bytes of a multi-byte sequence until they form a whole character.
     */
    private final ByteBuffer in = ByteBuffer.allocate(8);
    /**
     * Two chars are enough for a surrogate pair.
     */
    private final CharBuffer out = CharBuffer.allocate(2);
    /**
     * -2 means no byte has been peeked yet; -1, from readByte, means the end of input.
     */
    private int next = -2;

    public DecodingCharSource(Locatable reader, EncodedInput input) {
        this(reader, input, Charset.forName(CharsetNames.resolve(input.getEncoding())));
    }

    private DecodingCharSource(Locatable reader, EncodedInput input, Charset charset) {
        this.reader = reader;
        this.input = input;
        this.decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // Puts out in read mode with nothing left, so the first read goes to the decoder.
        out.flip();
    }

    private int peekByte() {
        if (next == -2) next = input.readByte();
        return next;
    }

    @Override
    public boolean atEnd() {
        return !out.hasRemaining() && peekByte() < 0;
    }

    @Override
    public char read() throws PrironoException {
        if (out.hasRemaining()) return out.get();
        out.clear();
        while (true) {
            final int b = peekByte();
            if (b < 0) throw new BufferException("End of input");
            next = -2;
            in.put((byte) b);
            in.flip();
            final CoderResult r = decoder.decode(in, out, false);
            // compact keeps an incomplete sequence in in for the next byte.
            in.compact();
            if (r.isError()) throw new PrironoException(reader, "Input is not valid " + decoder.charset().name());
            if (out.position() > 0) break;
        }
        out.flip();
        return out.get();
    }

    @Override
    public boolean canSetEncoding() {
        return true;
    }

    @Override
    public CharSource withEncoding(String encoding) throws UnsupportedEncodingException {
        try {
            final Charset charset = Charset.forName(CharsetNames.resolve(encoding));
            if (charset.equals(decoder.charset())) return null;
            final DecodingCharSource switched = new DecodingCharSource(reader, input, charset);
            // The peeked byte has not been decoded yet, so the new source must read it first.
            switched.next = next; // a byte already peeked belongs to the rest
            return switched;
        } catch (IllegalArgumentException e) {
            // Charset.forName signals unknown or illegal names with IllegalArgumentException
            // subclasses.
            throw new UnsupportedEncodingException(encoding);
        }
    }
}
