// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). DashMediaSource. Preparing loads the MPD: type="dynamic" is
// live, otherwise a seekable window of mediaPresentationDuration; each AdaptationSet's
// Representations become one track group (video, audio or text by its mime/content type).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SourceLoader;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource implements MediaSource {

    private static final Pattern DURATION =
            Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?");

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public SourceInfo prepareSource(DefaultLoadControl loadControl) throws IOException {
        String mpd = SourceLoader.loadManifest(manifestDataSourceFactory, manifestUri, eventHandler, eventListener);
        int mpdStart = mpd.indexOf("<MPD");
        if (mpdStart < 0) {
            throw new IOException("Not a DASH manifest: " + manifestUri);
        }
        String mpdTag = mpd.substring(mpdStart, mpd.indexOf('>', mpdStart) + 1);
        SourceInfo info = new SourceInfo();
        info.manifest = mpd;
        if ("dynamic".equals(SourceLoader.attr(mpdTag, "type"))) {
            info.windows.add(new Timeline.Window(false, true, C.TIME_UNSET));
        } else {
            info.windows.add(new Timeline.Window(true, false,
                    parseDurationMs(SourceLoader.attr(mpdTag, "mediaPresentationDuration"))));
        }
        String[] sets = mpd.split("<AdaptationSet");
        for (int s = 1; s < sets.length; s++) {
            String set = sets[s];
            String setTag = set.substring(0, Math.max(0, set.indexOf('>')));
            String setMime = SourceLoader.attr(setTag, "mimeType");
            String contentType = SourceLoader.attr(setTag, "contentType");
            String lang = SourceLoader.attr(setTag, "lang");
            List<Format> formats = new ArrayList<Format>();
            String[] reps = set.split("<Representation");
            for (int r = 1; r < reps.length; r++) {
                String repTag = reps[r].substring(0, Math.max(0, reps[r].indexOf('>')));
                String mime = SourceLoader.attr(repTag, "mimeType");
                formats.add(new Format(SourceLoader.attr(repTag, "id"), mime != null ? mime : setMime,
                        SourceLoader.attr(repTag, "codecs"),
                        SourceLoader.intAttr(repTag, "bandwidth", Format.NO_VALUE),
                        SourceLoader.intAttr(repTag, "width", Format.NO_VALUE),
                        SourceLoader.intAttr(repTag, "height", Format.NO_VALUE), Format.NO_VALUE, lang, null));
            }
            if (formats.isEmpty()) {
                continue;
            }
            String kind = contentType != null ? contentType
                    : setMime != null ? setMime : formats.get(0).sampleMimeType;
            TrackGroup group = new TrackGroup(formats.toArray(new Format[formats.size()]));
            if (kind == null) {
                continue;
            }
            if (kind.startsWith("video")) {
                info.videoGroups.add(group);
            } else if (kind.startsWith("audio")) {
                info.audioGroups.add(group);
            } else if (kind.startsWith("text") || kind.startsWith("application/ttml")) {
                info.textGroups.add(group);
            }
        }
        return info;
    }

    private static long parseDurationMs(String value) throws IOException {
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
}
