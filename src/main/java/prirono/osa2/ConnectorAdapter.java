package prirono.osa2;

import prirono.osa2.listeners.Connector;

/**
 * Connector for a ConnectionManager. The connected flag is read and written only through the
 * static helpers.
 */
public class ConnectorAdapter
  implements Connector
{
  final ConnectionManager owner;
  private boolean connected;

  public void connect(String paramString, int paramInt)
  {
    // Connecting never happens on the caller's thread; a ConnectTask is scheduled on the owner's
    // component.
    this.owner.component.scheduleMT(new ConnectTask(this, paramString, paramInt));
  }

  ConnectorAdapter(ConnectionManager paramConnectionManager) {
    this.owner = paramConnectionManager;
    this.connected = false;
  }

  static boolean isConnected(ConnectorAdapter paramConnectorAdapter) {
    return paramConnectorAdapter.connected;
  }

  static void setConnected(ConnectorAdapter paramConnectorAdapter, boolean paramBoolean) {
    paramConnectorAdapter.connected = paramBoolean;
  }

  static ConnectionManager getOwner(ConnectorAdapter paramConnectorAdapter) {
    return paramConnectorAdapter.owner;
  }
}
