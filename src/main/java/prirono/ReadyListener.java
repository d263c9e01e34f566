package prirono;

/** Told when a channel is ready to take or give bytes again. */
public interface ReadyListener {
    void onReady();
}
