/*
 * Message listener that ignores every message and only keeps a reference to its ListenerHub owner.
 */
package prirono.osa2;

import prirono.MessageListener;

public class NullListenerAdapter
  implements MessageListener
{
  final ListenerHub owner;

  public void onMessage(String message)
  {
  }

  NullListenerAdapter(ListenerHub owner)
  {
    this.owner = owner;
  }
}
