package prirono;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;

/** The selector of TCP sockets of one component; it also opens listening sockets. */
public final class TcpSelector extends SocketSelector {
    /** Where socket operations are posted: they run on the selector's component. */
    public final Queue queue = new Queue();

    public TcpSelector(TcpSocketFactory factory, SyncTSComponent component) throws IOException {
        super(factory, component);
    }

    /** Binds a listening socket (blocking; called on a worker thread). */
    public ServerSocketHandle listen(SocketEndpoint endpoint, Object options) throws IOException {
        ServerSocketChannel server = ServerSocketChannel.open();
        try {
            server.socket().setReuseAddress(true);
            server.bind(endpoint == null ? new InetSocketAddress(0)
                    : new InetSocketAddress(endpoint.getInetAddress(), endpoint.getPort()),
                    options instanceof Integer ? ((Integer) options).intValue() : 50);
        } catch (IOException ex) {
            server.close();
            throw ex;
        }
        return new ServerSocketHandle(this, server);
    }

    @Override
    public String toString() {
        return "TCP selector of " + component;
    }

    /** Posts operations to the selector's component. */
    public final class Queue {
        public void post(Runnable operation) {
            component.scheduleMT(operation);
        }
    }
}
