package prirono.osa2;

import prirono.util.AttributeParser;
import prirono.util.xml.XmlNode;

/** Time info of a live stream: the current play position, the newest frame and the live edge (ms). */
public final class TimeInfoLive extends TimeInfo {

    public final long current;
    public final long lastFrame;
    public final long maxLive;

    TimeInfoLive(long wallclock, XmlNode node) {
        super(wallclock);
        current = AttributeParser.getLong(node, "current", -1L);
        lastFrame = AttributeParser.getLong(node, "lastframe", -1L);
        maxLive = AttributeParser.getLong(node, "maxlive", -1L);
    }

    public String toString() {
        return "live(current " + current + ", lastframe " + lastFrame + ", maxlive " + maxLive + ", wallclock " + wallclock + ")";
    }
}
