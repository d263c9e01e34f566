package prirono.util;

/**
 * The compact form of long numbers written after a "0Z" prefix: base 36, digits 0-9 and a-z in
 * either case, with an optional sign.
 */
public final class LongCodec {
    private LongCodec() {
    }

    public static long decode(String text) throws PrironoException {
        try {
            return Long.parseLong(text, 36);
        } catch (NumberFormatException e) {
            throw new PrironoException("Not a base-36 number");
        }
    }
}
