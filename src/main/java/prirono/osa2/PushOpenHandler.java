package prirono.osa2;

import prirono.Cancellable;
import prirono.ComponentStates;
import prirono.ComponentTask;
import prirono.client.ProtocolConstants;
import prirono.client.XmlHandler;
import prirono.util.xml.XmlNode;

/**
 * Sends the open request for a push session and takes all session XML input until isopen arrives.
 */
public final class PushOpenHandler extends ComponentTask
  implements XmlHandler, ProtocolConstants
{
  private PushSession session;

  protected void onStart()
  {
    setStartTask(this.session.startXmlReceiver(this, true));
    XmlNode localXmlNode = new XmlNode("e");
    localXmlNode.setAttribute("cmd", "open");
    localXmlNode.setAttribute("type", "push");
    localXmlNode.setAttribute("unexpandedoctolink", this.session.octoLink);
    localXmlNode.setAttribute("url", this.session.url);
    // The ingest child is always sent, and stays empty without ingest options.
    XmlNode localXmlNode2 = new XmlNode("ingest");
    if ((this.session.ingestOptions != null) && (!this.session.ingestOptions.isEmpty()))
      localXmlNode2.addAttributes(this.session.ingestOptions);
    localXmlNode.addChild(localXmlNode2);

    // An empty password is treated like no password, and no ppsw attribute is sent.
    if ((this.session.password != null) && (this.session.password.length() != 0))
      localXmlNode.setAttribute("ppsw", this.session.password);
    // The local put value is sent under both attribute names.
    if (this.session.localPut != null) {
      localXmlNode.setAttribute("localput", this.session.localPut);
      localXmlNode.setAttribute("pm.embed", this.session.localPut);
    }
    Cancellable localCancellable = this.session.runOrQueue(new PushOpenTask(this, localXmlNode));
    if (localCancellable != null)
      setCancellable(localCancellable);
  }

  public void handle(XmlNode paramXmlNode)
  {
    // After shutdown, late input is dropped without logging.
    if (isShutdown())
    {
      return;
    }
    String str = paramXmlNode.getAttribute("cmd", "");
    if (str.equals("isopen"))
    {
      PrironoSystem2.log("Push session is open.", 15, this.session.logTag);
      tryFinish(ComponentStates.SUCCESS);
    }
    else if (!this.session.handleStatusUpdate(paramXmlNode))
    {
      PrironoSystem2.log("Got cmd " + str + " while waiting for isopen", 15, 
        this.session.logTag);
    }
  }

  public PushOpenHandler(PushSession paramPushSession) {
    super(paramPushSession.clock);
    this.session = paramPushSession;
  }

  static PushSession getSession(PushOpenHandler paramPushOpenHandler) {
    return paramPushOpenHandler.session;
  }
}
