/*
 * When run, counts one pending connection on the listener's server socket, removes itself as
 * accept handler, and hands the accept to a newly started AcceptThread.
 */
package prirono;

public class AcceptTask implements Runnable {

    final BlockingListener owner;
    private final ListenHandle context;
    final String label;

    AcceptTask(BlockingListener owner, ListenHandle context) {
        this.owner = owner;
        this.context = context;
        label = "Accept " + owner.server.getLocalEndpoint();
    }

    @Override
    public void run() {
        owner.server.addPending(1);
        owner.server.removeAcceptHandler(this);
        new AcceptThread(context, owner.server, this, label).start();
    }
}
