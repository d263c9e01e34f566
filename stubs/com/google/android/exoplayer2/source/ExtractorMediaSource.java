// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). ExtractorMediaSource: a progressive stream (a file or an
// endless live stream over HTTP). Preparing reads its first bytes; it is one window, seekable when
// the server gave its length, of unknown duration (nothing is decoded).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public SourceInfo prepareSource(DefaultLoadControl loadControl) throws IOException {
        long length;
        try {
            length = SourceLoader.loadStart(dataSourceFactory, uri, loadControl);
        } catch (final IOException e) {
            SourceLoader.post(eventHandler, eventListener == null ? null : new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(e);
                }
            });
            throw e;
        }
        SourceInfo info = new SourceInfo();
        info.windows.add(new Timeline.Window(length > 0, false, C.TIME_UNSET));
        return info;
    }
}
