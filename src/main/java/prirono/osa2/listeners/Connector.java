package prirono.osa2.listeners;

/** Handed to a PrironoLauncher; the launcher tells it where the streaming client listens. */
public interface Connector {
    void connect(String host, int port);
}
