/*
 * Keeps the play state of one stream: the start spec, the current Playback, the current
 * PullSession and the attribute maps. Public calls change that state inside runnables queued with
 * later, in call order. play records the start spec and then starts the stream, hands a fresh
 * Playback to the live session, or asks the system for a new session. useSession builds each
 * PullSession from the stored attributes and credentials, and it replays a pending play request.
 * gotUrl, called by the playback, sets the status to playing, feeds the listeners and flushes the
 * time requests that were parked for the next URL.
 */
package prirono.osa2;

import android.util.Base64;

import prirono.client.SessionHandle;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.HashMap;
import prirono.collect.util.IIterator;
import prirono.osa2.android.StreamPlayer;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.PlayerEventListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.StreamConfigurationListener;
import prirono.osa2.listeners.StreamInfoListener;
import prirono.osa2.listeners.StreamSignalListener;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.osa2.listeners.UMetaDataListener;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

/**
 * One stream to play (the channel link as stream name). Calls may come from any thread: they are
 * queued on the system's loop. The stream gets a pull session from the connection to the client
 * once there is one; a play request becomes a Playback on that session, and the URLs the client
 * sends for it go to the player event listener.
 */
public final class StreamSession extends StreamSuperClass implements ListenerHub {

    private final String name;
    private final PullStream stream;
    private final PlayerValidator validator;
    /**
     * Each new PullSession gets a copy of this map, so a change affects only sessions created
     * afterwards; the validator is handed this same map, not a copy.
     */
    private final HashMap openAttributes = new HashMap();
    /**
     * Copied into each new Playback, so a change affects only playbacks built afterwards.
     */
    private final HashMap playAttributes = new HashMap();
    /**
     * Passed to each PullSession as this live map, not as a copy.
     */
    private final HashMap linkOptions = new HashMap();

    /**
     * Set directly from any thread and read once per use in gotUrl, so a setter takes effect at
     * the next URL.
     */
    private volatile PlayerEventListener playerEventListener;
    private volatile MultiStreamInfoListener multiStreamInfoListener;
    private volatile StreamInfoListener streamInfoListener;
    private volatile StreamSignalListener streamSignalListener;
    private volatile StreamConfigurationListener streamConfigurationListener;
    private volatile UMetaDataListener uMetaDataListener;
    /**
     * Set from the last URL's thumbnailurl attribute and read by thumbnail() on any thread; null
     * before the first URL or when the client gave none.
     */
    private volatile String thumbnailBase;

    /**
     * Kept so that every session created later gets the credentials too.
     */
    private String authInfo, authHash;
    /**
     * Start spec of the last play request, such as "livetime:5000"; it defaults to "now".
     */
    private String start = "now";
    /**
     * True from a play request until requestPlayAbort; it makes useSession start playing on each
     * new session.
     */
    private boolean playRequested = false;
    private Playback playback;
    private PullSession current;
    /**
     * Pre-incremented in useSession, so the first session gets 1.
     */
    private int sessionCount = 0;
    /**
     * Time info requests parked until gotUrl delivers the next URL.
     */
    private final CircularArrayList frameTimeListeners = new CircularArrayList();

    private final class PullStream extends StreamBase {
        PullStream(String name, PrironoSystem2 system) {
            super(name, system, StreamSession.this);
        }

        protected void useSession(SessionHandle handle) {
            StreamSession.this.useSession(handle);
        }

        protected XmlSession getSocket() {
            return current;
        }
    }

    public StreamSession(String name, AsyncPrironoSystem manager) {
        super(manager);
        this.name = name;
        this.stream = new PullStream(name, manager.system);
        // The validator gets the same openAttributes map that later setOpenAttribute calls change.
        this.validator = new PlayerValidator(stream.fullId, openAttributes);
    }

    StreamBase getStream() {
        return stream;
    }

    private void later(Runnable r) {
        manager.system.scheduler.invokeLater(r);
    }

    /**
     * A null handle (no session to be had) or a closed stream leaves the state unchanged.
     */
    private void useSession(SessionHandle handle) {
        if (handle == null || stream.isClosed()) return;
        final PullSession ps = new PullSession(stream.scheduler, handle.getEndpoint(), validator, name, null,
            stream.system.playerArray(), null, linkOptions, new HashMap(openAttributes), ++sessionCount);
        current = ps;
        stream.setSocket(ps);
        // This only raises the status: once it is READY or higher, or the session is no longer
        // open, nothing changes.
        ps.onPlayDone = new Runnable() {
            public void run() {
                if (ps.isOpen() && getStatus() < StreamPlayer.STATUS_READY) setStatus(StreamPlayer.STATUS_READY);
            }
        };
        // Stored credentials go to each new session before it starts.
        if (authInfo != null) ps.setAuth(authInfo, authHash);
        ps.start();
        // A play request that is still pending is replayed on the new session, for example after
        // the stream made a new session.
        if (playRequested) ps.setPlaying(freshPlayback());
    }

    /**
     * The existing Playback is reused only while it is neither running nor shut down; otherwise a
     * new one is built from the current start and a copy of the play attributes. play nulls
     * playback first, so every play request gets a new one.
     */
    private Playback freshPlayback() {
        if (playback == null || playback.isRunning() || playback.isShutdown())
            playback = new Playback(this, stream.scheduler, start, new HashMap(playAttributes));
        return playback;
    }

    private void play(final String startSpec) {
        later(new Runnable() {
            public void run() {
                if (stream.isClosed()) return;
                // The old playback is stopped and dropped so that freshPlayback builds a new one
                // with the new start spec.
                if (playback != null) playback.stopPlay();
                start = startSpec;
                playback = null;
                playRequested = true;
                // On a stream that is not yet started, the request waits in playRequested until
                // useSession receives a session.
                if (!stream.isStarted()) {
                    stream.start();
                } else if (current != null && !current.isShutdown()) {
                    current.setPlaying(freshPlayback());
                } else if (stream.system.hasSessionFactory()) {
                    useSession(stream.system.createSession(name));
                }
            }
        });
    }

    /** From the playback: a URL to play. */
    void gotUrl(Playback from, String url, long durationMs, XmlNode node) {
        // A URL from a playback that a later play request replaced is dropped.
        if (from != playback) return;
        thumbnailBase = node.getAttribute("thumbnailurl", (String) null);
        setStatus(StreamPlayer.STATUS_PLAYING);
        CircularArrayList streams = new CircularArrayList();
        IIterator it = node.childIterator();
        // Bit i is set when the i-th stream child is active. Non-stream children take no bit: for
        // children A (inactive) and B (active active="true"), the names are [A, B] and the mask is
        // 2.
        int activeMask = 0;
        while (it.hasNext()) {
            XmlNodeView child = (XmlNodeView) it.next();
            if (!"stream".equals(child.getName())) continue;
            if ("true".equalsIgnoreCase(child.getAttribute("active", "false"))) activeMask |= 1 << streams.size();
            streams.add(child.getAttribute("name", ""));
        }
        MultiStreamInfoListener multi = multiStreamInfoListener;
        // Sent only when the node has at least one stream child; the base name is the node's
        // stream attribute, or this session's name when that attribute is missing.
        if (multi != null && streams.size() > 0) {
            String[] names = new String[streams.size()];
            streams.keys(names);
            multi.gotBaseStreamInfo(node.getAttribute("stream", name), names.length);
            multi.gotMultiStreamInfo(names, activeMask);
        }
        PlayerEventListener l = playerEventListener;
        if (l != null) l.gotUrl(url, durationMs, from);
        // Each parked request is asked of the new playback once, and then the list is emptied.
        for (int i = 0; i < frameTimeListeners.size(); i++) from.requestTimeInfo((TimeInfoListener) frameTimeListeners.get(i));
        frameTimeListeners.clear();
    }

    public void requestPlay() {
        play("now");
    }

    /**
     * Each request builds a start spec, for example "livetime:" plus the ms;
     * requestPlayOndemandPermilPosition(500) gives "ondpermil:500".
     */
    public void requestPlayLiveTimePosition(long startPositionInMs) {
        play("livetime:" + startPositionInMs);
    }

    public void requestPlayLiveWithLatency(long liveDiffInSec) {
        play("livelatency:" + liveDiffInSec);
    }

    public void requestPlayOndemandPermilPosition(int permille) {
        play("ondpermil:" + permille);
    }

    public void requestPlayOndemandTimePosition(long startPositionInMs) {
        play("ondtime:" + startPositionInMs);
    }

    public void requestPlayOndemandMediaTimePosition(long startPositionInMs) {
        play("ondmediatime:" + startPositionInMs);
    }

    /**
     * Only the play request is dropped; the session stays open, and new sessions no longer start
     * playing.
     */
    public void requestPlayAbort() {
        later(new Runnable() {
            public void run() {
                playRequested = false;
                if (playback != null) playback.stopPlay();
                playback = null;
            }
        });
    }

    public void requestTimeInfo(final TimeInfoListener listener) {
        later(new Runnable() {
            public void run() {
                // The request goes to a playback that is not shut down; otherwise it is parked for
                // the next URL.
                if (playback != null && !playback.isShutdown()) playback.requestTimeInfo(listener);
                else frameTimeListeners.add(listener);
            }
        });
    }

    /** The time info is asked for when the next URL (new frames) arrives. */
    public void requestTimeInfoOnNewFrame(final TimeInfoListener listener) {
        later(new Runnable() {
            public void run() {
                frameTimeListeners.add(listener);
            }
        });
    }

    /**
     * These setters are plain volatile writes and are not queued.
     */
    public void setStreamInfoListener(StreamInfoListener l) {
        streamInfoListener = l;
    }

    public void setMultiStreamInfoListener(MultiStreamInfoListener l) {
        multiStreamInfoListener = l;
    }

    public void setStreamSignalListener(StreamSignalListener l) {
        streamSignalListener = l;
    }

    public void setStreamConfigurationListener(StreamConfigurationListener l) {
        streamConfigurationListener = l;
    }

    public void setUMetaDataListener(UMetaDataListener l) {
        uMetaDataListener = l;
    }

    public void setPlayerEventListener(PlayerEventListener l) {
        playerEventListener = l;
    }

    public void setProblemListener(final ProblemListener l) {
        // Unlike the setters above, this one is queued, so it lands in order with the other queued
        // calls.
        later(new Runnable() {
            public void run() {
                stream.problemListener = l;
            }
        });
    }

    /**
     * A null value removes the key. The map changes only when the runnable runs on the loop.
     */
    private void put(final HashMap map, final String key, final String value) {
        later(new Runnable() {
            public void run() {
                if (value == null) map.remove(key);
                else map.put(key, value);
            }
        });
    }

    /** An attribute of the play message. */
    public void setPlayAttribute(String key, String value) {
        put(playAttributes, key, value);
    }

    /** An attribute of the open message. */
    public void setOpenAttribute(String key, String value) {
        put(openAttributes, key, value);
    }

    /** An option of the link, sent in the open message's extralinkoptions child. */
    public void setOctolinkOption(String key, String value) {
        put(linkOptions, key, value);
    }

    /** The app's validation value, passed to the client as it is (method "android"). */
    public void setAppValidation(String value) {
        // A null value ignores the call and leaves method and vvalue as they were.
        if (value == null) return;
        put(openAttributes, "method", "android");
        put(openAttributes, "vvalue", value);
    }

    public void setPlayerValidation(final String method, final String value) {
        later(new Runnable() {
            public void run() {
                validator.setValidation(method, value);
            }
        });
    }

    /** Opens the session ahead of a play request; isH263 goes with the play request. */
    public void initialize(final boolean isH263) {
        // Stored as "true" or "false"; the stream is started without setting playRequested, so no
        // playback begins.
        put(playAttributes, "h263", "" + isH263);
        later(new Runnable() {
            public void run() {
                if (!stream.isStarted()) stream.start();
            }
        });
    }

    public void setAuthorization(final String username, final String password) {
        later(new Runnable() {
            public void run() {
                authInfo = username;
                authHash = password;
                // The credentials are applied to the live session as well as stored for later
                // ones.
                if (current != null && !current.isShutdown()) current.setAuth(username, password);
            }
        });
    }

    /** From the thumbnailurl the client gave with the last URL; null when it gave none. */
    public String getThumbnailUrlForLatency(int latency) {
        return thumbnail("latency=" + latency);
    }

    public String getThumbnailUrlForTimePosition(long position) {
        return thumbnail("time=" + position);
    }

    /**
     * The query is joined with '?' or '&': base "thumb?x=1" with latency 3 gives
     * "thumb?x=1&latency=3".
     */
    private String thumbnail(String query) {
        String base = thumbnailBase;
        if (base == null) return null;
        return base + (base.indexOf('?') == -1 ? "?" : "&") + query;
    }

    public void gotRawID3Tag(byte[] tag) {
        sendSignal(new XmlNode("e").setAttribute("cmd", "streamsignal").setAttribute("type", "id3")
            .setAttribute("payload64", Base64.encodeToString(tag, Base64.NO_WRAP)));
    }

    public void gotID3TextFrame(String frameId, byte[] data, byte encoding, boolean flag) {
        sendSignal(new XmlNode("e").setAttribute("cmd", "streamsignal").setAttribute("type", "id3")
            .setAttribute("frame", frameId).setAttribute("encoding", "" + encoding).setAttribute("flag", "" + flag)
            .setAttribute("payload64", Base64.encodeToString(data, Base64.NO_WRAP)));
    }

    /**
     * Sent only while the playback is running; otherwise the signal is dropped. NO_WRAP keeps the
     * Base64 payload on one line.
     */
    private void sendSignal(final XmlNode signal) {
        later(new Runnable() {
            public void run() {
                if (playback != null && playback.isRunning()) playback.send(signal);
            }
        });
    }

    public String getOctolink() {
        return name.toLowerCase().startsWith("prirono://") ? name : "prirono://" + name;
    }

    public String toString() {
        return "StreamSession(" + name + ", status " + getStatus() + ")";
    }
}
