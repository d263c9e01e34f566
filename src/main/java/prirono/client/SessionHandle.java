package prirono.client;

import prirono.collect.util.MapCollection;

/**
 * A channel opened for one stream session, with the stream name and options it was opened for.
 */
public final class SessionHandle {

    private final ClientEndpoint endpoint;
    private final String streamName;
    private final MapCollection options;

    public SessionHandle(ClientEndpoint endpoint, String streamName, MapCollection options) {
        this.endpoint = endpoint;
        this.streamName = streamName;
        this.options = options;
    }

    public ClientEndpoint getEndpoint() {
        return endpoint;
    }

    public String toString() {
        return "SessionHandle(" + streamName + ", " + options + ", " + endpoint + ")";
    }
}
