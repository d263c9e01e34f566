// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). VideoRendererEventListener (SimpleExoPlayer.setVideoDebugListener):
// the stand-in's video renderer is enabled when playback is prepared, takes the selected video
// format (when the manifest names one) and is disabled on release.
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.Format;

public interface VideoRendererEventListener {
    void onVideoEnabled();

    void onVideoInputFormatChanged(Format format);

    void onVideoDisabled();
}
