package prirono.osa2;

import prirono.client.XmlHandler;

/** Run when an XML receiver of a session ends: takes it off the session again. */
public class ReceiverStartTask implements Runnable {

    final XmlSession owner;
    private final boolean exclusive;
    private final XmlHandler handler;

    ReceiverStartTask(XmlSession owner, boolean exclusive, XmlHandler handler) {
        this.owner = owner;
        this.exclusive = exclusive;
        this.handler = handler;
    }

    public void run() {
        if (exclusive) {
            if (XmlSession.getReceiver(owner) == handler) XmlSession.setReceiver(owner, null);
        } else {
            XmlSession.getListeners(owner).removeElement(handler);
        }
    }
}
