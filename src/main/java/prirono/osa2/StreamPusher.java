package prirono.osa2;

import prirono.client.SessionHandle;
import prirono.collect.util.HashMap;

/**
 * Pushes a local stream to the client: it starts at once and opens a push session for the
 * application link with the stream's url; localUserId goes as the local put value.
 */
public final class StreamPusher extends StreamSuperClass {

    private final PushStream stream;
    private final String app;
    private final String streamName;
    private final String localUserId;
    private PushSession current;

    private final class PushStream extends StreamBase {
        PushStream(String name, PrironoSystem2 system) {
            super(name, system, StreamPusher.this);
        }

        protected void useSession(SessionHandle handle) {
            if (handle == null || isClosed()) return;
            PushSession ps = new PushSession(scheduler, handle.getEndpoint(), app, streamName, new HashMap(),
                null, localUserId, fullId + "-push");
            current = ps;
            setSocket(ps);
            ps.start();
        }

        protected XmlSession getSocket() {
            return current;
        }
    }

    public StreamPusher(String localUserId, String app, String streamName, AsyncPrironoSystem manager) {
        super(manager);
        this.localUserId = localUserId;
        this.app = app;
        this.streamName = streamName;
        this.stream = new PushStream(app + "/" + streamName, manager.system);
        manager.system.scheduler.invokeLater(new Runnable() {
            public void run() {
                stream.start();
            }
        });
    }

    StreamBase getStream() {
        return stream;
    }
}
