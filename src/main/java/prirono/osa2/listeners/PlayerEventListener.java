package prirono.osa2.listeners;

/** What a stream session tells the player side: the URL to play and the outcome of seeks. */
public interface PlayerEventListener {
    void gotUrl(String url, long durationInMs, UrlResolvedListener listener);

    void resolvedNativeSeek(boolean ok, String errorMsg);

    void gotNewOnDemandStreamDuration(long durationMs);

    void resolvedOsaSeek(boolean ok, long actualStartMs, String errorMsg);

    void resolvedNoSeek(boolean ok, String errorMsg);
}
