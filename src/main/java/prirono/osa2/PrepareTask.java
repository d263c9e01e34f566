/*
 * Holds the arguments of a prepareStream call so the owner's system can run it later as a
 * Runnable.
 */
package prirono.osa2;

/** Queued AsyncPrironoSystem.prepareStream. */
public class PrepareTask implements Runnable {

    final AsyncPrironoSystem owner;
    private final String host;
    private final int port;
    private final long key;
    private final String streamName;

    PrepareTask(AsyncPrironoSystem owner, String host, int port, long key, String streamName) {
        this.owner = owner;
        this.host = host;
        this.port = port;
        this.key = key;
        this.streamName = streamName;
    }

    /**
     * The arguments are passed on unchanged, on whatever thread runs the task.
     */
    public void run() {
        owner.system.prepareStream(host, port, key, streamName);
    }
}
