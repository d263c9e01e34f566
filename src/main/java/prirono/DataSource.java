package prirono;

import prirono.util.DataBuffer;

/** Gives bytes to a tunnel when asked; tells the read listener when it has more. */
public interface DataSource extends Operation {
    /** Moves at most max bytes into the buffer; -1 at the end. */
    int read(DataBuffer buffer, int max);

    void requestRead(ReadListener listener);

    void cancelRead(ReadListener listener);

    void close();
}
