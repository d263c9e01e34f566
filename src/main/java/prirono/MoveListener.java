package prirono;

import prirono.util.OctoBuffer;

/** Takes over a channel moved to another component, with the bytes that came with it. */
public interface MoveListener {
    void onMoved(OctoBuffer buffer, DuplexChannel channel);
}
