package prirono.util.xml;

import prirono.collect.util.CircularArrayList;
import prirono.collect.util.Collection;
import prirono.collect.util.IIterator;

/**
 * Node helpers.
 */
public final class XmlNodes {
    private XmlNodes() {
    }

    /** The nodes of XmlSerializable objects, in the collection's order. */
    public static Collection toNodes(Collection serializables) {
        final CircularArrayList nodes = new CircularArrayList(serializables.size());
        final IIterator i = serializables.iterator();
        while (i.hasNext()) nodes.add(((XmlSerializable) i.next()).toXml());
        return nodes;
    }
}
