// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). AdaptiveMediaSourceEventListener: manifest loads of the
// DASH, HLS and SmoothStreaming sources, told on the handler given to the source.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface AdaptiveMediaSourceEventListener {
    void onLoadStarted(DataSpec dataSpec, long elapsedRealtimeMs);

    void onLoadCompleted(DataSpec dataSpec, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded);

    void onLoadError(DataSpec dataSpec, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded,
                     IOException error);
}
