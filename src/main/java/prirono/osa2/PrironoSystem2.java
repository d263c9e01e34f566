/*
 * Central object for one connection: it owns the connection manager, the list of player types, the
 * set of registered streams and an optional thread pool. open creates and connects a
 * ConnectionManager. Once a session factory arrives through setSessionFactory after open has run,
 * initPlayers notifies the system listener and gives every registered stream a session. Streams
 * register through openSession, which returns a session at once when a factory already exists and
 * null otherwise. prepareStream sends a separate HTTP prepare request on its own socket, and
 * reportProblem routes failures to shutdown and the problem listener.
 */
package prirono.osa2;

import prirono.Component;
import prirono.HttpRequest;
import prirono.HttpWriter;
import prirono.IpAddress;
import prirono.Log;
import prirono.RequestPath;
import prirono.SocketConnector;
import prirono.SocketEndpoint;
import prirono.SyncTSComponent;
import prirono.TcpSocket;
import prirono.client.SessionFactory;
import prirono.client.SessionHandle;
import prirono.client.problem.Problems;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.HashSet;
import prirono.collect.util.MapCollection;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;
import prirono.util.ByteCodec;
import prirono.util.OctoBuffer;
import prirono.util.PrironoException;
import prirono.util.ThreadPool;

public final class PrironoSystem2 extends prirono.CompositeComponent {

    /**
     * Created by open; a later open while it reports connected leaves it in place.
     */
    private ConnectionManager cm;
    protected ProgressListener progressListener;

    protected ProblemListener problemListener;

    // Set to true after open socket
    // is called on us.
    private boolean opened = false;

    protected PrironoSystemListener systemListener;
    private String label = null;
    private String connectId;

    /**
     * Player types in the order addPlayer received them; playerArray copies them out.
     */
    private final CircularArrayList players = new CircularArrayList();

    protected final String id;

    /**
     * Streams that asked for a session; initPlayers walks this set to give each one a fresh
     * session.
     */
    private HashSet sessions = new HashSet();

    // used by the stream players.
    private SessionFactory sessionFactory;

    private final String logTag;

    private final ThreadPool threadPool;

    public boolean hasSessionFactory() {
        return sessionFactory != null;
    }

    public void open(PrironoLauncher oLauncher) {

        // A null launcher is reported with report set to true, which shuts the system down, and
        // opened stays false.
        if (oLauncher == null) {
            log("Open socket called with null argument",15, logTag);
            reportProblem(
                Problems.interruptedTask(
                "Wrong open method called on PrironoSystem"),true);

            return;
        }

        // Set before the connection check, so a repeated open on a live connection still counts as
        // opened for initPlayers.
        opened = true;

        if (cm != null && cm.isConnected()) {
            log("Open socket called but we already had a " +
                    "connection, so we do nothing. "
                ,15,logTag);
            return;
        }

        log("Open socket called"
            ,15,logTag);

        // The close listener gets this specific manager. The progress listener reference is copied
        // now, so a listener set later does not reach this manager.
        cm = new ConnectionManager(scheduler, oLauncher, this);
        attach(cm);
        final ConnectionManager finalCm = this.cm;
        cm.addCloseListener(new ConnectionCloseListener(this, finalCm));
        cm.progressListener = progressListener;
        cm.connect();

    }

    public PrironoSystem2(SyncTSComponent h, int numThreads) {

        super(h);
        // With one thread or fewer no pool is made, and getThreadPool returns null.
        if (numThreads > 1)
            threadPool = new ThreadPool(h,numThreads);
        else threadPool = null;

        double d = ByteCodec.random.nextDouble();
        // d lies in [0,1), so the value falls from 268435456 to just above -1, and the cast
        // truncates toward zero. For example, d = 0.5 gives 134217727 and the id "7FFFFFF", while
        // d = 0 gives "10000000".
        id = Long.toHexString((long) (2.68435456E08 + d * -2.68435457E08)).toUpperCase();

        this.logTag = "os-" + id;

    }

    public void initPlayers() {
        // Both open and a session factory are required. open itself does not call this, so the
        // work happens when setSessionFactory is called after open.
        if (!opened || sessionFactory == null) return;

        log("Opening the PrironoSystem; Calling connect listener " +
            "and initializing any StreamPlayers. ", 15, logTag);

        log(" - doing open.", 15, logTag);
        if (systemListener != null) {
            systemListener.onConnect(connectId);
        }

        // give the streams attached so far their sessions
        Object[] allSessions = sessions.keys();
        for (int i = 0; i < allSessions.length; i++) {
            final StreamBase o = (StreamBase) allSessions[i];
            // Each stream gets a new session built for its own stream name.
            o.useSession(createSession(o.streamName));
        }
    }

    protected void addPlayer(String pid, String name, String version,
                                    String debugUrl, boolean isBuiltIn, boolean isDefault) {

        log("User adding player " + name + ", id: " + pid + ", version: " + version
            ,15,logTag);

        PlayerType t = new PlayerType(pid,name,version,debugUrl,isBuiltIn,isDefault);
        players.add(t);

    }

    protected void prepareStream(String host, int port, long key, String streamname) {

       SocketEndpoint endp;
       RequestPath url;

        try {
        // IpAddress and RequestPath may throw PrironoException; in that case nothing is sent and
        // no socket is opened.
        endp = new SocketEndpoint(
            new IpAddress(host), port);

        // For key 42 and stream "cam1" the path is /ms2/42/cam1, and the prepareonly=true
        // parameter is added next.
        url = new RequestPath("/ms2/" + key + "/" + streamname);
        } catch (PrironoException oe) {
            log("Could not construct prepare URL from provided arguments: " + oe,15, "josa2");
            return;
        }
        url.addParameter("prepareonly","true");

        HttpRequest req = new HttpRequest("HTTP", endp, url);

        final HttpWriter writer = new HttpWriter();
        writer.write(req);

        OctoBuffer b = writer.toBuffer();

        // The connect runs on this system's scheduler; PrepareSocketConnector receives the
        // serialized request buffer to handle the connected socket.
        final TcpSocket socket =
            new SocketConnector( endp).connect(scheduler);

        log("Prepare socket starting to connect to " + endp, 15,"josa2");

        socket.setConnectListener(new PrepareSocketConnector(this,socket,b));
    }

    public void setSessionFactory(SessionFactory factory, String connectId) {

        log("Setting session factory. ", 15, logTag);
        this.sessionFactory = factory;
        // connectId is kept for the onConnect callback that initPlayers makes.
        this.connectId = connectId;
        initPlayers();

    }

    // the new stream api will call this to
    // get a pull session.
    protected SessionHandle openSession(StreamBase streamBase) {

        // Recorded first, so that if no factory exists yet, a later initPlayers can still hand
        // this stream a session.
        sessions.add(streamBase);

        attach(streamBase);

        streamBase.addCloseListener(
            new StreamCloseListener(this,streamBase));

        return createSession(streamBase.streamName);

    }

    static HashSet sessionsOf(PrironoSystem2 system) {
        return system.sessions;
    }

    protected SessionHandle createSession(String streamName) {
        // Returns null until a factory is set; StreamBase.onStart then skips useSession, and the
        // stream waits for initPlayers.
        return hasSessionFactory() ?
            sessionFactory.createSession(streamName, MapCollection.EMPTY)
            : null;
    }

    protected void reportProblem(prirono.client.problem.Problem prob, boolean report) {
        // A null problem is replaced by an interrupted-task problem for shutdown, and the problem
        // listener is not told.
        if (prob == null) {

            if (report)
                shutdown(
                    Problems.interruptedTask("No problem to shut down with."));
            return;
        }

        // Shutdown runs before the listener is notified; with report false, only the listener
        // hears of the problem.
        if (report)
            shutdown(prob);

        if (problemListener != null) {
            problemListener.gotProblem(
                new Problem(prob));
        }
    }

    // Access the thread pool associated with
    // this PrironoSystem instance.

    // Will return null if created with only one thread.
    public ThreadPool getThreadPool() {
        return this.threadPool;
    }

    protected String getLabel() {
        return label;
    }

    // logs msg on behalf of boss, prefixed with the tag and ": ".
    public static void log(Object boss, String msg, int level, String tag) {

        Log.log(boss,new StringBuilder().append(tag).append(": ").append(msg).toString(), level, "josa2");
    }

    protected PlayerType[] playerArray() {
        // The array is sized from size() and filled by keys, so players added later do not change
        // a returned array.
        PlayerType[] res = new PlayerType[players.size()];
        players.keys(res);
        return res;
    }

    static String logTagOf(PrironoSystem2 system) {
        return system.logTag;
    }

    /**
     * Same message format as the boss variant above, but with no boss object.
     */
    public static void log(String msg, int level, String tag) {

        Log.log(new StringBuilder().append(tag).append(": ").append(msg).toString(), level, "josa2");
    }

    static boolean attachTo(PrironoSystem2 system, Component component) {
        return system.attach(component);
    }
}
