package prirono.osa2.listeners;

/** Starts (or finds) the streaming client and hands its address to the given connector. */
public interface PrironoLauncher {
    void launchPrironoClient(Connector c);
}
