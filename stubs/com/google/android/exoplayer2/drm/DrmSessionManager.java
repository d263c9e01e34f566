// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). DrmSessionManager. The stand-in player decodes nothing,
// encrypted or not, so a session manager handed to it is kept but never asked for a session.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
