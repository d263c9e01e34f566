// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). DefaultLoadControl: decides when enough of the source has
// been loaded to leave STATE_BUFFERING.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {

    /** Bytes of a progressive stream read before playback may start. */
    private static final int BUFFER_FOR_PLAYBACK_BYTES = 64 * 1024;

    public DefaultLoadControl() {
    }

    public boolean shouldStartPlayback(long bufferedBytes, boolean endOfSource) {
        return endOfSource || bufferedBytes >= BUFFER_FOR_PLAYBACK_BYTES;
    }
}
