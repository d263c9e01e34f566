// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). HlsMediaSource. Preparing loads the playlist; a master
// playlist's variants become the video tracks and its audio/subtitle renditions audio/text tracks,
// and the first variant's media playlist is loaded too. A media playlist with #EXT-X-ENDLIST is a
// seekable window lasting the sum of its segments; without it the stream is live.
package com.google.android.exoplayer2.source.hls;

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

public final class HlsMediaSource implements MediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public SourceInfo prepareSource(DefaultLoadControl loadControl) throws IOException {
        String playlist = load(manifestUri);
        SourceInfo info = new SourceInfo();
        info.manifest = playlist;
        String mediaPlaylist = playlist;
        if (playlist.contains("#EXT-X-STREAM-INF")) {
            List<Format> variants = new ArrayList<Format>();
            String[] lines = playlist.split("\\r?\\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    String url = null;
                    for (int j = i + 1; j < lines.length && url == null; j++) {
                        String next = lines[j].trim();
                        if (!next.isEmpty() && !next.startsWith("#")) {
                            url = resolve(manifestUri, next);
                        }
                    }
                    String codecs = SourceLoader.attr(line, "CODECS");
                    int width = Format.NO_VALUE;
                    int height = Format.NO_VALUE;
                    String resolution = SourceLoader.attr(line, "RESOLUTION");
                    if (resolution != null && resolution.contains("x")) {
                        try {
                            width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                            height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
                        } catch (NumberFormatException e) {
                            width = Format.NO_VALUE;
                            height = Format.NO_VALUE;
                        }
                    }
                    variants.add(new Format(String.valueOf(variants.size()), videoMimeType(codecs), codecs,
                            SourceLoader.intAttr(line, "BANDWIDTH", Format.NO_VALUE), width, height,
                            Format.NO_VALUE, null, url));
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    String type = SourceLoader.attr(line, "TYPE");
                    String uri = SourceLoader.attr(line, "URI");
                    Format f = new Format(SourceLoader.attr(line, "NAME"),
                            "SUBTITLES".equals(type) ? "text/vtt" : null, null, Format.NO_VALUE,
                            Format.NO_VALUE, Format.NO_VALUE,
                            SourceLoader.intAttr(line, "CHANNELS", Format.NO_VALUE),
                            SourceLoader.attr(line, "LANGUAGE"), uri == null ? null : resolve(manifestUri, uri));
                    if ("AUDIO".equals(type)) {
                        info.audioGroups.add(new TrackGroup(f));
                    } else if ("SUBTITLES".equals(type)) {
                        info.textGroups.add(new TrackGroup(f));
                    }
                }
            }
            if (variants.isEmpty() || variants.get(0).url == null) {
                throw new IOException("Master playlist without variants: " + manifestUri);
            }
            info.videoGroups.add(new TrackGroup(variants.toArray(new Format[variants.size()])));
            mediaPlaylist = load(Uri.parse(variants.get(0).url));
        }
        if (mediaPlaylist.contains("#EXT-X-ENDLIST")) {
            long durationMs = 0;
            for (String line : mediaPlaylist.split("\\r?\\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String v = line.substring("#EXTINF:".length());
                    int comma = v.indexOf(',');
                    try {
                        durationMs += (long) (Double.parseDouble(comma >= 0 ? v.substring(0, comma) : v) * 1000);
                    } catch (NumberFormatException e) {
                        throw new IOException("Bad #EXTINF in " + manifestUri + ": " + line);
                    }
                }
            }
            info.windows.add(new Timeline.Window(true, false, durationMs));
        } else {
            info.windows.add(new Timeline.Window(false, true, C.TIME_UNSET));
        }
        // Only the playlists are loaded; no segment is fetched or decoded, where the library goes
        // on to load the media segments.
        return info;
    }

    private String load(Uri uri) throws IOException {
        String text = SourceLoader.loadManifest(dataSourceFactory, uri, eventHandler, eventListener);
        if (!text.trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header: " + uri);
        }
        return text;
    }

    private static String resolve(Uri base, String ref) {
        return java.net.URI.create(base.toString()).resolve(ref.replace(" ", "%20")).toString();
    }

    private static String videoMimeType(String codecs) {
        if (codecs == null) {
            return null;
        }
        if (codecs.contains("avc")) {
            return "video/avc";
        }
        if (codecs.contains("hvc") || codecs.contains("hev")) {
            return "video/hevc";
        }
        return null;
    }
}
