package prirono.osa2.listeners;

/** Told of each change of a stream player status (the StreamPlayer.STATUS_ values). */
public interface StatusChangedListener {
    void statusChanged(byte oldStatus, byte newStatus);
}
