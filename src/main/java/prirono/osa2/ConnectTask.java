package prirono.osa2;

/**
 * Runs a launcher's connect request on the loop; only the first request of an adapter connects.
 */
public class ConnectTask implements Runnable {

    final ConnectorAdapter owner;
    private final String host;
    private final int port;

    ConnectTask(ConnectorAdapter owner, String host, int port) {
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    public void run() {
        if (ConnectorAdapter.isConnected(owner)) {
            PrironoSystem2.log("Launcher asked to connect again to " + host + ":" + port + "; ignored.", 15, "cman");
            return;
        }
        ConnectorAdapter.setConnected(owner, true);
        ConnectorAdapter.getOwner(owner).connectTo(host, port);
    }
}
