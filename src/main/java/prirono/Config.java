package prirono;

import prirono.util.xml.XmlNodeView;

/** The configuration of a socket system, read from its XML node. */
public class Config {
    private final XmlNodeView xml;

    public Config(XmlNodeView xml) {
        this.xml = xml;
    }

    public XmlNodeView getXml() {
        return xml;
    }

    /** The configuration entry of a protocol factory: its child node named after the class. */
    public ProtocolKey lookup(ProtocolFactory factory) {
        String name = factory.getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        return new ProtocolKey(name, xml == null ? null : xml.getChild(name, (XmlNodeView) null));
    }
}
