// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). AudioRendererEventListener (SimpleExoPlayer.setAudioDebugListener):
// like VideoRendererEventListener, for the audio renderer.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;

public interface AudioRendererEventListener {
    void onAudioEnabled();

    void onAudioInputFormatChanged(Format format);

    void onAudioDisabled();
}
