/*
 * Parses decimal int and long values, mapping NumberFormatException to PrironoException.
 */
package prirono.util;

/**
 * Decimal number parsing that reports errors as PrironoException.
 */
public final class Numbers {
    private Numbers() {
    }

    public static int parseInt(String text) throws PrironoException {
        try {
            // Surrounding whitespace is trimmed first, so " 42 " parses to 42.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new PrironoException("Not an integer");
        }
    }

    public static long parseLong(String text) throws PrironoException {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new PrironoException("Not a long integer");
        }
    }
}
