/*
 * Connect listener that, for each accepted connection, builds a ConnectSession wired to the
 * tunnel's component, to its error queue through two sink adapters, and to its up and down sinks.
 * It then stores the session on the tunnel and starts it, so the session is set before start runs.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class ProcessStarter implements ConnectListener {

    final TunnelThread tunnel;
      public ProcessStarter(TunnelThread tunnel, SocketEndpoint endpoint) {
        super();
        this.tunnel = tunnel;
        this.endpoint = endpoint;
      }
      private SocketEndpoint endpoint;

        @Override
        public void accept(OctoBuffer data, ConnectRequest connectRequest){
        Session session = new ConnectSession(tunnel.getComponent(), connectRequest, endpoint, new QueueSinkA(TunnelThread.getErrorQueue(tunnel)), new QueueSinkB(TunnelThread.getErrorQueue(tunnel)), TunnelThread.getUpSink(tunnel), TunnelThread.getDownSink(tunnel));
        TunnelThread.setSession(tunnel, session);
        session.start();
      }
}
