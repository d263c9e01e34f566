package prirono.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A number of milliseconds split into days, hours, minutes, seconds and milliseconds, formatted by
 * a pattern: D days, H hours, m minutes, s seconds, S milliseconds, a repeated letter pads with
 * zeros to that width, and text in single quotes is copied. A pattern with y is a date pattern and
 * formats the value as a UTC time.
 */
public final class TimeValue {
    public final long value;
    public final long days;
    public final int hours, minutes, seconds, millis;

    public TimeValue(long millis) {
        this.value = millis;
        this.days = millis / 86400000L;
        this.hours = (int) (millis / 3600000L % 24);
        this.minutes = (int) (millis / 60000L % 60);
        this.seconds = (int) (millis / 1000L % 60);
        this.millis = (int) (millis % 1000);
    }

    public TextAppender formatTo(TextAppender out, String pattern) {
        if (pattern.indexOf('y') >= 0) {
            final SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return out.appendNullable(f.format(new Date(value)));
        }
        int i = 0;
        while (i < pattern.length()) {
            final char c = pattern.charAt(i);
            if (c == '\'') {
                final int end = pattern.indexOf('\'', i + 1);
                final int stop = end < 0 ? pattern.length() : end;
                out.appendNullable(pattern.substring(i + 1, stop));
                i = stop + 1;
                continue;
            }
            int n = 1;
            while (i + n < pattern.length() && pattern.charAt(i + n) == c) n++;
            final long field;
            switch (c) {
            case 'D': field = days; break;
            case 'H': field = hours; break;
            case 'm': field = minutes; break;
            case 's': field = seconds; break;
            case 'S': field = millis; break;
            default: field = -1;
            }
            if (field < 0) {
                out.appendRepeated(c, n);
            } else {
                final String digits = Long.toString(field);
                out.appendRepeated('0', n - digits.length());
                out.appendNullable(digits);
            }
            i += n;
        }
        return out;
    }
}
