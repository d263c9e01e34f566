package prirono;

/**
 * Once the server connection of a tunnel session is made: requests read from the client channel
 * go to the server, responses read from the server go back to the client (each by a
 * ConnectAction). A failed connect ends the session and closes the client channel.
 */
final class ConnectDoneHandler implements Runnable {
    private final ConnectSession session;

    ConnectDoneHandler(ConnectSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        ConnectHandler handler = ConnectSession.getHandler(session);
        DuplexChannel client = ConnectSession.getTarget(session);
        if (!handler.succeeded() || handler.getChannel() == null) {
            Log.log("Tunnel connect failed: " + handler.result(), 15, "tunnel");
            client.closeChannel();
            session.stop(handler.result());
            return;
        }
        DuplexChannel server = handler.getChannel();
        RequestQueue requests = new RequestQueue(client, false);
        RequestQueue responses = new RequestQueue(server, true);
        ConnectSession.setRequestQueue(session, requests);
        ConnectSession.setResponseQueue(session, responses);
        ConnectSession.acceptConnection(session, requests);
        ConnectSession.acceptConnection(session, responses);
        Runnable done = ConnectSession.stepTask(session, ComponentStates.SUCCESS);
        requests.addListener(new ConnectAction(session, server, requests, done, ConnectSession.getRequestPolicy(session)));
        responses.addListener(new ConnectAction(session, client, responses, done, ConnectSession.getResponsePolicy(session)));
    }
}
