/*
 * Callbacks a stream player's listener receives: the URL with its MediaPlayerListener, seek
 * outcomes and a changed on-demand duration.
 */
package prirono.osa2.android.listeners;

public interface StreamPlayerListener {
    void resolvedOsaSeek(boolean ok, long actualStartMs, String errorMsg);

    void resolvedNativeSeek(boolean ok, String errorMsg);

    void resolvedNoSeek(boolean ok, String errorMsg);

    void gotUrl(String url, long durationInMs, MediaPlayerListener mediaPlayerListener);

    void gotNewOnDemandStreamDuration(long durationMs);
}
