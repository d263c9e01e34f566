/*
 * Performs the open handshake of a push session. onStart makes this handler the session's
 * exclusive XML receiver and sends an open message built from the session's link, URL, ingest
 * options, password and local put setting. handle finishes successfully on isopen.
 */
package prirono.osa2;

import prirono.Cancellable;
import prirono.ComponentStates;
import prirono.ComponentTask;
import prirono.client.ProtocolConstants;
import prirono.client.XmlHandler;
import prirono.util.xml.XmlNode;

public final class PushOpenHandler extends ComponentTask
  implements XmlHandler, ProtocolConstants
{
  private PushSession session;

  protected void onStart()
  {
    setStartTask(this.session.startXmlReceiver(this, true));
    XmlNode message = new XmlNode("e");
    message.setAttribute("cmd", "open");
    message.setAttribute("type", "push");
    message.setAttribute("unexpandedoctolink", this.session.octoLink);
    message.setAttribute("url", this.session.url);
    // The ingest child is always attached; it has no attributes when there are no ingest options.
    XmlNode ingest = new XmlNode("ingest");
    if ((this.session.ingestOptions != null) && (!this.session.ingestOptions.isEmpty()))
      ingest.addAttributes(this.session.ingestOptions);
    message.addChild(ingest);

    // An empty password is treated like no password and is not sent.
    if ((this.session.password != null) && (this.session.password.length() != 0))
      message.setAttribute("ppsw", this.session.password);
    // The local put value is sent under two attribute names.
    if (this.session.localPut != null) {
      message.setAttribute("localput", this.session.localPut);
      message.setAttribute("pm.embed", this.session.localPut);
    }
    Cancellable cancellable = this.session.runOrQueue(new PushOpenTask(this, message));
    if (cancellable != null)
      setCancellable(cancellable);
  }

  public void handle(XmlNode node)
  {
    if (isShutdown())
    {
      return;
    }
    // Status updates are passed to the session's handling while waiting; other commands are only
    // logged.
    String cmd = node.getAttribute("cmd", "");
    if (cmd.equals("isopen"))
    {
      PrironoSystem2.log("Push session is open.", 15, this.session.logTag);
      tryFinish(ComponentStates.SUCCESS);
    }
    else if (!this.session.handleStatusUpdate(node))
    {
      PrironoSystem2.log("Got cmd " + cmd + " while waiting for isopen", 15, 
        this.session.logTag);
    }
  }

  public PushOpenHandler(PushSession session) {
    super(session.clock);
    this.session = session;
  }

  static PushSession getSession(PushOpenHandler handler) {
    return handler.session;
  }
}
