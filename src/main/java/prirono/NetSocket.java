package prirono;

import prirono.util.OctoBuffer;
import prirono.util.WriteBuffer;

/**
 * A byte stream connection whose read and write readiness is reported on a component's loop.
 */
public interface NetSocket {

    /**
     * Moves the bytes received so far into dst. Returns their count, 0 when none are waiting and
     * -1 at the end of the stream.
     */
    int read(OctoBuffer dst);

    /** Writes what remains in the buffer; returns the bytes written, or -1 when the socket failed. */
    int write(WriteBuffer buffer);

    void close();

    boolean isOpen();

    void setReadListener(ReadListener listener);

    void setWriteListener(WritableListener listener);
}
