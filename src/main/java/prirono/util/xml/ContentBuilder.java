package prirono.util.xml;

import prirono.collect.util.CircularArrayList;
import prirono.collect.util.IIterator;
import prirono.collect.util.ObjectList;
import prirono.util.SourceLocation;
import prirono.util.TextBuilder;

/**
 * Collects the content of one element while it is parsed: child nodes and text runs. Unless
 * verbatim, whitespace before and after a text run and between elements is dropped, and only
 * whitespace inside a run is kept.
 */
final class ContentBuilder {
    /** True to keep all whitespace as text. */
    boolean verbatim;

    private final XmlParser parser;
    private final CircularArrayList nodes = new CircularArrayList(4);
    private TextBuilder text;
    private SourceLocation textStart;
    private final TextBuilder pendingSpace = new TextBuilder();

    ContentBuilder(XmlParser parser) {
        this.parser = parser;
    }

    /** The text run to append to, started at the given location if none is open. */
    TextBuilder textAt(SourceLocation location) {
        if (text == null) {
            text = new TextBuilder();
            textStart = location;
        }
        if (pendingSpace.length() != 0) {
            text.appendNullable(pendingSpace.toString());
            pendingSpace.truncate(pendingSpace.length());
        }
        return text;
    }

    void appendWhitespace(char c) {
        if (verbatim) {
            textAt(parser.getLocation()).addChar(c);
        } else if (text != null) {
            pendingSpace.addChar(c);
        }
    }

    private void flushText() {
        if (text != null) {
            if (!verbatim) {
                int end = text.length();
                while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) end--;
                text.truncate(text.length() - end);
            }
            if (text.length() != 0) nodes.add(new XmlText(textStart, text.toString()));
            text = null;
        }
        pendingSpace.truncate(pendingSpace.length());
    }

    void add(XmlNodeView node) {
        flushText();
        nodes.add(node);
    }

    /** Adds the content another builder collected. */
    void add(ContentBuilder other) {
        flushText();
        final IIterator i = other.toList().iterator();
        while (i.hasNext()) nodes.add(i.next());
    }

    ObjectList toList() {
        flushText();
        return nodes;
    }
}
