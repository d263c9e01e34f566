/*
 * execute opens a SocketChannel, binds it only when a nonzero local port is given, and connects
 * with a timeout. It keeps the socket in a volatile field because execute writes it and onComplete
 * reads it later. onComplete takes the socket and clears the field. It then either wraps the
 * socket in a WrappedTcpChannel on the selector and passes it to request.connected, or closes it
 * and fails the request with 40102. Secure connections are refused before any socket is opened.
 */
package prirono;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/** Connects a TCP socket on a worker thread and hands the channel to its request. */
final class ConnectOperation extends BlockingOperation {
    private final TcpSocketFactory factory;
    private final SocketEndpoint dest;
    private final TcpSelector selector;
    private final boolean secure;
    private final BindAddress bind;
    private final ConnectRequest request;
    private volatile SocketChannel socket;

    ConnectOperation(TcpSocketFactory factory, SyncTSComponent component, String label, SocketEndpoint dest,
            TcpSelector selector, boolean secure, BindAddress bind, ConnectRequest request) {
        super(component, label);
        this.factory = factory;
        this.dest = dest;
        this.selector = selector;
        this.secure = secure;
        this.bind = bind;
        this.request = request;
    }

    @Override
    protected PrioritizedTask execute() {
        if (secure)
            return Failures.create(40102, "secure connections are not supported by " + factory);
        SocketChannel s = null;
        try {
            s = SocketChannel.open();
            // A null bind address or port 0 skips the bind, and the OS chooses the local endpoint.
            if (bind != null && bind.endpoint.getPort() != 0)
                s.bind(new InetSocketAddress(bind.endpoint.getInetAddress(), bind.endpoint.getPort()));
            // The timeout is 15000 ms, that is 15 seconds. A timeout throws an IOException
            // subclass and takes the failure path below.
            s.socket().connect(new InetSocketAddress(dest.getInetAddress(), dest.getPort()), 15000);
            // Set only after a successful connect, so onComplete finds null after every failure.
            socket = s;
        } catch (IOException ex) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException closeEx) {
                    Logger.logDetail(closeEx, "Closing unused socket", 20, "osf2tcp");
                }
            }
            Logger.logDetail(ex, "Cannot connect to " + dest, 15, "osf2tcp");
            return Failures.create(40102, ex.getMessage());
        }
        return Done.RESULT;
    }

    @Override
    protected void onComplete() {
        SocketChannel s = socket;
        socket = null;
        // With no socket, or when the operation is not started, nothing can use the connection:
        // any socket is closed and the request fails unless it is shut down already.
        if (!isStarted() || s == null) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ex) {
                    Logger.logDetail(ex, "Closing unused socket", 20, "osf2tcp");
                }
            }
            if (!request.isShutdown())
                request.fail(40102);
            return;
        }
        try {
            request.connected(new WrappedTcpChannel(selector, new OctoSocketChannel(s), true));
        } catch (IOException ex) {
            Logger.logDetail(ex, "Cannot use socket to " + dest, 15, "osf2tcp");
            try {
                s.close();
            } catch (IOException closeEx) {
                Logger.logDetail(closeEx, "Closing unused socket", 20, "osf2tcp");
            }
            request.fail(40102);
        }
    }
}
