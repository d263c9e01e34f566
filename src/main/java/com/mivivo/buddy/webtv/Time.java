package com.mivivo.buddy.webtv;

/**
 * A point in a subtitle track, in milliseconds from the start of the video.
 */
public class Time {

    public int mseconds;

    /**
     * Reads an SRT time "hh:mm:ss,mmm" (a '.' before the milliseconds is accepted too). For
     * example "01:02:03,450" gives 3723450.
     */
    public Time(String value) {
        String[] parts = value.trim().split("[:,.]");
        int h = Integer.parseInt(parts[0].trim());
        int m = Integer.parseInt(parts[1].trim());
        int s = Integer.parseInt(parts[2].trim());
        int ms = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0;
        mseconds = ms + s * 1000 + m * 60000 + h * 3600000;
    }
}
