package prirono.osa2;

import prirono.ComponentStates;
import prirono.ComponentTask;
import prirono.SyncTSComponent;
import prirono.client.XmlHandler;
import prirono.client.problem.Problems;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.HashMap;
import prirono.osa2.android.StreamPlayer;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.osa2.listeners.UrlResolvedListener;
import prirono.util.AttributeParser;
import prirono.util.xml.XmlNode;

/**
 * One play request on a pull session. It starts once the session is open and the client has
 * chosen a player, sends {@code <e cmd="play" pid=".." start=".." initialurl="true">} (with a
 * qosplay child), and takes the client's {@code <e cmd="url" pid=".." url=".." duration=".."
 * islive=".."/>} answers, which go to the stream's player listener. Time info probes run on it.
 */
public final class Playback extends ComponentTask implements XmlHandler, UrlResolvedListener {

    public final SyncTSComponent scheduler;
    private final StreamSession owner;
    private final String start;
    private final HashMap playAttributes;
    private PullSession session;
    private String pid = "";
    private QosStatistics qos;
    private final CircularArrayList probes = new CircularArrayList();
    private final CircularArrayList waitingForStart = new CircularArrayList();
    private int probeCount = 0;

    Playback(StreamSession owner, SyncTSComponent clock, String start, HashMap playAttributes) {
        super(clock);
        this.scheduler = clock;
        this.owner = owner;
        this.start = start;
        this.playAttributes = playAttributes;
    }

    /** Called by the session whenever it looks at this playback; starts it once a player is chosen. */
    public void setSession(PullSession session) {
        this.session = session;
        if (!isStarted() && session.playerSelection.isSucceeded()) start();
    }

    protected void onStart() {
        pid = "" + session.nextCounter();
        setStartTask(session.startXmlReceiver(this, false));
        XmlNode play = new XmlNode("e");
        play.setAttribute("cmd", "play");
        play.setAttribute("pid", pid);
        play.setAttribute("start", start);
        play.setAttribute("initialurl", "true");
        PlayerType player = session.playerSelection.getSelected();
        if (player != null) play.setAttribute("player", player.name);
        play.addAttributes(playAttributes);
        qos = new QosStatistics(this, scheduler);
        XmlNode qosPlay = qos.createQosPlayNode(session);
        if (qosPlay != null) play.addChild(qosPlay);
        owner.setStatus(StreamPlayer.STATUS_PLAY_INITIALIZING);
        sendToSua(play);
        qos.markReady();
        for (int i = 0; i < waitingForStart.size(); i++) probe((TimeInfoListener) waitingForStart.get(i));
        waitingForStart.clear();
    }

    public void handle(XmlNode node) {
        if (isShutdown()) return;
        for (int i = 0; i < probes.size(); i++)
            if (((TimeInfoProbe) probes.get(i)).handleTimeInfo(node)) return;
        if (!pid.equals(node.getAttribute("pid", ""))) return;
        String cmd = node.getAttribute("cmd", "");
        if (cmd.equals("url")) {
            node.setAttribute("hasBeenHandled", "true");
            String url = node.getAttribute("url", (String) null);
            if (url == null) {
                setProblem(Problems.protocolError("url message without url: " + node.toXmlString()));
                return;
            }
            long duration = AttributeParser.getLong(node, "duration", -1L);
            log("Got url " + url + " (duration " + duration + ", live " + node.getAttribute("islive", "?") + ")", 15);
            qos.setConsumable(true);
            qos.onGotUrl();
            owner.gotUrl(this, url, duration, node);
        } else if (cmd.equals("isstopped2")) {
            node.setAttribute("hasBeenHandled", "true");
            tryFinish(ComponentStates.SUCCESS);
        }
    }

    /** Asks the client where the stream is in time; before the start the request waits. */
    void requestTimeInfo(TimeInfoListener listener) {
        if (isRunning()) probe(listener);
        else if (!isShutdown()) waitingForStart.add(listener);
    }

    private void probe(TimeInfoListener listener) {
        TimeInfoProbe p = new TimeInfoProbe(this, pid + "-t" + (++probeCount), listener);
        p.setPid(pid);
        probes.add(p);
        bindTo(p);
        p.start();
    }

    /** Ends the playback; a started one tells the client to stop. */
    void stopPlay() {
        if (isRunning()) send(new XmlNode("e").setAttribute("cmd", "stop2"));
        if (!isShutdown()) setProblem(Problems.userStopped());
    }

    public void log(String msg, int level) {
        PrironoSystem2.log(msg, level, session == null ? "playback" : session.logTag);
    }

    /** Sends a message about this playback (tagged with its pid). */
    public void send(XmlNode e) {
        e.setAttribute("pid", pid);
        sendToSua(e);
    }

    public void sendToSua(XmlNode e) {
        if (session != null) session.sendToSua(e);
    }

    public String toString() {
        return "Playback(pid " + pid + ", start " + start + ")";
    }
}
