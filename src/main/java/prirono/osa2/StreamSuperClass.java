package prirono.osa2;

import prirono.osa2.android.StreamPlayer;
import prirono.osa2.listeners.StatusChangedListener;

/**
 * What the user's stream players and pushers share: the status (StreamPlayer.STATUS_ values,
 * 5 = closed and final), its listener, and a close that runs on the system's loop.
 */
public abstract class StreamSuperClass {

    protected final AsyncPrironoSystem manager;
    private volatile byte status = StreamPlayer.STATUS_UNINITIALIZED;
    private volatile StatusChangedListener statusChangedListener;

    protected StreamSuperClass(AsyncPrironoSystem manager) {
        this.manager = manager;
    }

    abstract StreamBase getStream();

    void setStatus(byte newStatus) {
        byte old = status;
        if (old == newStatus || old == StreamPlayer.STATUS_CLOSED) return;
        status = newStatus;
        StatusChangedListener l = statusChangedListener;
        if (l != null) l.statusChanged(old, newStatus);
    }

    public byte getStatus() {
        return status;
    }

    public void setStatusChangedListener(StatusChangedListener listener) {
        this.statusChangedListener = listener;
    }

    /** Closes the stream on the loop; onClose (may be null) runs once it is closed. */
    public void close(Runnable onClose) {
        manager.system.scheduler.invokeLater(new StreamCloseTask(this, onClose));
    }
}
