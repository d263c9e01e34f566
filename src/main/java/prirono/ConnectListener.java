package prirono;

import prirono.util.OctoBuffer;

/** Receives a connection with the bytes that arrived with it. */
public interface ConnectListener {
    void accept(OctoBuffer data, ConnectRequest connectRequest);
}
