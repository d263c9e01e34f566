package prirono.osa2;

import prirono.MessageListener;

/**
 * MessageListener that discards every message.
 */
public class NullListenerAdapter
  implements MessageListener
{
  final ListenerHub owner;

  public void onMessage(String paramString)
  {
  }

  NullListenerAdapter(ListenerHub paramListenerHub)
  {
    this.owner = paramListenerHub;
  }
}
