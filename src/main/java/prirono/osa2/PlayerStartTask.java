package prirono.osa2;

/** Run when a pull session's player selection ends: a failure ends the session, a choice starts playback. */
public class PlayerStartTask implements Runnable {

    final PullSession owner;

    PlayerStartTask(PullSession owner) {
        this.owner = owner;
    }

    public void run() {
        PullSession.handleCompletionOf(owner, owner.playerSelection);
        if (owner.playerSelection.isSucceeded())
            PullSession.refreshPlayback(owner);
    }
}
