/*
 * Tracks quality-of-service timing for one playback and sends it as "e" XML messages through the
 * playback. qosurl is sent once for the first URL, qosimage once for stream start, and qosupdate2
 * repeatedly for buffering and dropped frames. Nothing is sent until markReady, and updates also
 * wait for setReportOptions; both of these methods then flush what was waiting. Updates are
 * throttled by a minimum interval, and a skipped update is rescheduled through one reusable
 * Runnable.
 */
package prirono.osa2;

public final class QosStatistics implements prirono.client.ProtocolConstants {

    /**
     * Set only once, by setReportOptions; these flags choose which attributes qosupdate2 carries.
     */
    protected boolean reportBuffering;
    protected boolean reportDropped;

    private boolean updatesConfigured;
    private boolean ready;
    private boolean consumable;

    /**
     * -1 means the time has not been recorded yet; the send guards test for it.
     */
    private long urlTimestamp = -1, imageTimestamp = -1;
    private final Playback playback ;
    private final long userRequestTime ;

    private boolean urlSent = false, imageSent = false;
    /**
     * null means setReportingStreamStart was never called before the first URL, and the
     * sendingqosimage attribute is then left out.
     */
    private Boolean reportingStreamStart = null;

    private long droppedFrames = 0;
    private int updateCount = 0;
    /**
     * 0 means no update has been sent yet, which lets the first update pass the no-data check and
     * skip the interval check.
     */
    private long lastUpdateTime = 0;

    // used to avoid handling reportStreamStart
    // more than one time for the same QosStat.
    // object.
    private boolean streamStartReported = false;

    /**
     * Counts onGotUrl calls; only the first one records the URL time.
     */
    private int bufferingCount;

    private final prirono.SyncTSComponent scheduler;

    /**
     * A single instance is kept so that scheduler.cancel removes the same Runnable that
     * scheduleDelayed queued.
     */
    private final Runnable updateRunnable = new QosUpdateTask(this);

    QosStatistics(Playback playback, prirono.SyncTSComponent comp) {
        this.playback = playback;
        // Wall-clock time of construction, later sent as tsuserrequest.
        userRequestTime = System.currentTimeMillis();
        this.scheduler = comp;
        bufferingCount = 0;
    }

    private void sendQosUpdate(long bufferMillis, boolean ignoreInterval) {

        // Checks run in order: session ready, options configured, at least one kind reported, data
        // present, then the interval.
        if (!this.ready) {
            playback.log(
                "Could not send qosupdate2 message as the play session is not ready yet. "
                    , 10);
            return;
        }

        if (!updatesConfigured) {
            playback.log(
            "Could not send qosupdate2 message as we must wait for the API user" +
                " to specify which updates will be reported", 15);
                return;
        }

        if (!reportBuffering && !reportDropped) {
            playback.log(
           "Could not send qosupdate2 message as OSA user has specified that" +
                " no update values are reported. ",15);
            return;
        }

        boolean oneShouldReportBuffering =
            reportBuffering && bufferMillis > 0;
        boolean oneShouldReportDropped =
            reportDropped && droppedFrames > 0;

        // nothing to report; only the first
        // update is sent regardless.
        if (!oneShouldReportBuffering && !oneShouldReportDropped
            && lastUpdateTime != 0) {

            playback.log(
                "Could not send qosupdate2 message as we have no data to send. ", 15);

            return;
        }

        // unless ignoreInterval is set, do not send
        // this message if it is not so long
        // ago we sent one.
        long now = playback.scheduler.now();

        // markReady and setReportOptions pass ignoreInterval as true, so their flushes are never
        // delayed.
        if (lastUpdateTime > 0 && !ignoreInterval) {
            // Example: after two updates the interval is 10000 ms, so a last send at 100000 and
            // now at 105000 give next = 110000, and the update is retried 5000 ms later.
            long next = lastUpdateTime + getMinUpdateInterval();

            if (next > now) {
                // not time yet.
                long outstanding = next - now;
                playback.log(
                    "Will not send qosupdate2 message now as we did it not so long ago." +
                    " Trying agian in " + outstanding + " millis",15);

                scheduler.scheduleDelayed(outstanding, this.updateRunnable);
                return;

            }
        }
        // remove any scheduled update as we
        // send a message now.
        scheduler.cancel(updateRunnable);

         final prirono.util.xml.XmlNode e = new prirono.util.xml.XmlNode("e");
        e.setAttribute("cmd", "qosupdate2");

        if (reportBuffering) {

        // bufcount is 1 whenever any buffering time is given, and bufmillis and bufeventmillis
        // carry the same value.
        e.setAttribute("bufcount", bufferMillis == 0? "0" : "1");
        e.setAttribute("bufmillis", bufferMillis + "");

        e.setAttribute("bufeventmillis", bufferMillis + "");

        }

        if (reportDropped) {
        e.setAttribute("droppedframes", droppedFrames + "");
            // Reset after being written, so the next update starts from zero.
            droppedFrames=0;
        }

        // tsnow uses wall-clock time, while lastUpdateTime below uses the scheduler's clock.
        e.setAttribute("tsnow", System.currentTimeMillis() + "");

        playback.log("Sending qosupdate2 message: " + e.toXmlString(), 15);

        this.lastUpdateTime = now;
        // After five sends, getMinUpdateInterval grows from 10000 to 60000 ms, so the sixth and
        // later updates are at least a minute apart.
        updateCount++;

        playback.send(e);

    }

    protected void onGotUrl() {

        bufferingCount++;
        // Later calls still raise the count but record and send nothing.
        if (bufferingCount == 1) {
            this.urlTimestamp = System.currentTimeMillis();
            sendQosUrl();

        }

    }

    protected void setReportingStreamStart(Boolean b) {
        // only counts before the url time stamp is set:

        if (urlTimestamp == -1) {
            reportingStreamStart = b;
        } else {
            playback.log("setReportingStreamStart(" + b + ") called after " +
                "setGotUrl(), so it has no effect.",10);

        }

    }

    protected void setConsumable(boolean b) {

        consumable = b;
    }

    /**
     * ready is set first because every send method checks it; the initial update, URL and image
     * are then each sent if their own data exists.
     */
    protected void markReady() {
        ready = true;

        // send what has been waiting
        // for the session to become ready:
        sendQosUpdate(0,true);

        sendQosUrl();
        sendQosImage();

    }

    private void sendQosImage() {

    if (!ready) {
            playback.log(
            "Could not send qosimage message as play sesion is not ready yet", 15);
            return;
    }

        // qosimage is sent at most once for each object.
        if (this.imageSent) {
            playback.log(
            "Could not send qosimage message as we have already sent it once "
                , 15);
            return;
        }

        if (imageTimestamp == -1) {
            playback.log(
            "Could not send qosimage message as we have no data to send (yet). ",15);
            return;
        }

        final prirono.util.xml.XmlNode qosImage =
            new prirono.util.xml.XmlNode("e");
        qosImage.setAttribute("cmd", "qosimage");
        // tsnow here is the time that reportStreamStart recorded, not the time of sending.
        qosImage.setAttribute("tsnow", imageTimestamp + "");

        imageSent = true;
        playback.send(qosImage);

    }

    public void reportStreamStart() {

        if (streamStartReported) {

            playback.log(
                "API user called eventStreamStart() " +
                "more than once for the same QosStatistic object (i.e. same pid); " +
                "Ignoring. ",15);
            return;
        }

        // The flag is set before the consumable check, so a call rejected as not consumable still
        // blocks every later call.
        this.streamStartReported = true;

        if (!this.consumable) {

            playback.log(
                "Someone tried to report stream start for the first time" +
                " for a pid, but we are not able to consume it right" +
                " now. I.e. the latest gotUrl() call" +
                " that this QosStatistic object was provided in, was" +
                " not caused directly by a play request (e.g. an auto-bitrate" +
                " change) and after that someone tried to set stream start.",10);

            return;
        }

        if (this.imageTimestamp != -1) {

            playback.log(
            "Someone tried to report stream start more than once! ",
                10);
            return;
        }

        imageTimestamp = System.currentTimeMillis();
        sendQosImage();

    }

    private void sendQosUrl() {

        if (!ready) {
            playback.log(
            "Could not send qosurl message as play sesion is not ready yet",
                15);
            return;
        }

        if (urlTimestamp == -1) {
            playback.log(
                "Could not send qosurl message as we have no time stamp to send. "
                    ,15);
            return;
        }

        if (urlSent) {
            playback.log(
                "Could not send qosurl message as we have already sent it once "
                    ,15);
            return;
        }
        final prirono.util.xml.XmlNode qosUrl =
            new prirono.util.xml.XmlNode("e");
        qosUrl.setAttribute("cmd", "qosurl");
        // tsnow carries the first URL's time, not the time of sending.
        qosUrl.setAttribute("tsnow", urlTimestamp + "");

        // Reflects the last value passed to setReportingStreamStart before the first URL arrived.
        if (reportingStreamStart != null) {
            qosUrl.setAttribute("sendingqosimage", reportingStreamStart.toString());
        }

        // urlSent is set before sending, so a later markReady or onGotUrl cannot send it again.
        urlSent = true;
        playback.send(qosUrl);
    }

    public void setReportOptions(boolean reportBuffering, boolean reportDropped) {

        if (this.updatesConfigured) {
            playback.log(
                "Not setting which QoS update data to report, as we have already done that. " +
                    "Arguments where Buffering: " + reportBuffering + ", dropped: " + reportDropped +
                ". +Already set where Buffering: " + this.reportBuffering +
                ", dropped: " + this.reportDropped + "."
                ,15);
            return;
        }

        // Only the first call takes effect; later calls are logged and ignored.
        this.updatesConfigured= true;
        this.reportDropped = reportDropped;
        this.reportBuffering = reportBuffering;

        playback.log(
            "Setting which QoS update data to report. Buffering: " + this.reportBuffering
            +", dropped: " + this.reportDropped
            ,15);

        // The first update goes out at once, even with no data, because lastUpdateTime is still 0;
        // it needs the session to be ready.
        sendQosUpdate(0,true);

    }

    protected prirono.util.xml.XmlNode createQosPlayNode(PullSession pullSession) {

        // Returns null so the caller can send the play message without a qosplay child.
        if (pullSession == null || (!pullSession.isOpen())) {
            playback.log(
                "Could not append qosplay node to play message as we have no open pull session session yet. "
                    ,10);
            return null;
        }

        prirono.util.xml.XmlNode res = new prirono.util.xml.XmlNode("qosplay");

        res.setAttribute("timescale","system");
        res.setAttribute("tsnow", System.currentTimeMillis()+"");

        // The open and is-open times come from the pull session's pullOpen record.
        res.setAttribute("tsopen", pullSession.pullOpen.getOpenTime()+"");
        res.setAttribute("tsisopen", pullSession.pullOpen.getIsOpenTime()+"");

        res.setAttribute("tsuserrequest", userRequestTime + "");

        return res;

    }

    public boolean isStreamStartReported() {
        return streamStartReported;
    }

    /**
     * Lets other code in the package trigger the private update method.
     */
    static void triggerQosUpdate(QosStatistics stats, long bufferMillis, boolean ignoreInterval) {
        stats.sendQosUpdate(bufferMillis, ignoreInterval);
    }

    private long getMinUpdateInterval() {
        return updateCount < 5 ? 10000 : 60000;
    }

}
