package prirono.util;

import static org.junit.Assert.*;

import org.junit.Test;

import prirono.IpAddress;
import prirono.SocketEndpoint;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlParser;

public class AttributeParserTest {

    private static void assertBad(String text, boolean asLong) {
        try {
            if (asLong) AttributeParser.parseLong(text); else AttributeParser.parseIntStrict(text);
            fail("accepted " + text);
        } catch (PrironoException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'" + text + "'"));
        }
    }

    @Test
    public void numbersIncludingTheBase36ZeroZForm() throws Exception {
        assertEquals(-42, AttributeParser.parseIntStrict(" -42 "));
        assertEquals(9000000000L, AttributeParser.parseLong("9000000000"));
        assertEquals(35 * 36 + 35, AttributeParser.parseLong("0Zzz"));
        assertEquals(-36, AttributeParser.parseLong("0z-10"));
        assertEquals(7, AttributeParser.parseLong("0Z07"));
        assertBad("12x", false);
        assertBad("9000000000", false);
        assertBad("0Z!", true);
        assertEquals(5, AttributeParser.parseIntOr("bad", 5));
        assertEquals(-1L, AttributeParser.parseLongOr("0Z", -1L));
    }

    @Test
    public void booleansAreExactlyTrueOrFalse() throws Exception {
        assertTrue(AttributeParser.parseBoolean("true"));
        assertFalse(AttributeParser.parseBoolean("false"));
        for (String bad : new String[] {"TRUE", "1", "yes", "", null}) {
            try { AttributeParser.parseBoolean(bad); fail("accepted " + bad); } catch (PrironoException expected) { }
        }
    }

    @Test
    public void lenientGettersFallBackToDefaults() throws Exception {
        XmlNode x = XmlParser.parse("<e n=\"12\" bad=\"1x\" big=\"0Z1a\" on=\"true\" yes=\"yes\" s=\"v\"/>");
        assertEquals(12, AttributeParser.getInt(x, "n", 0));
        assertEquals(3, AttributeParser.getInt(x, "bad", 3));
        assertEquals(3, AttributeParser.getInt(x, "absent", 3));
        assertEquals(46L, AttributeParser.getLong(x, "big", 0));
        assertEquals(8L, AttributeParser.getLong(x, "bad", 8));
        assertTrue(AttributeParser.getBoolean(x, "on", false));
        assertTrue(AttributeParser.getBoolean(x, "yes", true));
        assertEquals("v", AttributeParser.getStringAttr(x, "s", "d"));
        assertEquals("d", AttributeParser.getStringAttr(null, "s", "d"));
        assertEquals(4, AttributeParser.getInt(null, "n", 4));
    }

    @Test
    public void strictGettersThrowNamingTheAttribute() throws Exception {
        XmlNode x = XmlParser.parse("<e n=\"12\" bad=\"1x\" yes=\"yes\" ip=\"10.0.0.300\"/>");
        assertEquals(12, AttributeParser.getIntIfPresent(x, "n", 0));
        assertEquals(-1, AttributeParser.getIntIfPresent(x, "absent", -1));
        assertFalse(AttributeParser.getBooleanOrThrow(x, "absent", false));
        String[] attrs = {"bad", "absent", "yes", "ip"};
        for (int i = 0; i < attrs.length; i++) {
            try {
                switch (i) {
                case 0: AttributeParser.getIntIfPresent(x, attrs[i], 0); break;
                case 1: AttributeParser.getIntOrThrow(x, attrs[i]); break;
                case 2: AttributeParser.getBooleanOrThrow(x, attrs[i], true); break;
                default: AttributeParser.getIpAddressOrThrow(x, attrs[i]);
                }
                fail("accepted " + attrs[i]);
            } catch (PrironoException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("'" + attrs[i] + "'"));
            }
        }
    }

    @Test
    public void addressesAndEndpoints() throws Exception {
        XmlNode x = XmlParser.parse("<e ip=\"192.168.1.20\"/>");
        assertEquals("192.168.1.20", AttributeParser.getIpAddressOrThrow(x, "ip").format());
        assertNull(AttributeParser.getIpAddress(x, "absent", null));
        SocketEndpoint ep = AttributeParser.parseEntry("tcp://10.0.0.1:8080/x");
        assertTrue(ep.matches(new SocketEndpoint(new IpAddress("10.0.0.1"), 8080)));
        assertSame(SocketEndpoint.ZERO_ENDPOINT, AttributeParser.parseEntryOr("host.name:1", SocketEndpoint.ZERO_ENDPOINT));
        assertSame(SocketEndpoint.ZERO_ENDPOINT, AttributeParser.parseEntryOr("10.0.0.1:99999", SocketEndpoint.ZERO_ENDPOINT));
    }

    @Test
    public void durationsDropTrailingZeroFieldsOrShowMilliseconds() {
        assertEquals("1m 30s", DurationFormat.formatCompact(90000));
        assertEquals("2005 ms", DurationFormat.formatCompact(2005));
        assertEquals("-1d 2h", DurationFormat.formatCompact(-(86400000L + 7200000L)));
        assertEquals("0 s", DurationFormat.formatCompact(0));
        assertEquals("1m 30.000s", DurationFormat.formatDetailed(90000));
        assertEquals("1:00:00.250", DurationFormat.formatDetailed(3600250));
    }
}
