package prirono;

/** A listening socket as its user sees it: its address, readiness, the accepted connections. */
public interface ListenResult {
    BindAddress getAddress();

    boolean isReady();

    /** Receives each accepted connection. */
    void setAcceptListener(MoveListener listener);

    void stop();
}
