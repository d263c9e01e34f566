package prirono.osa2;

/** Run when a pull session's open ends: a failure ends the session, an isopen lets playback go on. */
public class PullStartTask implements Runnable {

    final PullSession owner;

    PullStartTask(PullSession owner) {
        this.owner = owner;
    }

    public void run() {
        PullSession.handleCompletionOf(owner, owner.pullOpen);
        if (owner.pullOpen.isSucceeded()) {
            owner.ready = true;
            PullSession.sendAuthOptionsFor(owner);
            PullSession.refreshPlayback(owner);
        }
    }
}
