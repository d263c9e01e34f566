/*
 * Drives the opening handshake of a pull session. onStart takes exclusive ownership of the
 * session's XML input and builds an open message from fixed attributes, the entries collected by
 * addOptions, a protocol version and an extralinkoptions child. It sends that message through the
 * session's runOrQueue. handle then waits for isopen, records the auth id, and finishes
 * successfully only if the reply carries protocol2=true. The auth id and the authentication state
 * are reported only after the task has shut down.
 */
package prirono.osa2;

import prirono.Cancellable;
import prirono.ComponentStates;
import prirono.ComponentTask;
import prirono.client.ProtocolConstants;
import prirono.client.XmlHandler;
import prirono.client.problem.Problems;
import prirono.collect.util.HashMap;
import prirono.collect.util.IMapIterator;
import prirono.collect.util.MMapIterator;
import prirono.collect.util.MapCollection;
import prirono.util.StringUtil;
import prirono.util.xml.XmlNode;

public final class PullOpenHandler extends ComponentTask
  implements XmlHandler, ProtocolConstants
{
  private String authId = null;
  private final HashMap extraAttributes = new HashMap();
  private long openTime = -1L;
  private long isOpenTime = -1L;
  private boolean playerRequest = false;
  private PullSession owner;
  private final String variant;
  private final String octoLink;
  private final XmlNode linkOptions;

  public String getAuthId()
  {
    // Returns null until the task has shut down, so the id cannot be read while the handshake is
    // still running.
    return isShutdown() ? this.authId : null;
  }

  public void addOptions(HashMap options)
  {
    if (options != null)
      this.extraAttributes.putAll(options);
  }

  protected void onStart()
  {
    PrironoSystem2.log("Pull session open message is taking all xml input for the session.", 15, this.owner.logTag);

    // Exclusive mode routes every incoming node of the session here, so status updates and other
    // commands are dealt with in handle below rather than by the session.
    setStartTask(this.owner.startXmlReceiver(this, true));

    XmlNode message = new XmlNode("e");
    message.setAttribute("cmd", "open");
    message.setAttribute("type", "pull");
    message.setAttribute("protocol2", "true");
    message.setAttribute("unexpandedoctolink", this.octoLink);
    message.setAttribute("externalplayer", "false");
    if (this.variant != null) {
      message.setAttribute("variant", this.variant);
    }
    if (this.playerRequest) {
      message.setAttribute("playerreq", "true");
    }
    // Extra attributes are written after the fixed ones; their keys and values are cast to String.
    MMapIterator it = this.extraAttributes.iterator();
    while (it.hasNext()) {
      message.setAttribute((String)it.getKey(), (String)it.getValue());
    }
    String buildTag = "1603210@v332";
    String protocolVersion = "v332";
    // Without an explicit protocol version, take it from the part after '@' in the build tag
    if ((protocolVersion == null) || (protocolVersion.equalsIgnoreCase("head")))
    {
      protocolVersion = null;
      if (buildTag != null) {
        String[] parts = StringUtil.split(buildTag, '@', false);
        if (parts.length == 2)
        {
          protocolVersion = parts[1];
        }
      }
    }
    // When no version can be derived, the literal head is sent as the protocol version.
    if (protocolVersion == null)
      protocolVersion = "head";
    message.setAttribute("osaversion", buildTag == null ? "head" : "1603210@v332");
    message.setAttribute("protocolversion", protocolVersion);

    message.addChild(this.linkOptions);
    // openTime is taken just before the send is run or queued. Together with isOpenTime it gives
    // the handshake duration; for example, 1000 and 1350 give 350 ms.
    this.openTime = System.currentTimeMillis();
    Cancellable cancellable = this.owner.runOrQueue(new PullOpenTask(this, message));

    // runOrQueue returns null when it ran the task at once, and then there is nothing to cancel.
    if (cancellable != null)
      setCancellable(cancellable);
  }

  public PullOpenHandler(PullSession owner, String octoLink, String variant, String statId)
  {
    super(owner.clock);
    this.owner = owner;
    this.variant = variant;
    this.octoLink = octoLink;
    this.linkOptions = new XmlNode("extralinkoptions");
    if (statId != null)
      this.linkOptions.setAttribute("statid", statId);
  }

  public boolean isAuthenticated()
  {
    return (isShutdown()) && (this.authId != null);
  }

  public void handle(XmlNode node)
  {
    if (isShutdown()) {
      PrironoSystem2.log("(open) Got xml, but we are shut down.", 15, this.owner.logTag);
      return;
    }

    // Any command other than isopen goes to the session's status-update handling and, if that does
    // not claim it, is only logged.
    String cmd = node.getAttribute("cmd", "");
    if (cmd.equals("isopen")) {
      PrironoSystem2.log("Pull session got isopen cmd.", 15, this.owner.logTag);
      this.isOpenTime = System.currentTimeMillis();
      this.authId = node.getAttribute("authid", null);

      // A missing protocol2 attribute counts as false, which records a protocol problem instead of
      // success.
      if ("true".equalsIgnoreCase(node.getAttribute("protocol2", "false"))) {
        tryFinish(ComponentStates.SUCCESS);
      } else {
        setProblem(Problems.protocolFailed("isopen had no protocol2=true attribute"));
      }
    }
    else if (!this.owner.handleStatusUpdate(node))
      PrironoSystem2.log(this.owner + 
        "got cmd " + cmd + " while waiting for isopen", 15, 
        this.owner.logTag);
  }

  static PullSession getOwner(PullOpenHandler handler)
  {
    return handler.owner; }

  public long getIsOpenTime() {
    return this.isOpenTime;
  }

  /**
   * Each entry becomes an attribute of the extralinkoptions child, next to statid when the
   * constructor set it.
   */
  public void addLinkOptions(MapCollection options) {
    if (options != null) {
      IMapIterator it = options.mapIterator();
      while (it.hasNext()) {
        String key = (String)it.getKey();
        String value = (String)it.getValue();
        this.linkOptions.setAttribute(key, value);
      }
    }
  }

  public void setPlayerRequest(boolean playerRequest) {
    this.playerRequest = playerRequest;
  }

  public long getOpenTime() {
    return this.openTime;
  }
}
