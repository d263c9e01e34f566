// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). Format: what a source's manifest says about one track
// (an HLS variant or rendition). NO_VALUE marks what the manifest does not say.
package com.google.android.exoplayer2;

public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int channelCount;
    public final String language;
    /** The URL this track loads from, or null when it is carried in its parent stream. */
    public final String url;

    public Format(String id, String sampleMimeType, String codecs, int bitrate, int width, int height,
                  int channelCount, String language, String url) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.language = language;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + codecs + ", bitrate=" + bitrate + ", " + width + "x"
                + height + ", channels=" + channelCount + ", " + language + ")";
    }
}
