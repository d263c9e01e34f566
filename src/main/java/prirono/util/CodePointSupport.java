package prirono.util;

import java.util.Locale;

/**
 * Character and case helpers shared by the text classes.
 */
public class CodePointSupport {
    protected CodePointSupport() {
    }

    /** The code point as a string of one or two chars. */
    public static String fromCodePoint(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /** Lower case independent of the device locale. */
    public static String lowerCase(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
