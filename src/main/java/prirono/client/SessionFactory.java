package prirono.client;

import prirono.collect.util.MapCollection;

/**
 * Opens channels for stream sessions on a connection to the streaming client.
 */
public interface SessionFactory {

    SessionHandle createSession(String streamName, MapCollection options);
}
