package prirono.osa2.android;

import prirono.osa2.android.listeners.MediaPlayerListener;
import prirono.osa2.listeners.UrlResolvedListener;

/**
 * What the app gets with a URL: ties the playback the URL belongs to to the player's adapter.
 */
public class UrlResolvedListenerAdapter implements MediaPlayerListener {

    final StreamPlayerListenerAdapter owner;
    private final UrlResolvedListener playback;

    UrlResolvedListenerAdapter(StreamPlayerListenerAdapter owner, UrlResolvedListener playback) {
        this.owner = owner;
        this.playback = playback;
    }

    public String toString() {
        return "UrlResolvedListenerAdapter(" + playback + " of " + owner.player + ")";
    }
}
