/*
 * Clears the owning ConnectAction's connection, then asks that action's queue to advance with it.
 */
package prirono;

public class ConnectionTask implements Runnable {

    final ConnectAction owner;

    ConnectionTask(ConnectAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ConnectAction.setConnection(owner, null);
        ConnectAction.getQueue(owner).advance(owner);
    }

}
