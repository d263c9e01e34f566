package prirono;

import prirono.util.DataBuffer;

/** Helpers on data sinks. */
public final class SinkUtil {
    private SinkUtil() {
    }

    /** Writes what is buffered, then closes the sink (once it took everything, or cannot). */
    public static void closeAfterFlush(final DataSink sink, final DataBuffer buffer) {
        while (!buffer.isEmpty() && sink.write(buffer) > 0) {
        }
        if (buffer.isEmpty()) {
            sink.close();
            return;
        }
        sink.requestWrite(new WriteListener() {
            @Override
            public void drain() {
                closeAfterFlush(sink, buffer);
            }
        });
    }
}
