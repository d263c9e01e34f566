// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). RendererCapabilities: the support levels that
// MappingTrackSelector.MappedTrackInfo reports. The stand-in decodes nothing, so it accepts every format.
package com.google.android.exoplayer2;

public final class RendererCapabilities {

    public static final int FORMAT_HANDLED = 4;
    public static final int ADAPTIVE_SEAMLESS = 16;
    public static final int ADAPTIVE_NOT_SUPPORTED = 0;

    private RendererCapabilities() {
    }
}
