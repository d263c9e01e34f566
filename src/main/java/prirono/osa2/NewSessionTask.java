package prirono.osa2;

/** Run by StreamBase.scheduleNewSession after its delay. */
public class NewSessionTask implements Runnable {

    final StreamBase owner;

    NewSessionTask(StreamBase owner) {
        this.owner = owner;
    }

    public void run() {
        owner.makeNewSession();
    }
}
