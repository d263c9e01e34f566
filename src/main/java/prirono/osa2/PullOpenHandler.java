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

/**
 * Sends the open request for a pull session and takes all XML input of the session until isopen
 * arrives.
 */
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
    // Until the handler has shut down this returns null, even if an authid has already been read.
    return isShutdown() ? this.authId : null;
  }

  public void addOptions(HashMap paramHashMap)
  {
    // A null map is ignored. Entries are copied, and at start they are written after the fixed
    // attributes.
    if (paramHashMap != null)
      this.extraAttributes.putAll(paramHashMap);
  }

  protected void onStart()
  {
    PrironoSystem2.log("Pull session open message is taking all xml input for the session.", 15, this.owner.logTag);

    // True makes this handler the session's only receiver, so the session's listeners and
    // handleCommand see nothing while the open is pending.
    setStartTask(this.owner.startXmlReceiver(this, true));

    XmlNode localXmlNode = new XmlNode("e");
    localXmlNode.setAttribute("cmd", "open");
    localXmlNode.setAttribute("type", "pull");
    localXmlNode.setAttribute("protocol2", "true");
    localXmlNode.setAttribute("unexpandedoctolink", this.octoLink);
    localXmlNode.setAttribute("externalplayer", "false");
    if (this.variant != null) {
      localXmlNode.setAttribute("variant", this.variant);
    }
    if (this.playerRequest) {
      localXmlNode.setAttribute("playerreq", "true");
    }
    MMapIterator localMMapIterator = this.extraAttributes.iterator();
    while (localMMapIterator.hasNext()) {
      localXmlNode.setAttribute((String)localMMapIterator.getKey(), (String)localMMapIterator.getValue());
    }
    String str1 = "1603210@v332";
    String str2 = "v332";
    // Without an explicit protocol version, take it from the part after '@' in the build tag
    if ((str2 == null) || (str2.equalsIgnoreCase("head")))
    {
      str2 = null;
      if (str1 != null) {
        String[] arrayOfString = StringUtil.split(str1, '@', false);
        if (arrayOfString.length == 2)
        {
          str2 = arrayOfString[1];
        }
      }
    }
    // Falls back to "head" when neither a version nor an '@' part was found.
    if (str2 == null)
      str2 = "head";
    String str3 = str2;
    localXmlNode.setAttribute("osaversion", str1 == null ? "head" : "1603210@v332");
    localXmlNode.setAttribute("protocolversion", str3);

    // Link options are attached here at start, so addLinkOptions and addOptions must be called
    // before start.
    localXmlNode.addChild(this.linkOptions);
    // Taken before the send runs or is queued, so the gap to isOpenTime includes any executor
    // queue delay.
    this.openTime = System.currentTimeMillis();
    Cancellable localCancellable = this.owner.runOrQueue(new PullOpenTask(this, localXmlNode));

    // Null means the send already ran synchronously, so there is nothing left to cancel.
    if (localCancellable != null)
      setCancellable(localCancellable);
  }

  public PullOpenHandler(PullSession paramPullSession, String paramString1, String paramString2, String paramString3)
  {
    super(paramPullSession.clock);
    this.owner = paramPullSession;
    this.variant = paramString2;
    this.octoLink = paramString1;
    this.linkOptions = new XmlNode("extralinkoptions");
    if (paramString3 != null)
      this.linkOptions.setAttribute("statid", paramString3);
  }

  public boolean isAuthenticated()
  {
    // Authenticated only once the open is over and the isopen reply carried an authid.
    return (isShutdown()) && (this.authId != null);
  }

  public void handle(XmlNode paramXmlNode)
  {
    if (isShutdown()) {
      PrironoSystem2.log("(open) Got xml, but we are shut down.", 15, this.owner.logTag);
      return;
    }

    String str1 = paramXmlNode.getAttribute("cmd", "");
    if (str1.equals("isopen")) {
      PrironoSystem2.log("Pull session got isopen cmd.", 15, this.owner.logTag);
      this.isOpenTime = System.currentTimeMillis();
      // The authid is stored before the protocol2 check, so it is kept even when the open then
      // fails.
      this.authId = paramXmlNode.getAttribute("authid", (String)null);

      // A missing attribute reads as "false", so an isopen without protocol2=true fails the open.
      if ("true".equalsIgnoreCase(paramXmlNode.getAttribute("protocol2", "false"))) {
        tryFinish(ComponentStates.SUCCESS);
      } else {
        setProblem(Problems.protocolFailed("isopen had no protocol2=true attribute"));
      }
    }
    else if (!this.owner.handleStatusUpdate(paramXmlNode))
      PrironoSystem2.log(this.owner + 
        "got cmd " + str1 + " while waiting for isopen", 15, 
        this.owner.logTag);
  }

  static PullSession getOwner(PullOpenHandler paramPullOpenHandler)
  {
    return paramPullOpenHandler.owner; }

  public long getIsOpenTime() {
    return this.isOpenTime;
  }

  public void addLinkOptions(MapCollection paramMapCollection) {
    if (paramMapCollection != null) {
      IMapIterator localIMapIterator = paramMapCollection.mapIterator();
      while (localIMapIterator.hasNext()) {
        String str1 = (String)localIMapIterator.getKey();
        String str2 = (String)localIMapIterator.getValue();
        this.linkOptions.setAttribute(str1, str2);
      }
    }
  }

  /**
   * Only read while building the open message, so it must be set before start.
   */
  public void setPlayerRequest(boolean paramBoolean) {
    this.playerRequest = paramBoolean;
  }

  public long getOpenTime() {
    return this.openTime;
  }
}
