package prirono.osa2;

import prirono.util.xml.XmlNode;

/** Sends a push session's open message (possibly on a pool thread). */
public class PushOpenTask implements Runnable {

    final PushOpenHandler owner;
    private final XmlNode message;

    PushOpenTask(PushOpenHandler owner, XmlNode message) {
        this.owner = owner;
        this.message = message;
    }

    public void run() {
        PushOpenHandler.getSession(owner).sendToSua(message);
    }
}
