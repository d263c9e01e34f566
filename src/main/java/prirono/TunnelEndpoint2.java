package prirono;

import java.nio.channels.ServerSocketChannel;

/**
 * A local listening address of an HTTP tunnel and the URL its connections are carried to.
 */
public final class TunnelEndpoint2 {

    private final SocketEndpoint address;
    private final UrlLocator target;
    private final ServerSocketChannel channel;

    TunnelEndpoint2(SocketEndpoint address, UrlLocator target, ServerSocketChannel channel) {
        this.address = address;
        this.target = target;
        this.channel = channel;
    }

    public SocketEndpoint getAddress() {
        return address;
    }

    public UrlLocator getTarget() {
        return target;
    }

    /** The bound channel that accepts the tunnel's local connections. */
    public ServerSocketChannel getChannel() {
        return channel;
    }

    public String toString() {
        return address + " -> " + target;
    }
}
