package prirono;

import prirono.util.TextBuilder;

/** Writes descriptions of connection events. */
public interface EventDescriber {
    void describeDisconnect(TextBuilder b, DisconnectEvent event);

    void describePairs(TextBuilder b, PairsMessage message);
}
