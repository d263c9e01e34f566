package prirono.client;

import prirono.util.xml.XmlNode;

/**
 * Takes XML command nodes received from the streaming client.
 */
public interface XmlHandler {

    void handle(XmlNode node);
}
