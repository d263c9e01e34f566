package prirono;

/** The local endpoint to bind or listen on, with socket options (a backlog Integer, or null). */
public final class BindAddress {
    public final SocketEndpoint endpoint;
    public final Object options;

    public BindAddress(SocketEndpoint endpoint) {
        this(endpoint, null);
    }

    public BindAddress(SocketEndpoint endpoint, Object options) {
        this.endpoint = endpoint == null ? SocketEndpoint.ZERO_ENDPOINT : endpoint;
        this.options = options;
    }

    @Override
    public String toString() {
        return endpoint.toString();
    }
}
