package prirono.util.xml;

import prirono.collect.util.LruNodeSink;

/**
 * Orders nodes by their names.
 */
final class DefaultNodeSink implements LruNodeSink {
    @Override
    public int compare(Object a, Object b) {
        return ((XmlNodeView) a).getName().compareTo(((XmlNodeView) b).getName());
    }
}
