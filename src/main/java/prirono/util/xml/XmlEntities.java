package prirono.util.xml;

import prirono.collect.util.HashMap;
import prirono.collect.util.MapCollection;

/**
 * The entities every XML document knows.
 */
final class XmlEntities {
    /** Entity name to its Character. */
    static final MapCollection PREDEFINED;

    static {
        final HashMap m = new HashMap(5);
        m.put("lt", Character.valueOf('<'));
        m.put("gt", Character.valueOf('>'));
        m.put("amp", Character.valueOf('&'));
        m.put("quot", Character.valueOf('"'));
        m.put("apos", Character.valueOf('\''));
        PREDEFINED = m;
    }

    private XmlEntities() {
    }
}
