/*
 * Tests the attribute helpers and the duration formatter. Values are parsed from raw strings, or
 * from attributes of an XmlNode built by XmlParser. Lenient getters fall back to a default when a
 * value is missing or unparsable. Strict ones throw a PrironoException whose message quotes the
 * offending text.
 */
package prirono.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlParser;

public class AttributeParserTest {

    /**
     * Checks that the exception's message contains the given text wrapped in single quotes, so a
     * failure is traced to the exact value or attribute.
     */
    private static void assertBad(String text, ThrowingRunnable parse) {
        assertTrue(assertThrows(PrironoException.class, parse).getMessage().contains("'" + text + "'"));
    }

    @Test
    public void numbersIncludingTheBase36ZeroZForm() throws Exception {
        // Surrounding spaces are tolerated.
        assertEquals(-42, AttributeParser.parseIntStrict(" -42 "));
        assertEquals(9000000000L, AttributeParser.parseLong("9000000000"));
        // The 0Z prefix switches to base 36 with case-insensitive digits: z is 35, so "zz" gives
        // 35*36+35 = 1295.
        assertEquals(35 * 36 + 35, AttributeParser.parseLong("0Zzz"));
        // The sign may follow the prefix: "-10" in base 36 is -(1*36+0) = -36.
        assertEquals(-36, AttributeParser.parseLong("0z-10"));
        assertEquals(7, AttributeParser.parseLong("0Z07"));
        assertBad("12x", () -> AttributeParser.parseIntStrict("12x"));
        // The value fits a long but not an int, so the strict int parse rejects it.
        assertBad("9000000000", () -> AttributeParser.parseIntStrict("9000000000"));
        assertBad("0Z!", () -> AttributeParser.parseLong("0Z!"));
        assertEquals(5, AttributeParser.parseIntOr("bad", 5));
        // A bare prefix with no digits fails to parse and yields the default.
        assertEquals(-1L, AttributeParser.parseLongOr("0Z", -1L));
    }

    @Test
    public void booleansAreExactlyTrueOrFalse() throws Exception {
        assertTrue(AttributeParser.parseBoolean("true"));
        assertFalse(AttributeParser.parseBoolean("false"));
        for (String bad : new String[] {"TRUE", "1", "yes", "", null})
            assertThrows(PrironoException.class, () -> AttributeParser.parseBoolean(bad));
    }

    @Test
    public void lenientGettersFallBackToDefaults() throws Exception {
        XmlNode x = XmlParser.parse("<e n=\"12\" bad=\"1x\" big=\"0Z1a\" on=\"true\" yes=\"yes\" s=\"v\"/>");
        assertEquals(12, AttributeParser.getInt(x, "n", 0));
        assertEquals(3, AttributeParser.getInt(x, "bad", 3));
        assertEquals(3, AttributeParser.getInt(x, "absent", 3));
        // "1a" in base 36 is 1*36+10 = 46.
        assertEquals(46L, AttributeParser.getLong(x, "big", 0));
        assertEquals(8L, AttributeParser.getLong(x, "bad", 8));
        assertTrue(AttributeParser.getBoolean(x, "on", false));
        // "yes" is not a valid boolean, so the given default true comes back.
        assertTrue(AttributeParser.getBoolean(x, "yes", true));
        assertEquals("v", AttributeParser.getStringAttr(x, "s", "d"));
        // A null node is treated like an absent attribute.
        assertEquals("d", AttributeParser.getStringAttr(null, "s", "d"));
        assertEquals(4, AttributeParser.getInt(null, "n", 4));
    }

    @Test
    public void strictGettersThrowNamingTheAttribute() throws Exception {
        XmlNode x = XmlParser.parse("<e n=\"12\" bad=\"1x\" yes=\"yes\" ip=\"10.0.0.300\"/>");
        assertEquals(12, AttributeParser.getIntIfPresent(x, "n", 0));
        assertEquals(-1, AttributeParser.getIntIfPresent(x, "absent", -1));
        // An absent attribute is not an error; only a present but invalid one throws.
        assertFalse(AttributeParser.getBooleanOrThrow(x, "absent", false));
        // The value is "1x", yet the message is expected to quote the attribute name.
        assertBad("bad", () -> AttributeParser.getIntIfPresent(x, "bad", 0));
        assertBad("absent", () -> AttributeParser.getIntOrThrow(x, "absent"));
        assertBad("yes", () -> AttributeParser.getBooleanOrThrow(x, "yes", true));
        // The last octet, 300, is out of the 0 to 255 range.
        assertBad("ip", () -> AttributeParser.getIpAddressOrThrow(x, "ip"));
    }

    @Test
    public void durationsDropTrailingZeroFieldsOrShowMilliseconds() {
        // 90000 ms is 1 minute 30 seconds; the zero millisecond part is omitted.
        assertEquals("1m 30s", DurationFormat.formatCompact(90000));
        // 2005 ms is not a whole number of seconds, and the expected text gives it in
        // milliseconds.
        assertEquals("2005 ms", DurationFormat.formatCompact(2005));
        // 93,600,000 ms is 1 day and 2 hours; the zero minutes and seconds are dropped and the
        // sign appears once.
        assertEquals("-1d 2h", DurationFormat.formatCompact(-(86400000L + 7200000L)));
        assertEquals("0 s", DurationFormat.formatCompact(0));
        // The detailed form keeps milliseconds even when they are zero.
        assertEquals("1m 30.000s", DurationFormat.formatDetailed(90000));
        // 3,600,250 ms is 1 h 0 m 0 s 250 ms; with an hour present the expected form is
        // clock-style.
        assertEquals("1:00:00.250", DurationFormat.formatDetailed(3600250));
    }
}
