package prirono;

/** An instance of a protocol; a connect listener receives its connections. */
public interface ProtocolSession {
    void accept(ConnectListener listener);
}
