package prirono.util.xml;

/**
 * An object that can be written as an XML node.
 */
public interface XmlSerializable {
    XmlNode toXml();
}
