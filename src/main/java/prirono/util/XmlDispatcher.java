package prirono.util;

import prirono.client.XmlHandler;
import prirono.collect.util.HashMap;
import prirono.util.xml.XmlNode;

/**
 * Routes XML command nodes read from one connection to the handler registered for the channel
 * named by the node's attribute (the session id "sid").
 */
public final class XmlDispatcher {

    private final String keyAttribute;
    private final HashMap handlers = new HashMap();

    public XmlDispatcher(String keyAttribute) {
        this.keyAttribute = keyAttribute;
    }

    public void register(String key, XmlHandler handler) {
        handlers.put(key, handler);
    }

    public void unregister(String key) {
        handlers.remove(key);
    }

    /** Returns false when no handler took the node. */
    public boolean dispatch(XmlNode node) {
        XmlHandler h = (XmlHandler) handlers.get(node.getAttribute(keyAttribute, ""));
        if (h == null) return false;
        h.handle(node);
        return true;
    }
}
