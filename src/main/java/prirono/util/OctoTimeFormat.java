package prirono.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formats an octo time (milliseconds since the epoch) as UTC text. */
public final class OctoTimeFormat {
    private OctoTimeFormat() {
    }

    public static String format(long octoTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(octoTime));
    }
}
