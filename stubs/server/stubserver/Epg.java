// Stand-in for the web TV middleware's EPG service: turns the daily programme cycles of the data file
// (stubs/server/data.json, "epg") into timed programmes, so now/next, the channel's coming programmes and
// the catch-up events are computed for the current time in the device's time zone.
package stubserver;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class Epg {

    static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

    /** One timed programme of a channel. */
    static class Slot {
        int id;
        Data.Channel channel;
        Data.Programme programme;
        long start;   // epoch ms
        long end;     // epoch ms

        int minutes() {
            return (int) ((end - start) / 60000);
        }

        int progress(long now) {
            if (now <= start) return 0;
            if (now >= end) return 100;
            return (int) ((now - start) * 100 / (end - start));
        }
    }

    private final Data data;

    Epg(Data data) {
        this.data = data;
    }

    /** Programme id: day, slot of the day and channel number packed into one int. */
    static int programmeId(long epochDay, int slot, int channelNumber) {
        return (int) (((epochDay % 10000) * 100 + slot) * 100 + channelNumber);
    }

    static ZoneId zone(int utcOffsetHours) {
        return ZoneOffset.ofHours(Math.max(-18, Math.min(18, utcOffsetHours)));
    }

    static String format(long epochMs, ZoneId zone) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new Date(epochMs));
    }

    /** The programmes of a channel on one day (00:00 to 24:00 in the zone), cycling its list. */
    List<Slot> day(Data.Channel channel, LocalDate date, ZoneId zone) {
        List<Slot> slots = new ArrayList<>();
        List<Data.Programme> cycle = data.epg.get(channel.epg);
        if (cycle == null || cycle.isEmpty()) return slots;
        long dayStart = date.atStartOfDay(zone).toInstant().toEpochMilli();
        long dayEnd = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        long epochDay = date.toEpochDay();
        int index = (int) ((epochDay + channel.channel_number) % cycle.size());
        long t = dayStart;
        int slot = 0;
        while (t < dayEnd && slot < 100) {
            Data.Programme p = cycle.get(index % cycle.size());
            Slot s = new Slot();
            s.channel = channel;
            s.programme = p;
            s.start = t;
            s.end = Math.min(dayEnd, t + Math.max(1, p.minutes) * 60000L);
            s.id = programmeId(epochDay, slot, channel.channel_number);
            slots.add(s);
            t = s.end;
            index++;
            slot++;
        }
        return slots;
    }

    /** The programme running at 'now' followed by the next ones, count in all. */
    List<Slot> fromNow(Data.Channel channel, long now, ZoneId zone, int count) {
        List<Slot> result = new ArrayList<>();
        LocalDate date = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
        for (int d = 0; d < 3 && result.size() < count; d++) {
            for (Slot s : day(channel, date.plusDays(d), zone)) {
                if (s.end > now && result.size() < count) result.add(s);
            }
        }
        return result;
    }

    /** Catch-up events of 'daysBack' days ago: the programmes of that day that have started by now. */
    List<Slot> catchup(Data.Channel channel, long now, ZoneId zone, int daysBack) {
        List<Slot> result = new ArrayList<>();
        if (!channel.hasCatchup() || daysBack < 0 || daysBack > data.catchup_days) return result;
        LocalDate date = Instant.ofEpochMilli(now).atZone(zone).toLocalDate().minusDays(daysBack);
        for (Slot s : day(channel, date, zone)) {
            if (s.start <= now) result.add(s);
        }
        return result;
    }

    /** The programme of the channel that runs at the instant t. */
    Slot at(Data.Channel channel, long t, ZoneId zone) {
        LocalDate date = Instant.ofEpochMilli(t).atZone(zone).toLocalDate();
        for (Slot s : day(channel, date, zone)) {
            if (s.start <= t && t < s.end) return s;
        }
        return null;
    }

    /** Finds a programme by its id (see programmeId). */
    Slot byId(int id, ZoneId zone) {
        int channelNumber = id % 100;
        int slot = (id / 100) % 100;
        long dayPart = id / 10000;
        Data.Channel channel = null;
        for (Data.Channel c : data.channels) {
            if (c.channel_number == channelNumber) channel = c;
        }
        if (channel == null) return null;
        long today = LocalDate.now(zone).toEpochDay();
        // the id keeps the epoch day modulo 10000: take the day nearest to today
        long epochDay = today - ((today % 10000) - dayPart);
        List<Slot> slots = day(channel, LocalDate.ofEpochDay(epochDay), zone);
        return slot < slots.size() ? slots.get(slot) : null;
    }
}
