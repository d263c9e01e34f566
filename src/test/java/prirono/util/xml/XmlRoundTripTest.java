/*
 * Parses XML text with XmlParser, inspects the resulting XmlNode tree, and checks the reverse
 * path. XmlNode.toString must escape everything the parser later decodes, so writing a parsed tree
 * reproduces the same string. The tests cover entity and character references, CDATA, internal
 * DOCTYPE entities, optional comment keeping, and documents that must be rejected.
 */
package prirono.util.xml;

import static org.junit.Assert.*;

import org.junit.Test;

import prirono.util.PrironoException;

public class XmlRoundTripTest {

    @Test
    public void parserReadsAttributesNestedElementsAndText() throws Exception {
        // The declaration and the comment before the root are dropped, so the root element is what
        // parse returns.
        XmlNode root = XmlParser.parse("<?xml version=\"1.0\"?>\n<!-- dropped -->\n"
                + "<e cmd=\"open\" type='pull' q=\"a &amp; &lt;b&gt; &#65;&#x42; &quot;\" nl=\"x\ny\">\n"
                + "  <url>  http://h/p?a=1&amp;b=2  </url>\n"
                + "  <empty/>\n"
                + "  <raw><![CDATA[<not> & parsed]]></raw>\n"
                + "</e>");
        assertEquals("e", root.getName());
        assertEquals("open", root.getAttribute("cmd", null));
        assertEquals("pull", root.getAttribute("type", null));
        // Predefined entities decode, along with the decimal reference &#65; (A) and the hex
        // reference &#x42; (B).
        assertEquals("a & <b> AB \"", root.getAttribute("q", null));
        // A literal newline inside an attribute value becomes a space.
        assertEquals("x y", root.getAttribute("nl", null));
        // The whitespace-only text between child elements is not counted, leaving url, empty and
        // raw.
        assertEquals(3, root.childCount());
        // The text is trimmed and its &amp; decoded.
        assertEquals("http://h/p?a=1&b=2", root.getChild("url", null).getOnlyChild().getText());
        assertEquals(0, root.getChild("empty", null).childCount());
        assertEquals("<not> & parsed", root.getChild("raw", null).getOnlyChild().getText());
    }

    @Test
    public void writerEscapesAndParserRestoresTheSameTree() throws Exception {
        XmlNode inner = new XmlNode("inner").setAttribute("v", "it's \"q\" <&>\tend\n");
        inner.addChild(new XmlText(null, "a < b && c > d"));
        XmlNode root = new XmlNode("root").setAttribute("z", "1").setAttribute("a", "2");
        root.addChild(inner).addChild(new XmlNode("leaf"));
        String xml = root.toString();
        // Attributes come out sorted by name even though z was set first. Tab and newline in a
        // value are written as &#9; and &#10; so the parser restores them instead of turning them
        // into spaces. The apostrophe stays raw because values are double-quoted.
        assertEquals("<root a=\"2\" z=\"1\"><inner v=\"it's &quot;q&quot; &lt;&amp;&gt;&#9;end&#10;\">"
                + "a &lt; b &amp;&amp; c &gt; d</inner><leaf/></root>", xml);
        XmlNode back = XmlParser.parse(xml);
        XmlNodeView backInner = back.getChild("inner", null);
        assertEquals("it's \"q\" <&>\tend\n", backInner.getAttribute("v", null));
        assertEquals("a < b && c > d", backInner.getOnlyChild().getText());
        assertEquals(xml, back.toString());
    }

    @Test
    public void internalEntitiesExpandInTextAndAttributes() throws Exception {
        // The entity hi refers to who, whose value holds a character reference, so expansion must
        // recurse: "hello &who;" becomes "hello world".
        XmlNode root = XmlParser.parse("<!DOCTYPE r [<!ENTITY who 'w&#111;rld'><!ENTITY hi 'hello &who;'>]>"
                + "<r a=\"&hi;!\">&hi;</r>");
        assertEquals("hello world!", root.getAttribute("a", null));
        assertEquals("hello world", root.getOnlyChild().getText());
    }

    @Test
    public void keptCommentsOutsideTheRootLeaveTheRootAsTheDocument() throws Exception {
        // The final true keeps comments. Comments and the processing instruction outside the root
        // still leave r as the returned node.
        XmlNode root = XmlParser.parse(XmlParser.UNSPECIFIED_STREAM, new prirono.util.StringSource(
                "<?xml version=\"1.0\"?><!-- head --><?style sheet?><r><!-- inside --></r><!-- tail -->"), true);
        assertEquals("r", root.getName());
        assertEquals(1, root.childCount());
        // A kept comment becomes a child named "!--" whose text attribute holds the comment
        // unchanged, including its spaces.
        assertEquals(" inside ", root.getChild("!--", null).getAttribute("text", null));
    }

    private static void assertRejected(String xml) {
        // The XML itself is the assertion message, so a failure shows which document was wrongly
        // accepted.
        assertThrows(xml, PrironoException.class, () -> XmlParser.parse(xml));
    }

    @Test
    public void malformedDocumentsAreRejected() {
        // In order: mismatched end tag, unclosed element, duplicate attribute, raw < in a value,
        // undefined entity, two roots, and an entity that refers to itself.
        assertRejected("<a><b></a>");
        assertRejected("<a>");
        assertRejected("<a x=\"1\" x=\"2\"/>");
        assertRejected("<a x=\"<\"/>");
        assertRejected("<a>&nope;</a>");
        assertRejected("<a/><b/>");
        assertRejected("<!DOCTYPE r [<!ENTITY l '&l;'>]><r>&l;</r>");
    }
}
