package prirono.util.xml;

import prirono.util.TextAppender;

/**
 * Writes text and attribute values with the XML escapes.
 */
final class XmlEscaper {
    private XmlEscaper() {
    }

    /** Writes text content, escaping &amp;, &lt; and &gt;. */
    static TextAppender appendEscaped(TextAppender out, String text) {
        return appendEscaped(out, text, (char) 0, null);
    }

    private static TextAppender appendEscaped(TextAppender out, String text, char quote, String alsoEscape) {
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '&') out.appendNullable("&amp;");
            else if (c == '<') out.appendNullable("&lt;");
            else if (c == '>') out.appendNullable("&gt;");
            else if (c != 0 && c == quote) out.appendNullable(c == '"' ? "&quot;" : "&apos;");
            else if ((quote != 0 && c < 32) || (alsoEscape != null && alsoEscape.indexOf(c) >= 0))
                out.appendNullable("&#").appendInt(c).appendChar(';');
            else out.appendChar(c);
        }
        return out;
    }

    /**
     * Writes an attribute value in quotes (apostrophes when useApostrophe), escaping what the
     * parser would change: the quote, &amp;, &lt;, &gt;, control characters (which the parser
     * turns into spaces) and any character in alsoEscape.
     */
    static TextAppender appendQuoted(TextAppender out, String value, boolean useApostrophe, String alsoEscape) {
        final char quote = useApostrophe ? '\'' : '"';
        out.appendChar(quote);
        appendEscaped(out, value == null ? "" : value, quote, alsoEscape);
        return out.appendChar(quote);
    }
}
