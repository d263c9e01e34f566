package prirono;

import prirono.util.DataBuffer;

/** Takes bytes of a tunnel; tells the write listener when it can take more. */
public interface DataSink extends Operation {
    /** Takes bytes from the buffer; returns how many, 0 when full. */
    int write(DataBuffer buffer);

    void requestWrite(WriteListener listener);

    void cancelWrite(WriteListener listener);

    void shutdownOutput();

    void close();
}
