// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). loading helpers shared by the media sources.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SourceLoader {

    private static final int MAX_MANIFEST_BYTES = 4 * 1024 * 1024;

    private SourceLoader() {
    }

    /** Loads a whole manifest as text, telling the listener (if any) on its handler. */
    public static String loadManifest(DataSource.Factory factory, Uri uri, Handler handler,
                                      final AdaptiveMediaSourceEventListener listener) throws IOException {
        final DataSpec spec = new DataSpec(uri);
        final long start = SystemClock.elapsedRealtime();
        post(handler, listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onLoadStarted(spec, start);
            }
        });
        DataSource source = factory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            source.open(spec);
            byte[] buf = new byte[8192];
            int n;
            while ((n = source.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, n);
                if (out.size() > MAX_MANIFEST_BYTES) {
                    throw new IOException("Manifest too large: " + uri);
                }
            }
        } catch (final IOException e) {
            final long bytes = out.size();
            post(handler, listener == null ? null : new Runnable() {
                @Override
                public void run() {
                    long now = SystemClock.elapsedRealtime();
                    listener.onLoadError(spec, now, now - start, bytes, e);
                }
            });
            throw e;
        } finally {
            source.close();
        }
        final long bytes = out.size();
        post(handler, listener == null ? null : new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.elapsedRealtime();
                listener.onLoadCompleted(spec, now, now - start, bytes);
            }
        });
        return out.toString("UTF-8");
    }

    /**
     * Reads a progressive stream from its start until the load control lets playback start.
     * Returns the stream's length as the server gave it, or -1.
     */
    public static long loadStart(DataSource.Factory factory, Uri uri, DefaultLoadControl loadControl)
            throws IOException {
        DataSource source = factory.createDataSource();
        try {
            long length = source.open(new DataSpec(uri));
            byte[] buf = new byte[8192];
            long total = 0;
            boolean end = false;
            while (!loadControl.shouldStartPlayback(total, end)) {
                int n = source.read(buf, 0, buf.length);
                if (n == -1) {
                    end = true;
                } else {
                    total += n;
                }
            }
            return length;
        } finally {
            source.close();
        }
    }

    static void post(Handler handler, Runnable r) {
        if (handler != null && r != null) {
            handler.post(r);
        }
    }

    /** The value of attribute name="..." (or name=...) in text, or null. */
    public static String attr(String text, String name) {
        Matcher m = Pattern.compile("(?:^|[\\s,:])" + Pattern.quote(name) + "=(\"([^\"]*)\"|([^,\\s>/]*))")
                .matcher(text);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    public static int intAttr(String text, String name, int defaultValue) {
        String v = attr(text, name);
        if (v == null) {
            return defaultValue;
        }
        try {
            return (int) Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * What DashMediaSource and SsMediaSource share: preparing loads the manifest and finds its root element;
     * the source is live or a seekable window of the duration the root gives; each group element's items
     * become one track group (video, audio or text by the group's kind).
     */
    public abstract static class ManifestMediaSource implements MediaSource {

        protected final Uri manifestUri;
        private final DataSource.Factory manifestDataSourceFactory;
        private final Handler eventHandler;
        private final AdaptiveMediaSourceEventListener eventListener;
        private final String name, rootElement, groupElement, itemElement;

        protected ManifestMediaSource(String name, String rootElement, String groupElement, String itemElement,
                                      Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                                      Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
            this.name = name;
            this.rootElement = rootElement;
            this.groupElement = groupElement;
            this.itemElement = itemElement;
            this.manifestUri = manifestUri;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
            this.eventHandler = eventHandler;
            this.eventListener = eventListener;
        }

        protected abstract boolean isLive(String rootTag);

        /** Of a source that is not live, or C.TIME_UNSET. */
        protected abstract long durationMs(String rootTag) throws IOException;

        protected abstract Format format(String itemTag, String groupTag);

        /** "video...", "audio...", "text..." or "application/ttml...", or null. */
        protected abstract String kind(String groupTag, Format first);

        @Override
        public SourceInfo prepareSource(DefaultLoadControl loadControl) throws IOException {
            String xml = SourceLoader.loadManifest(manifestDataSourceFactory, manifestUri, eventHandler, eventListener);
            int start = xml.indexOf("<" + rootElement);
            if (start < 0) {
                throw new IOException("Not a " + name + " manifest: " + manifestUri);
            }
            String root = xml.substring(start, xml.indexOf('>', start) + 1);
            SourceInfo info = new SourceInfo();
            info.manifest = xml;
            if (isLive(root)) {
                info.windows.add(new Timeline.Window(false, true, C.TIME_UNSET));
            } else {
                info.windows.add(new Timeline.Window(true, false, durationMs(root)));
            }
            // Elements are found by splitting the manifest text at each opening tag name, not by
            // an XML parser as in the library's DASH and SmoothStreaming parsers; a group's items
            // are the item tags that follow it, up to the next group tag.
            String[] groups = xml.split("<" + groupElement);
            for (int g = 1; g < groups.length; g++) {
                String groupTag = tag(groups[g]);
                List<Format> formats = new ArrayList<Format>();
                String[] items = groups[g].split("<" + itemElement);
                for (int i = 1; i < items.length; i++) {
                    formats.add(format(tag(items[i]), groupTag));
                }
                String kind = formats.isEmpty() ? null : kind(groupTag, formats.get(0));
                if (kind == null) {
                    continue;
                }
                TrackGroup group = new TrackGroup(formats.toArray(new Format[formats.size()]));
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

        private static String tag(String element) {
            return element.substring(0, Math.max(0, element.indexOf('>')));
        }
    }
}
