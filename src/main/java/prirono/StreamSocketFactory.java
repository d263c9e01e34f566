package prirono;

/** Listens for and makes stream (TCP) connections of a socket system. */
public interface StreamSocketFactory extends SelectorSource {
    ListenResult listen(SocketSystem system, BindAddress addr);

    void connect(SocketEndpoint dest, boolean secure, BindAddress addr, ConnectRequest operation);
}
