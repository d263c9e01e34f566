package prirono.osa2;

import prirono.osa2.android.StreamPlayer;

/** Marks the user's stream player or pusher closed when its stream closes. */
public class StreamShutdownListener implements Runnable {

    final StreamBase owner;

    StreamShutdownListener(StreamBase owner) {
        this.owner = owner;
    }

    public void run() {
        owner.flushProgress();
        StreamBase.streamSuperOf(owner).setStatus(StreamPlayer.STATUS_CLOSED);
    }
}
