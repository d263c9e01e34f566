package prirono;

/**
 * Opens a TCP connection to one endpoint.
 */
public final class SocketConnector {

    private final SocketEndpoint endpoint;

    public SocketConnector(SocketEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Starts connecting at once; the socket's listeners are told on the component's loop.
     */
    public TcpSocket connect(SyncTSComponent component) {
        TcpSocket socket = new TcpSocket(component, endpoint);
        socket.startConnect();
        return socket;
    }
}
