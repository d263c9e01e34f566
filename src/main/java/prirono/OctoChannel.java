package prirono;

import prirono.util.ByteSource;

/** A channel of a component that takes bytes from a source; it tells a listener when ready. */
public interface OctoChannel extends ContextHolder {
    /** Moves bytes from the source into the channel; returns the count, -1 once closed. */
    int readAll(ByteSource source);

    void setReadyListener(ReadyListener listener);

    void closeChannel();
}
