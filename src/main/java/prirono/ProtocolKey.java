package prirono;

import prirono.util.xml.XmlNodeView;

/** The configuration entry of a protocol: its name and node (null when not configured). */
public final class ProtocolKey {
    public final String name;
    public final XmlNodeView node;

    public ProtocolKey(String name, XmlNodeView node) {
        this.name = name;
        this.node = node;
    }
}
