/*
 * Holds the session lifecycle shared by stream players and pushers. onStart registers the stream
 * with PrironoSystem2 and uses a session at once if one exists, and makeNewSession and
 * scheduleNewSession create replacement sessions. setSocket wires a new XmlSession's status into
 * progress reporting. Subclasses supply useSession and getSocket.
 */
package prirono.osa2;

import prirono.StatusListener;
import prirono.client.SessionHandle;
import prirono.osa2.android.StreamPlayer;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;

/*
 *   Common superclass for stream players and pushers.
 */
public abstract class StreamBase extends prirono.CompositeComponent {

    /**
     * Shared by every stream, so ids run "1", "2" and so on across all players and pushers.
     */
    private static int idCounter = 0;
    protected final String id;

    protected final String streamName;
    private final StreamSuperClass streamSuper;
    /**
     * The system id and the stream id joined by a dash, for example "7FFFFFF-3".
     */
    protected final String fullId;

    protected ProgressListener progressListener;
    protected ProblemListener problemListener;

    public final String logTag;
    protected final PrironoSystem2 system;

    // true if the last progress value that the API-user
    // got was not 1000 (the value signalling done).
    private boolean progressPending = false;

    /**
     * Queued by scheduleNewSession when a new session must wait for the ten-second gap.
     */
    private final Runnable progressFlusher = new NewSessionTask(this);

    /**
     * Wall-clock time of the last immediate session creation; 0 lets the first request go ahead at
     * once.
     */
    private long lastInitTime = 0;

    private XmlSession currentSession;

    private final StatusListener stateListener = new SessionStateListener(this);

    protected final void makeNewSession() {

        if (!canStartSession()) return;

        log("Making new session.",15,logTag);
        streamSuper.setStatus(StreamPlayer.STATUS_INITIALIZING);

        // A problem derived from the current socket decides whether a replacement session is made.
        prirono.client.problem.Problem error =
            prirono.client.problem.Problem.fromSourceDefault(this.getSocket());

        // With no problem, or a problem that has a "connect" item, the method ends here without
        // replacing the session.
        if (error == null || error.hasItem("connect")) {
            return;
        }

        currentSession = getSocket();

        useSession(system.createSession(streamName));

    }

    static boolean canStart(StreamBase stream) {
        return stream.canStartSession();
    }

    public final void reportProblem(prirono.client.problem.Problem prob) {
        if (problemListener != null)
            problemListener.gotProblem(
                new Problem(prob));

    }

    protected final void scheduleNewSession() {

        if (!canStartSession()) return;

        // We always wait at least 10 seconds
        // between creating new sessions.
        streamSuper.setStatus(StreamPlayer.STATUS_INITIALIZING);

        long now = System.currentTimeMillis();

        // Example: a last init at 100000 and now at 104000 give waited = 4000, so the task runs
        // after 6000 ms. lastInitTime is only updated on the immediate path.
        long waited = now - lastInitTime;

        final long TEN_SECONDS = 10000;

        if (waited >= TEN_SECONDS ) {
            log("Making new session now since it is more than 10 secs since we last internally initialized."
                ,15,logTag);

            lastInitTime = now;
            makeNewSession();
            return;

        }

        log("Making new session in a " + (TEN_SECONDS - waited)
            + " millis, since it is only " + waited +
            " millis since we last internally initialized."
                ,15,logTag);

        scheduler.scheduleDelayed(TEN_SECONDS - waited, progressFlusher);

    }

    private boolean canStartSession() {
        // if this stream is closed,
        // we will not try to do anything more
        // with our session:

        if (this.isClosed()) {
            return false;

        }

        // A stream that has not started is started instead, and no session is made in this call.
        if (!isStarted()) {
            start();
            return false;
        }

        // without an open socket or a session
        // factory we will not create a new one:
        if (getSocket() == null || (!getSocket().isOpen())
            || !system.hasSessionFactory())
            return false;
        return true;
    }

    protected final void log(String problem, int flags, String logName) {
        PrironoSystem2.log(problem,flags,logName);

    }

    @Override
    protected final void onStart() {
        streamSuper.setStatus(StreamPlayer.STATUS_INITIALIZING);
        // openSession registers the stream first, so even when the session is null, initPlayers
        // can supply one later.
        SessionHandle session = system.openSession(this);
        if (session != null) {
            useSession(session);
        }
    }

    protected abstract void useSession(SessionHandle session);

    protected abstract XmlSession getSocket();

    protected StreamBase(String name,  PrironoSystem2 sys, StreamSuperClass streamSuper) {
        super(sys.scheduler);
        this.system = sys;
        this.id = nextId();
        this.streamName = name;

        this.streamSuper = streamSuper;

        fullId = sys.id + "-" + this.id;
        logTag = "stmp-" + this.id;

        addCloseListener(new StreamShutdownListener(this));
    }

    protected final void setSocket(final XmlSession session) {

        log("Setting new sockec connection. And making new PullSession. "
            , 15, logTag);

        // Status changes of this session drive progress reporting through stateListener.
        session.statusListener = stateListener;

        log("Getting new pull session ... "
                , 15,logTag);

        // The system's pool is passed on as is, including null from a system with one thread.
        session.setExecutor(system.getThreadPool());

        attach(session);

        // The close listener is given this exact session.
        session.addCloseListener(new SessionCloseListener(this,session));

    }

    protected void flushProgress() {

        // Acts only when the last reported value was not 1000, and then reports 1000 once.
        if (!progressPending) return;

        progressPending =false;
        notifyProgress(1000);

    }

    private void notifyProgress(int progress) {

        if (progressListener != null) {
            progressListener.gotProgress(progress);
        }
    }

    static StreamSuperClass streamSuperOf(StreamBase stream) {
        return stream.streamSuper;
    }

    protected static String nextId() {
        // The counter is incremented before use, so the first id is "1".
        idCounter++;
        return "" + idCounter;
    }

    static void setProgressPending(StreamBase stream, boolean pending) {
        stream.progressPending = pending;
    }

    static void emitProgress(StreamBase stream, int progress) {
        stream.notifyProgress(progress);
    }

}
