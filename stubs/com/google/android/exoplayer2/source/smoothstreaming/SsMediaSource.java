// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). SsMediaSource. Preparing loads the SmoothStreaming
// manifest (".../Manifest" is appended unless the URI names it): IsLive="TRUE" is live, otherwise a
// seekable window of its Duration; each StreamIndex's QualityLevels become one track group.
package com.google.android.exoplayer2.source.smoothstreaming;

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
import java.util.Locale;

public final class SsMediaSource implements MediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                         DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                         AdaptiveMediaSourceEventListener eventListener) {
        String last = manifestUri.getLastPathSegment();
        this.manifestUri = last != null && last.toLowerCase(Locale.US).matches("manifest(\\(.+\\))?")
                ? manifestUri : Uri.withAppendedPath(manifestUri, "Manifest");
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public SourceInfo prepareSource(DefaultLoadControl loadControl) throws IOException {
        String xml = SourceLoader.loadManifest(manifestDataSourceFactory, manifestUri, eventHandler, eventListener);
        int start = xml.indexOf("<SmoothStreamingMedia");
        if (start < 0) {
            throw new IOException("Not a SmoothStreaming manifest: " + manifestUri);
        }
        String root = xml.substring(start, xml.indexOf('>', start) + 1);
        SourceInfo info = new SourceInfo();
        info.manifest = xml;
        if ("TRUE".equalsIgnoreCase(SourceLoader.attr(root, "IsLive"))) {
            info.windows.add(new Timeline.Window(false, true, C.TIME_UNSET));
        } else {
            String duration = SourceLoader.attr(root, "Duration");
            String timeScale = SourceLoader.attr(root, "TimeScale");
            long durationMs = C.TIME_UNSET;
            if (duration != null) {
                try {
                    long scale = timeScale != null ? Long.parseLong(timeScale) : 10000000L;
                    durationMs = Long.parseLong(duration) * 1000 / scale;
                } catch (NumberFormatException e) {
                    throw new IOException("Bad Duration/TimeScale in " + manifestUri);
                }
            }
            info.windows.add(new Timeline.Window(true, false, durationMs));
        }
        String[] streams = xml.split("<StreamIndex");
        for (int s = 1; s < streams.length; s++) {
            String stream = streams[s];
            String streamTag = stream.substring(0, Math.max(0, stream.indexOf('>')));
            String type = SourceLoader.attr(streamTag, "Type");
            String lang = SourceLoader.attr(streamTag, "Language");
            List<Format> formats = new ArrayList<Format>();
            String[] levels = stream.split("<QualityLevel");
            for (int q = 1; q < levels.length; q++) {
                String tag = levels[q].substring(0, Math.max(0, levels[q].indexOf('>')));
                formats.add(new Format(SourceLoader.attr(tag, "Index"), null, SourceLoader.attr(tag, "FourCC"),
                        SourceLoader.intAttr(tag, "Bitrate", Format.NO_VALUE),
                        SourceLoader.intAttr(tag, "MaxWidth", Format.NO_VALUE),
                        SourceLoader.intAttr(tag, "MaxHeight", Format.NO_VALUE),
                        SourceLoader.intAttr(tag, "Channels", Format.NO_VALUE), lang, null));
            }
            if (formats.isEmpty() || type == null) {
                continue;
            }
            TrackGroup group = new TrackGroup(formats.toArray(new Format[formats.size()]));
            if ("video".equalsIgnoreCase(type)) {
                info.videoGroups.add(group);
            } else if ("audio".equalsIgnoreCase(type)) {
                info.audioGroups.add(group);
            } else if ("text".equalsIgnoreCase(type)) {
                info.textGroups.add(group);
            }
        }
        return info;
    }
}
