package prirono.osa2;

import prirono.CloseReason;

/**
 * Run when a system's connection to the streaming client closes: unless the user closed it, the
 * problem goes to the system's problem listener.
 */
public class ConnectionCloseListener implements Runnable {

    final PrironoSystem2 owner;
    private final ConnectionManager manager;

    ConnectionCloseListener(PrironoSystem2 owner, ConnectionManager manager) {
        this.owner = owner;
        this.manager = manager;
    }

    public void run() {
        CloseReason reason = manager.getCloseReason();
        PrironoSystem2.log("Connection to the client closed: " + reason, 15, PrironoSystem2.logTagOf(owner));
        if (reason != null && reason.problem != null && !reason.problem.hasItem("userstop"))
            owner.reportProblem(reason.problem, false);
    }
}
