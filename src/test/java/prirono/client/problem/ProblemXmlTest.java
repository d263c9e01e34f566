/*
 * Checks that Problem survives being written to an XML reply node, rendered as text and parsed
 * back. The cases are explicit and derived HTTP status, item arguments that need escaping, and
 * default fields. Further cases are verbatim copying of a parsed problem until it is changed, and
 * the codes given for a missing or malformed problem node.
 */
package prirono.client.problem;

import static org.junit.Assert.*;

import org.junit.Test;

import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlParser;

public class ProblemXmlTest {

    /** Writes the problem into a reply node, as text, and reads it back from the parsed text. */
    private static Problem roundTrip(Problem p) throws Exception {
        XmlNode reply = new XmlNode("reply");
        Problem.addToNode(reply, p);
        // Going through toString and XmlParser exercises the escaping of text and attributes, not
        // just the node tree.
        return Problem.fromNode(XmlParser.parse(reply.toString()), false);
    }

    @Test
    public void builtProblemKeepsItsFieldsThroughXml() throws Exception {
        Problem p = new Problem(2402).addItemWithArgs("playbyosa", new String[] {"a&b", "<c>"})
                .addItem("notfound").addItem("link").addMessage("M1").addMessage("M2").setDebug("why \"not\"");
        // No HTTP status was set, yet getStatus still gives 404.
        assertEquals(404, p.getStatus());
        Problem q = roundTrip(p);
        assertEquals(2402, q.errno);
        assertEquals(404, q.http);
        assertEquals("why \"not\"", q.getDebug());
        // The & and < in the arguments come back unchanged after escaping and parsing.
        assertArrayEquals(new String[] {"a&b", "<c>"}, q.findItem("playbyosa").args);
        // An item added without arguments reads back with null args, not an empty array.
        assertNull(q.findItem("link").args);
        assertEquals(p.toString(), q.toString()); // same items, order and messages
    }

    @Test
    public void derivedStatusBecomesExplicitAndDefaultsComeBack() throws Exception {
        Problem q = roundTrip(Problems.userStopped());
        assertEquals(2408, q.errno);
        // The status derived for userStopped is written out and read back as 503.
        assertEquals(503, q.http);
        assertNull(q.getDebug());
        assertTrue(q.messages.isEmpty());
        assertTrue(q.hasItem("normal") && q.hasItem("userstop"));
        // An errno of 0 survives the round trip.
        assertEquals(0, roundTrip(new Problem(0).addItem("admin")).errno);
    }

    @Test
    public void parsedProblemIsCopiedVerbatimUntilModified() throws Exception {
        XmlNode reply = XmlParser.parse("<reply><problem errno=\"7\" http=\"403\" extra=\"kept\">"
                + "<pitem problemid=\"admin\"/><attached><detail n=\"1\"/></attached></problem></reply>");
        Problem p = Problem.fromNode(reply, false);
        assertEquals(403, p.getStatus());
        assertEquals("detail", p.getAttached().getName());
        XmlNode out = new XmlNode("reply");
        Problem.addToNode(out, p);
        // Unchanged, the parsed problem is written out exactly as it was read, including the
        // unknown "extra" attribute and the attached node.
        assertEquals(reply.toString(), out.toString());
        // After a change the problem is written anew, yet the old item, the attached node and
        // status 403 all remain.
        p.addItem("geofilter");
        Problem q = roundTrip(p);
        assertTrue(q.hasItem("geofilter") && q.hasItem("admin"));
        assertEquals("1", q.getAttached().getAttribute("n", null));
        assertEquals(403, q.getStatus());
    }

    @Test
    public void missingOrMalformedProblemNodes() throws Exception {
        XmlNode empty = XmlParser.parse("<reply/>");
        assertNull(Problem.fromNode(empty, false));
        // With no problem node, false gives null and true gives a Problem with errno 305.
        assertEquals(305, Problem.fromNode(empty, true).errno);
        Problem bad = Problem.fromNode(XmlParser.parse("<reply><problem errno=\"x7\"/></reply>"), false);
        // A non-numeric errno gives errno 302 and a debug text that names the bad value.
        assertEquals(302, bad.errno);
        assertTrue(bad.getDebug(), bad.getDebug().contains("x7"));
        XmlNode reply = new XmlNode("reply");
        Problem.addToNode(reply, Problems.NO_PROBLEM);
        Problem.addToNode(reply, null);
        // Neither NO_PROBLEM nor null adds a child.
        assertEquals(0, reply.childCount());
    }
}
