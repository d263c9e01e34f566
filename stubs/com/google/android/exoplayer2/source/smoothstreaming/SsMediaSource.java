// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). SsMediaSource. Preparing loads the SmoothStreaming
// manifest (".../Manifest" is appended unless the URI names it): IsLive="TRUE" is live, otherwise a
// seekable window of its Duration; each StreamIndex's QualityLevels become one track group.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.SourceLoader.ManifestMediaSource;
import com.google.android.exoplayer2.source.SourceLoader;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.Locale;

public final class SsMediaSource extends ManifestMediaSource {

    /**
     * chunkSourceFactory is ignored because no media chunk is loaded; the library builds its chunk
     * sources from it.
     */
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                         DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                         AdaptiveMediaSourceEventListener eventListener) {
        super("SmoothStreaming", "SmoothStreamingMedia", "StreamIndex", "QualityLevel",
                manifestUri.getLastPathSegment() != null
                        && manifestUri.getLastPathSegment().toLowerCase(Locale.US).matches("manifest(\\(.+\\))?")
                        ? manifestUri : Uri.withAppendedPath(manifestUri, "Manifest"),
                manifestDataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected boolean isLive(String root) {
        return "TRUE".equalsIgnoreCase(SourceLoader.attr(root, "IsLive"));
    }

    @Override
    protected long durationMs(String root) throws IOException {
        String duration = SourceLoader.attr(root, "Duration");
        String timeScale = SourceLoader.attr(root, "TimeScale");
        if (duration == null) {
            return C.TIME_UNSET;
        }
        try {
            long scale = timeScale != null ? Long.parseLong(timeScale) : 10000000L;
            return Long.parseLong(duration) * 1000 / scale;
        } catch (NumberFormatException e) {
            throw new IOException("Bad Duration/TimeScale in " + manifestUri);
        }
    }

    @Override
    protected Format format(String tag, String streamTag) {
        // The sample MIME type is always null here, where the library derives it from FourCC (H264
        // gives video/avc, for example).
        return new Format(SourceLoader.attr(tag, "Index"), null, SourceLoader.attr(tag, "FourCC"),
                SourceLoader.intAttr(tag, "Bitrate", Format.NO_VALUE),
                SourceLoader.intAttr(tag, "MaxWidth", Format.NO_VALUE),
                SourceLoader.intAttr(tag, "MaxHeight", Format.NO_VALUE),
                SourceLoader.intAttr(tag, "Channels", Format.NO_VALUE), SourceLoader.attr(streamTag, "Language"), null);
    }

    @Override
    protected String kind(String streamTag, Format first) {
        String type = SourceLoader.attr(streamTag, "Type");
        return type == null ? null : type.toLowerCase(Locale.US);
    }
}
