package prirono.util.xml;

import prirono.util.Locatable;
import prirono.util.SourceLocation;

/**
 * The place of one attribute of a node.
 */
final class AttributeLocation implements Locatable {
    private final XmlNodeView node;
    private final String name;

    AttributeLocation(XmlNodeView node, String name) {
        this.node = node;
        this.name = name;
    }

    @Override
    public String describe() {
        return XmlNodeView.describeAt(node, name);
    }

    @Override
    public SourceLocation getLocation() {
        return node.getLocation();
    }

    @Override
    public String toString() {
        return describe();
    }
}
