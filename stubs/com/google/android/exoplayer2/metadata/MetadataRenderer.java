// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). MetadataRenderer, here only for its Output interface
// (SimpleExoPlayer.setMetadataOutput). The stand-in decodes no metadata, so no output is delivered.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    public interface Output {
    }

    private MetadataRenderer() {
    }
}
