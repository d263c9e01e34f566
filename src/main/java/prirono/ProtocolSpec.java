package prirono;

/** A derived protocol: the endpoint it is for. */
public interface ProtocolSpec {
    SocketEndpoint getEndpoint();
}
