package prirono.util.xml;

import prirono.collect.util.IIterator;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;

/**
 * Writes a node tree as XML. An element that fits in the width from its indentation is written
 * on one line; otherwise each child goes on its own line, indented by two more spaces. Elements
 * that contain text are always written on one line, so their text is kept as it is.
 */
public final class XmlWriter {
    private final TextAppender out;
    private final int width;

    /** Writes everything on one line. */
    public XmlWriter(TextAppender out) {
        this(out, Integer.MAX_VALUE);
    }

    public XmlWriter(TextAppender out, int width) {
        this.out = out;
        this.width = width;
    }

    public TextAppender write(XmlNodeView node) {
        writeNode(out, node, 0);
        return out;
    }

    private void writeNode(TextAppender to, XmlNodeView node, int indent) {
        final String text = node.getText();
        final String name = node.getName();
        if (text != null) {
            XmlEscaper.appendEscaped(to, text);
        } else if (name == "!--") {
            to.appendNullable("<!--").appendNullable(node.getAttribute("text", "")).appendNullable("-->");
        } else if (name.startsWith("?")) {
            to.appendChar('<').appendNullable(name).appendChar(' ').appendNullable(node.getAttribute("data", "")).appendNullable("?>");
        } else if (node.getChildren().isEmpty()) {
            node.writeStartTag(to, true);
        } else if (width == Integer.MAX_VALUE || hasText(node)) {
            writeFlat(to, node);
        } else {
            final TextBuilder flat = new TextBuilder();
            writeFlat(flat, node);
            if (indent + flat.length() <= width) {
                to.appendNullable(flat.toString());
            } else {
                node.writeStartTag(to, true);
                final IIterator i = node.getChildren().iterator();
                while (i.hasNext()) {
                    to.appendChar('\n').appendRepeated(' ', indent + 2);
                    writeNode(to, (XmlNodeView) i.next(), indent + 2);
                }
                to.appendChar('\n').appendRepeated(' ', indent);
                to.appendNullable("</").appendNullable(name).appendChar('>');
            }
        }
    }

    private void writeFlat(TextAppender to, XmlNodeView node) {
        if (node.getText() != null || node.getChildren().isEmpty()) {
            writeNode(to, node, 0);
            return;
        }
        node.writeStartTag(to, true);
        final IIterator i = node.getChildren().iterator();
        while (i.hasNext()) writeFlat(to, (XmlNodeView) i.next());
        to.appendNullable("</").appendNullable(node.getName()).appendChar('>');
    }

    private static boolean hasText(XmlNodeView node) {
        final IIterator i = node.getChildren().iterator();
        while (i.hasNext()) {
            if (((XmlNodeView) i.next()).getText() != null) return true;
        }
        return false;
    }
}
