package prirono.osa2.listeners;

/** Told which streams (bit rates) a channel offers and which of them are active. */
public interface MultiStreamInfoListener {
    void gotBaseStreamInfo(String baseName, int streamCount);

    void gotMultiStreamInfo(String[] streamInfo, int activeStreamsBitMask);
}
