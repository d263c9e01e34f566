package prirono.osa2.listeners;

/** The playback a URL belongs to; handed to the player side together with the URL. */
public interface UrlResolvedListener {
}
