/*
 * Manages a pull session over the XML protocol. onStart launches a PullOpenHandler for the open
 * handshake, handleCommand answers the server's player-type and player-validation requests, and
 * updatePlayback starts or skips playback as the session state changes. The session counts as open
 * only once the handshake has succeeded and no authentication is pending. setAuth, setPlaying and
 * the static refreshPlayback all lead into updatePlayback, which first runs queued actions.
 * handleCompletion turns a subtask's failure into this session's result.
 */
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

  protected void handleCommand(XmlNode node)
  {
    String cmd = node.getAttribute("cmd", "");
    // Replies with the registered player types and sends nothing if the constructor was given
    // none.
    if (cmd.equals("reqplayertype")) {
      sendPlayerTypes();
    } else if (cmd.equals("selplayertype")) {
      String player = node.getAttribute("player", null);
      // Player types are looked up by the name used as key in the constructor; an unknown or
      // missing name is a protocol error that lists the known names.
      PlayerType playerType = (PlayerType)this.playerTypes.get(player);
      if (playerType == null) {
        setProblem(Problems.protocolError("Cmd selplayertype reported player value " + player + 
          ". We know only " + 
          StringUtil.formatArray(this.playerTypes.keys())));
      }
      else {
        this.playerSelection.select(playerType, 
          node.getAttribute("nativeseek", "false").equalsIgnoreCase("true"), 
          node.getAttribute("osaseek", "false").equalsIgnoreCase("true"), 
          node.getAttribute("cuepoints", "false").equalsIgnoreCase("true"));
      }
    } else {
      // Both tid and nonce are required. The reply echoes the tid and carries the validator's
      // method and the value it computes from the nonce.
      if (cmd.equals("reqvalidateplayer")) {
        String tid = node.getAttribute("tid", null);
        String nonce = node.getAttribute("nonce", null);
        if ((tid == null) || (nonce == null)) {
          setProblem(Problems.protocolError("Cmd reqvalidateplayer is missing required attribute. tid: " + 
            tid + ", nonce:" + nonce));
          return;
        }
        XmlNode reply = new XmlNode("e").setAttribute("cmd", "dovalidateplayer");
        reply.setAttribute("tid", tid);
        reply.setAttribute("method", this.playerValidator.getMethod());
        reply.setAttribute("value", this.playerValidator.computeValue(nonce));
        sendToSua(reply);
      }
      // This check follows the validation reply instead of replacing it, so reqvalidateplayer is
      // also passed to the validator's handleCommand, as is every other unmatched command.
      if (cmd.equals("playerreq"))
        this.playerValidator.onPlayerRequest();
      else
        this.playerValidator.handleCommand(cmd, node);
    }
  }
  private void updatePlayback() {
    // Queued actions run first, and only once the session is open.
    runPending();
    // An open session with an unstarted playback binds that playback and starts the player, unless
    // player selection has already started.
    if ((isOpen()) && (this.playing != null) && (!this.playing.isStarted())) {
      this.playing.setSession(this);
      bindTo(this.playing);
      if (!this.playerSelection.isStarted()) {
        startPlayer();
      }
    } else if ((!isOpen()) || (!this.autoPlay) || (this.playerSelection.isStarted())) {
      // No start is needed when the session is not open, autoplay is off or selection has already
      // started; the state is logged and onPlayDone still runs.
      String playbackState = "toPlay==null: " + (this.playing == null);
      String sessionState = "pull.isRunning():" + isRunning() + ", isOpen:" + this.pullOpen
        .isShutdown() + ", waitingForAuthOld:" + this.waitingForAuth;
      PrironoSystem2.log("No need to play" + " since: " + sessionState + ", " + (
        this.playing == null ? playbackState : new StringBuilder().
        append(playbackState).append(", playing.isStarted(): ").append(this.playing.isStarted()).toString()), 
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

  private void handleCompletion(ComponentTask task)
  {
    // Only a task that shut down without success is passed on. A Problem result becomes this
    // session's problem; any other result finishes the session with code 40099.
    if ((!task.isSucceeded()) && (task.isShutdown()))
      if ((task.getResult() instanceof Problem))
        setProblem((Problem)task.getResult());
      else
        finish(40099, task.getResult());
  }

  public void setAuth(String authInfo, String authHash)
  {
    // With an auth listener, auth is accepted only after isopen. Accepting it sends the options,
    // clears the wait and may open the session for playback.
    if (this.authListener != null) {
      if (this.pullOpen.isRunning()) {
        PrironoSystem2.log("Someone is asking us to set auth info, but we are still waiting for isopen. ", 15, this.logTag);
      } else {
        this.authHash = authHash;
        this.authInfo = authInfo;
        sendAuthOptions();
        this.waitingForAuth = false;
        updatePlayback();
      } } else {
      // Without an auth listener the values are stored, and they are sent right away only if the
      // open handshake has already succeeded.
      this.authHash = authHash;
      this.authInfo = authInfo;
      if (this.pullOpen.isSucceeded()) {
        PrironoSystem2.log("Someone is asked us to (re-)set auth after session is open - we do that. ", 15, this.logTag);
        sendAuthOptions();
      }
    }
  }

  private void startPlayer()
  {
    // Player selection is started through startSubtask with a PlayerStartTask.
    startSubtask(this.playerSelection, new PlayerStartTask(this));
  }

  private void sendPlayerTypes()
  {
    if (this.playerTypes.isEmpty()) return;
    XmlNode message = new XmlNode("e").setAttribute("cmd", "playertype");
    for (Object playerType : this.playerTypes.values()) {
      XmlNode typeNode = ((PlayerType)playerType).toNode();
      message.addChild(typeNode);
    }
    sendToSua(message);
  }

  private void sendAuthOptions()
  {
    // Both values must be present; otherwise no setoptions message is sent.
    if ((this.authHash == null) || (this.authInfo == null)) return;
    XmlNode message = new XmlNode("e");
    message.setAttribute("cmd", "setoptions");
    message.setAttribute("authinfo", this.authInfo);
    message.setAttribute("authhash", this.authHash);
    sendToSua(message);
  }

  protected void onStart()
  {
    PrironoSystem2.log(toString() + "Starting pull session", 15, this.logTag);
    // The open handler gets PullStartTask as its start step before start is called on it.
    this.pullOpen.setStartTask(new PullStartTask(this));
    this.pullOpen.start();
  }

  protected void configureValidator(String pid, long timeout, long start, UrlResolvedListener listener)
  {
    this.playerValidator.setTimeout(timeout);
    this.playerValidator.configure(pid, start, listener);
  }

  static void refreshPlayback(PullSession session)
  {
    session.updatePlayback();
  }

  static void setWaitingForAuth(PullSession session, boolean waiting) {
    session.waitingForAuth = waiting;
  }

  public void setPlaying(Playback playback) {
    this.playing = playback;
    updatePlayback();
  }

  static void sendAuthOptionsFor(PullSession session) {
    session.sendAuthOptions();
  }

  static void handleCompletionOf(PullSession session, ComponentTask task) {
    session.handleCompletion(task);
  }

  static PlayerValidator getPlayerValidator(PullSession session) {
    return session.playerValidator;
  }

  protected int nextCounter() {
    // Pre-increment, so the first call returns 1.
    return ++this.counter;
  }

  protected boolean isPlaying(Playback playback) {
    return this.playing == playback;
  }

  public boolean isOpen()
  {
    // waitingForAuth keeps the session closed after isopen until it is cleared.
    return (isRunning()) && (this.pullOpen.isSucceeded()) && (!this.waitingForAuth);
  }

  static void sendPlayerTypesFor(PullSession session) {
    session.sendPlayerTypes();
  }

  protected PullSession(SyncTSComponent component, ClientEndpoint endpoint, PlayerValidator validator, String link, String variant, PlayerType[] types, String statId, MapCollection linkOptions, HashMap options, int sessionNumber)
  {
    // The log tag combines the validator id and the session number; for example, id v1 and number
    // 3 give v1-pull-3.
    super(link, component, endpoint, validator
      .getId() + "-pull-" + sessionNumber);
    this.counter = 0;

    this.playerValidator = validator;
    this.url = buildUrl(link, null);
    this.pullOpen = new PullOpenHandler(this, this.url, variant, statId);

    // Validator options are added before the caller's options, and link options go to the
    // handler's extralinkoptions child.
    this.pullOpen.addOptions(validator.getOptions());
    this.pullOpen.addLinkOptions(linkOptions);
    this.pullOpen.addOptions(options);
    bindTo(this.pullOpen);

    this.playerSelection = new PlayerSelection(this, validator, validator, validator);
    for (int i = 0; i < types.length; i++)
      this.playerTypes.put(types[i].name, types[i]);
  }
}
