/*
 * Holds the on-demand positions the client reported in a timeinfo message.
 */
package prirono.osa2;

import prirono.util.AttributeParser;
import prirono.util.xml.XmlNodeView;

/** Time info of an on-demand stream: play position, downloaded position and duration (ms). */
public final class TimeInfoOnDemand extends TimeInfo {

    public final long current;
    public final long currentDownloaded;
    public final long duration;

    /**
     * The -1L given to each getLong call is the value used when the node lacks that attribute.
     */
    TimeInfoOnDemand(long wallclock, XmlNodeView vod) {
        super(wallclock);
        current = AttributeParser.getLong(vod, "current", -1L);
        currentDownloaded = AttributeParser.getLong(vod, "currentdownloaded", -1L);
        duration = AttributeParser.getLong(vod, "duration", -1L);
    }

    public String toString() {
        return "ondemand(current " + current + ", downloaded " + currentDownloaded + ", duration " + duration + ", wallclock " + wallclock + ")";
    }
}
