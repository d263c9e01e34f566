/*
 * Keeps the push target (link, url, ingest options, password, local put) for its open handler,
 * which is made and bound in the constructor. Starting the session starts the handler. Pending
 * work runs only after the handler succeeds; a failed handler becomes the session's problem.
 */
package prirono.osa2;

import prirono.SyncTSComponent;
import prirono.client.ClientEndpoint;
import prirono.client.problem.Problem;
import prirono.collect.util.MapCollection;
import prirono.util.xml.XmlNode;

/**
 * A session that pushes a stream to the client: opened through PushOpenHandler, open once the
 * client answered isopen.
 */
public final class PushSession extends StatusReportingSession {

    final String octoLink;
    final String url;
    final MapCollection ingestOptions;
    final String password;
    final String localPut;
    private final PushOpenHandler pushOpen;

    PushSession(SyncTSComponent component, ClientEndpoint endpoint, String octoLink, String url,
                MapCollection ingestOptions, String password, String localPut, String logTag) {
        super(octoLink, component, endpoint, logTag);
        this.octoLink = octoLink;
        this.url = url;
        this.ingestOptions = ingestOptions;
        this.password = password;
        this.localPut = localPut;
        this.pushOpen = new PushOpenHandler(this);
        bindTo(pushOpen);
    }

    protected void onStart() {
        // The start task is set before the handler starts. Success runs what was held back until
        // open, and failure turns the handler's result into the session's problem.
        pushOpen.setStartTask(new Runnable() {
            public void run() {
                if (pushOpen.isSucceeded()) runPending();
                else setProblem(Problem.fromTask(pushOpen, true));
            }
        });
        pushOpen.start();
    }

    protected void handleCommand(XmlNode node) {
        // A push session acts on no commands of its own; each one is only logged.
        PrironoSystem2.log("Push session ignores cmd " + node.getAttribute("cmd", ""), 15, logTag);
    }

    public boolean isOpen() {
        // True only while the session runs and the handler has succeeded, so a session that has
        // stopped reads as not open even after a successful open.
        return isRunning() && pushOpen.isSucceeded();
    }

    public String toString() {
        return "PushSes(" + url + ") ";
    }
}
