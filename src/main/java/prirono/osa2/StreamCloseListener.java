package prirono.osa2;

/** Forgets a stream in its system once the stream closed. */
public class StreamCloseListener implements Runnable {

    final PrironoSystem2 owner;
    private final StreamBase stream;

    StreamCloseListener(PrironoSystem2 owner, StreamBase stream) {
        this.owner = owner;
        this.stream = stream;
    }

    public void run() {
        PrironoSystem2.sessionsOf(owner).removeElement(stream);
    }
}
