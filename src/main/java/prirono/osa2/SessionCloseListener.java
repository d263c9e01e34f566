package prirono.osa2;

import prirono.client.problem.Problem;

/**
 * Run when a stream's XML session ends: a problem it ended with (other than a user stop) is
 * reported to the stream's problem listener, and the stream may then make a new session.
 */
public class SessionCloseListener implements Runnable {

    final StreamBase owner;
    private final XmlSession session;

    SessionCloseListener(StreamBase owner, XmlSession session) {
        this.owner = owner;
        this.session = session;
    }

    public void run() {
        Problem p = Problem.fromTask(session, false);
        owner.log("Session " + session + " ended with " + p, 15, owner.logTag);
        if (p != null && !p.hasItem("userstop") && !owner.isClosed())
            owner.reportProblem(p);
        owner.scheduleNewSession();
    }
}
