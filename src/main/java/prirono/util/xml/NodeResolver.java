package prirono.util.xml;

/**
 * Turns a node view into plain nodes.
 */
final class NodeResolver {
    private NodeResolver() {
    }

    /** A deep copy of the view made of XmlNode and XmlText objects, with the same locations. */
    static XmlNodeView resolve(XmlNodeView view) {
        return XmlNode.copy(view, true);
    }
}
