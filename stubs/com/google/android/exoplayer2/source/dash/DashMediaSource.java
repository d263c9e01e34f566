// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). DashMediaSource. Preparing loads the MPD: type="dynamic" is
// live, otherwise a seekable window of mediaPresentationDuration; each AdaptationSet's
// Representations become one track group (video, audio or text by its mime/content type).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.SourceLoader.ManifestMediaSource;
import com.google.android.exoplayer2.source.SourceLoader;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource extends ManifestMediaSource {

    /**
     * Years and months are not matched, so a value such as P1Y2M fails here with an IOException,
     * where the library's duration parser also accepts years and months.
     */
    private static final Pattern DURATION =
            Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?");

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           AdaptiveMediaSourceEventListener eventListener) {
        super("DASH", "MPD", "AdaptationSet", "Representation", manifestUri, manifestDataSourceFactory,
                eventHandler, eventListener);
    }

    @Override
    protected boolean isLive(String mpdTag) {
        return "dynamic".equals(SourceLoader.attr(mpdTag, "type"));
    }

    @Override
    protected long durationMs(String mpdTag) throws IOException {
        String value = SourceLoader.attr(mpdTag, "mediaPresentationDuration");
        if (value == null) {
            return C.TIME_UNSET;
        }
        Matcher m = DURATION.matcher(value.trim());
        if (!m.matches()) {
            throw new IOException("Bad mediaPresentationDuration: " + value);
        }
        double seconds = (m.group(1) != null ? Long.parseLong(m.group(1)) * 86400 : 0)
                + (m.group(2) != null ? Long.parseLong(m.group(2)) * 3600 : 0)
                + (m.group(3) != null ? Long.parseLong(m.group(3)) * 60 : 0)
                + (m.group(4) != null ? Double.parseDouble(m.group(4)) : 0);
        return (long) (seconds * 1000);
    }

    /**
     * Only mimeType and lang are taken from the AdaptationSet, and the channel count stays
     * NO_VALUE; the library also falls back to the set's codecs, width and height, and reads
     * AudioChannelConfiguration.
     */
    @Override
    protected Format format(String repTag, String setTag) {
        String mime = SourceLoader.attr(repTag, "mimeType");
        return new Format(SourceLoader.attr(repTag, "id"), mime != null ? mime : SourceLoader.attr(setTag, "mimeType"),
                SourceLoader.attr(repTag, "codecs"),
                SourceLoader.intAttr(repTag, "bandwidth", Format.NO_VALUE),
                SourceLoader.intAttr(repTag, "width", Format.NO_VALUE),
                SourceLoader.intAttr(repTag, "height", Format.NO_VALUE), Format.NO_VALUE,
                SourceLoader.attr(setTag, "lang"), null);
    }

    @Override
    protected String kind(String setTag, Format first) {
        String contentType = SourceLoader.attr(setTag, "contentType");
        String setMime = SourceLoader.attr(setTag, "mimeType");
        return contentType != null ? contentType : setMime != null ? setMime : first.sampleMimeType;
    }
}
