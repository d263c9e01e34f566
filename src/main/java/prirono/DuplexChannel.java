package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/** A two-way byte channel (a TCP connection). */
public interface DuplexChannel extends OctoChannel, Details {
    int readLimited(ByteSource source, int size);

    int readBytesDefault(OctoBuffer into);

    /** Moves at most limit received bytes into the buffer; -1 at the end of the stream. */
    int readBytes(OctoBuffer into, int limit);

    void setWritableListener(WritableListener listener);

    ProtocolFactory getLocalAddress();

    ProtocolFactory getRemoteAddress();

    boolean moveTo(SyncTSComponent component, OctoBuffer buffer, MoveListener listener);

    int getMtu();
}
