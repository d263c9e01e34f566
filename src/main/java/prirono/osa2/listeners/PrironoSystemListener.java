package prirono.osa2.listeners;

/** Told when the system has connected to the streaming client; authId is the id the client gave. */
public interface PrironoSystemListener {
    void onConnect(String authId);
}
