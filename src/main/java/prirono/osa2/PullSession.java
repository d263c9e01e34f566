package prirono.osa2;

import prirono.ComponentTask;
import prirono.MessageListener;
import prirono.SyncTSComponent;
import prirono.client.ClientEndpoint;
import prirono.client.ProtocolConstants;
import prirono.client.XmlHandler;
import prirono.client.problem.Problem;
import prirono.client.problem.Problems;
import prirono.collect.util.HashMap;
import prirono.collect.util.MapCollection;
import prirono.osa2.listeners.UrlResolvedListener;
import prirono.util.StringUtil;
import prirono.util.xml.XmlNode;

/**
 * Pull session that opens through PullOpenHandler, optionally waits for auth, and then starts
 * player selection and playback.
 */
public final class PullSession extends StatusReportingSession
  implements XmlHandler, ProtocolConstants
{
  private String authInfo;
  private String authHash;
  private Playback playing;
  public boolean autoPlay = false;
  public boolean ready = false;

  public MessageListener authListener = null;
  private boolean waitingForAuth = false;

  public boolean closing = false;

  public Runnable onPlayDone = null;
  private final HashMap playerTypes = new HashMap();
  private int counter;
  private final PlayerValidator playerValidator;
  private final String url;
  protected final PullOpenHandler pullOpen;
  protected final PlayerSelection playerSelection;

  /**
   * Reached only when no exclusive receiver is set and no listener marked the node handled.
   */
  protected void handleCommand(XmlNode paramXmlNode)
  {
    String str = paramXmlNode.getAttribute("cmd", "");
    if (str.equals("reqplayertype")) {
      sendPlayerTypes();
    } else if (str.equals("selplayertype")) {
      String str2 = paramXmlNode.getAttribute("player", (String)null);
      PlayerType localPlayerType = (PlayerType)this.playerTypes.get(str2);
      // A missing or unknown player name fails the session and lists the known names.
      if (localPlayerType == null) {
        setProblem(Problems.protocolError("Cmd selplayertype reported player value " + str2 + 
          ". We know only " + 
          StringUtil.formatArray(this.playerTypes.keys())));
      }
      else {
        // Missing flags default to false, and the comparison is case-insensitive.
        this.playerSelection.select(localPlayerType, 
          paramXmlNode.getAttribute("nativeseek", "false").equalsIgnoreCase("true"), 
          paramXmlNode.getAttribute("osaseek", "false").equalsIgnoreCase("true"), 
          paramXmlNode.getAttribute("cuepoints", "false").equalsIgnoreCase("true"));
      }
    } else {
      if (str.equals("reqvalidateplayer")) {
        String str1 = paramXmlNode.getAttribute("tid", (String)null);
        String str3 = paramXmlNode.getAttribute("nonce", (String)null);
        // Both tid and nonce are required; the reply carries the validator's method and a value
        // computed from the nonce.
        if ((str1 == null) || (str3 == null)) {
          setProblem(Problems.protocolError("Cmd reqvalidateplayer is missing required attribute. tid: " + 
            str1 + ", nonce:" + str3));
          return;
        }
        XmlNode localXmlNode = new XmlNode("e").setAttribute("cmd", "dovalidateplayer");
        localXmlNode.setAttribute("tid", str1);
        localXmlNode.setAttribute("method", this.playerValidator.getMethod());
        localXmlNode.setAttribute("value", this.playerValidator.computeValue(str3));
        sendToSua(localXmlNode);
      }
      // Because reqvalidateplayer is not "playerreq", the validator's handleCommand also receives
      // it after the reply is sent.
      if (str.equals("playerreq"))
        this.playerValidator.onPlayerRequest();
      else
        this.playerValidator.handleCommand(str, paramXmlNode);
    }
  }
  private void updatePlayback() {
    // Pending actions run first, so the start time is stamped before playback is decided.
    runPending();
    // A new playback is bound and the player started if needed. onPlayDone is not run on this
    // path.
    if ((isOpen()) && (this.playing != null) && (!this.playing.isStarted())) {
      this.playing.setSession(this);
      bindTo(this.playing);
      if (!this.playerSelection.isStarted()) {
        startPlayer();
      }
    } else if ((!isOpen()) || (!this.autoPlay) || (this.playerSelection.isStarted())) {
      String str2 = "toPlay==null: " + (this.playing == null);
      String str3 = "pull.isRunning():" + isRunning() + ", isOpen:" + this.pullOpen
        .isShutdown() + ", waitingForAuthOld:" + this.waitingForAuth;
      PrironoSystem2.log("No need to play" + " since: " + str3 + ", " + (
        this.playing == null ? str2 : new StringBuilder().
        append(str2).append(", playing.isStarted(): ").append(this.playing.isStarted()).toString()), 
        15, this.logTag);
      if (this.onPlayDone != null)
        this.onPlayDone.run(); 
    } else { startPlayer();
      if (this.onPlayDone != null)
        this.onPlayDone.run();
    }
  }

  public String toString()
  {
    return "PullSes(" + this.url + ") ";
  }

  private void handleCompletion(ComponentTask paramComponentTask)
  {
    // Only a subtask that shut down without success affects the session. A Problem result is
    // passed on; any other result finishes with code 40099.
    if ((!paramComponentTask.isSucceeded()) && (paramComponentTask.isShutdown()))
      if ((paramComponentTask.getResult() instanceof Problem))
        setProblem((Problem)paramComponentTask.getResult());
      else
        finish(40099, paramComponentTask.getResult());
  }

  public void setAuth(String paramString1, String paramString2)
  {
    if (this.authListener != null) {
      // With an auth listener, auth set while the open is still running is logged and not stored.
      if (this.pullOpen.isRunning()) {
        PrironoSystem2.log("Someone is asking us to set auth info, but we are still waiting for isopen. ", 15, this.logTag);
      } else {
        this.authHash = paramString2;
        this.authInfo = paramString1;
        sendAuthOptions();
        this.waitingForAuth = false;
        updatePlayback();
      } } else {
      // Without an auth listener, the values are stored and sent only if the open already
      // succeeded.
      this.authHash = paramString2;
      this.authInfo = paramString1;
      if (this.pullOpen.isSucceeded()) {
        PrironoSystem2.log("Someone is asked us to (re-)set auth after session is open - we do that. ", 15, this.logTag);
        sendAuthOptions();
      }
    }
  }

  private void startPlayer()
  {
    startSubtask(this.playerSelection, new PlayerStartTask(this));
  }

  private void sendPlayerTypes()
  {
    // With no player types nothing is sent, not even an empty list.
    if (this.playerTypes.isEmpty()) return;
    XmlNode localXmlNode = new XmlNode("e").setAttribute("cmd", "playertype");
    for (Object localObject : this.playerTypes.values()) {
      XmlNode localXmlNode1 = ((PlayerType)localObject).toNode();
      localXmlNode.addChild(localXmlNode1);
    }
    sendToSua(localXmlNode);
  }

  private void sendAuthOptions()
  {
    // Both auth values are required; if either is missing nothing is sent.
    if ((this.authHash == null) || (this.authInfo == null)) return;
    XmlNode localXmlNode = new XmlNode("e");
    localXmlNode.setAttribute("cmd", "setoptions");
    localXmlNode.setAttribute("authinfo", this.authInfo);
    localXmlNode.setAttribute("authhash", this.authHash);
    sendToSua(localXmlNode);
  }

  protected void onStart()
  {
    PrironoSystem2.log(toString() + "Starting pull session", 15, this.logTag);
    // The open handler's start task must be set before it starts.
    this.pullOpen.setStartTask(new PullStartTask(this));
    this.pullOpen.start();
  }

  protected void configureValidator(String paramString, long paramLong1, long paramLong2, UrlResolvedListener paramUrlResolvedListener)
  {
    this.playerValidator.setTimeout(paramLong1);
    this.playerValidator.configure(paramString, paramLong2, paramUrlResolvedListener);
  }

  static void refreshPlayback(PullSession paramPullSession)
  {
    paramPullSession.updatePlayback();
  }

  static void setWaitingForAuth(PullSession paramPullSession, boolean paramBoolean) {
    paramPullSession.waitingForAuth = paramBoolean;
  }

  public void setPlaying(Playback paramPlayback) {
    this.playing = paramPlayback;
    updatePlayback();
  }

  static void sendAuthOptionsFor(PullSession paramPullSession) {
    paramPullSession.sendAuthOptions();
  }

  static void handleCompletionOf(PullSession paramPullSession, ComponentTask paramComponentTask) {
    paramPullSession.handleCompletion(paramComponentTask);
  }

  static PlayerValidator getPlayerValidator(PullSession paramPullSession) {
    return paramPullSession.playerValidator;
  }

  protected int nextCounter() {
    // Pre-increment, so the first call returns 1.
    return ++this.counter;
  }

  protected boolean isPlaying(Playback paramPlayback) {
    return this.playing == paramPlayback;
  }

  public boolean isOpen()
  {
    // Open means running, the open handler succeeded, and no auth wait is pending.
    return (isRunning()) && (this.pullOpen.isSucceeded()) && (!this.waitingForAuth);
  }

  static void sendPlayerTypesFor(PullSession paramPullSession) {
    paramPullSession.sendPlayerTypes();
  }

  protected PullSession(SyncTSComponent paramSyncTSComponent, ClientEndpoint paramClientEndpoint, PlayerValidator paramPlayerValidator, String paramString1, String paramString2, PlayerType[] paramArrayOfPlayerType, String paramString3, MapCollection paramMapCollection, HashMap paramHashMap, int paramInt)
  {
    // The log tag has the form "<validator id>-pull-<n>".
    super(paramString1, paramSyncTSComponent, paramClientEndpoint, paramPlayerValidator
      .getId() + "-pull-" + paramInt);
    this.counter = 0;

    this.playerValidator = paramPlayerValidator;
    // Built without options, so the URL only gains the scheme prefix when missing.
    this.url = buildUrl(paramString1, (MapCollection)null);
    this.pullOpen = new PullOpenHandler(this, this.url, paramString2, paramString3);

    // Validator options are copied first and the caller's map after them; link options go onto the
    // open message's child node.
    this.pullOpen.addOptions(paramPlayerValidator.getOptions());
    this.pullOpen.addLinkOptions(paramMapCollection);
    this.pullOpen.addOptions(paramHashMap);
    bindTo(this.pullOpen);

    this.playerSelection = new PlayerSelection(this, paramPlayerValidator, paramPlayerValidator, paramPlayerValidator);
    // Player types are keyed by name for selplayertype lookups.
    for (int i = 0; i < paramArrayOfPlayerType.length; i++)
      this.playerTypes.put(paramArrayOfPlayerType[i].name, paramArrayOfPlayerType[i]);
  }
}
