package prirono.osa2;

import prirono.util.xml.XmlNode;

/** Sends a pull session's open message (possibly on a pool thread). */
public class PullOpenTask implements Runnable {

    final PullOpenHandler owner;
    private final XmlNode message;

    PullOpenTask(PullOpenHandler owner, XmlNode message) {
        this.owner = owner;
        this.message = message;
    }

    public void run() {
        PullOpenHandler.getOwner(owner).sendToSua(message);
    }
}
