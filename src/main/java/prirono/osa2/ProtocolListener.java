package prirono.osa2;

import prirono.util.xml.XmlNode;

/** Run when an XML session ends: tells the client to close the session's channel. */
public class ProtocolListener implements Runnable {

    final XmlSession owner;

    ProtocolListener(XmlSession owner) {
        this.owner = owner;
    }

    public void run() {
        owner.sendToSua(new XmlNode("e").setAttribute("cmd", "close"));
    }
}
