package prirono.osa2.android.listeners;

/** Handed to the app together with a URL; identifies the playback the URL belongs to. */
public interface MediaPlayerListener {
}
