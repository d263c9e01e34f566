/*
 * Exposes a Connector whose connect call schedules a ConnectTask on the owning ConnectionManager's
 * component; the connected flag starts false and is read and written through the static accessors.
 */
package prirono.osa2;

import prirono.osa2.listeners.Connector;

public class ConnectorAdapter
  implements Connector
{
  final ConnectionManager owner;
  private boolean connected;

  public void connect(String host, int port)
  {
    this.owner.component.scheduleMT(new ConnectTask(this, host, port));
  }

  ConnectorAdapter(ConnectionManager owner) {
    this.owner = owner;
    this.connected = false;
  }

  static boolean isConnected(ConnectorAdapter adapter) {
    return adapter.connected;
  }

  static void setConnected(ConnectorAdapter adapter, boolean connected) {
    adapter.connected = connected;
  }

  static ConnectionManager getOwner(ConnectorAdapter adapter) {
    return adapter.owner;
  }
}
