package prirono.client;

import prirono.collect.util.CircularArrayList;
import prirono.collect.util.HashMap;
import prirono.collect.util.IIterator;
import prirono.util.AttributeParser;
import prirono.util.PrironoException;
import prirono.util.xml.XmlNodeView;

/**
 * Status entries (probe name, user text, level 0-4, debug text) and key/value data gathered by
 * probes. A status reply from the client carries them as a "statuses" child holding "status"
 * nodes with key, level, text and debug attributes.
 */
public final class ProbeReport {

    /** One status entry. */
    public static final class Status {
        public final String name;
        public final String text;
        public final int level;
        public final String debug;

        Status(String name, String text, int level, String debug) {
            this.name = name;
            this.text = text;
            this.level = level;
            this.debug = debug;
        }

        public String toString() {
            return name + ": " + level + " " + text + (debug == null ? "" : " (" + debug + ")");
        }
    }

    private final CircularArrayList statuses = new CircularArrayList();
    private final HashMap data = new HashMap();

    /** Reads the statuses of a status reply; see isValid. */
    public ProbeReport(XmlNodeView reply) throws PrironoException {
        XmlNodeView list = reply.getOptionalChild("statuses", null);
        if (list == null) throw new PrironoException("Probe reply has no statuses: " + reply.toXmlString());
        IIterator it = list.childIterator();
        while (it.hasNext()) {
            XmlNodeView s = (XmlNodeView) it.next();
            if (!"status".equals(s.getName())) continue;
            addStatus(s.getRequiredAttribute("key"), s.getAttribute("text", (String) null),
                AttributeParser.parseIntStrict(s.getRequiredAttribute("level")), s.getAttribute("debug", (String) null));
        }
    }

    public static boolean isValid(XmlNodeView reply) {
        return reply.hasChild("statuses");
    }

    public void add(ProbeReport other) {
        statuses.addAll(other.statuses);
        data.putAll(other.data);
    }

    public void addStatus(String name, String text, int level, String debug) {
        statuses.add(new Status(name, text, level, debug));
    }

    public void put(String key, String value) {
        data.put(key, value);
    }
}
