package prirono.osa2;

import prirono.Cancellable;
import prirono.ComponentTask;
import prirono.PermilleListener;
import prirono.SyncTSComponent;
import prirono.client.ClientEndpoint;
import prirono.client.ProtocolConstants;
import prirono.client.XmlHandler;
import prirono.client.problem.Problems;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.HashMap;
import prirono.collect.util.HashSet;
import prirono.collect.util.IIterator;
import prirono.collect.util.MapCollection;
import prirono.util.AttributeParser;
import prirono.util.PrironoException;
import prirono.util.TaskExecutor;
import prirono.util.xml.XmlNode;

/**
 * Base for XML sessions. It routes incoming XML to an exclusive receiver or to the listener set,
 * and starts the start-time clock on the first open.
 */
public abstract class XmlSession extends ComponentTask
  implements XmlHandler, ProtocolConstants
{
  private TaskExecutor executor;
  public PermilleListener statusListener;
  private CircularArrayList pendingActions;
  private long startTime = -1L;
  private final HashMap attributes = new HashMap();
  private XmlHandler receiver = null;
  protected final String streamName;
  private final ClientEndpoint transport;
  private HashSet listeners;
  protected final String logTag;

  protected final String buildUrl(String paramString, MapCollection paramMapCollection)
  {
    String str1 = "";
    if (!paramString.toLowerCase().startsWith("prirono://"))
    {
      str1 = "prirono://";
    }

    if ((paramMapCollection != null) && (!paramMapCollection.isEmpty())) {
      IIterator localIIterator = null;
      String str2 = null;
      if (paramString.indexOf("?") != -1) {
        if (paramString.endsWith("&"))
          str2 = "";
        else
          str2 = "&";
      }
      for (localIIterator = paramMapCollection.iterator(); localIIterator.hasNext(); ) {
        String str3 = (String)localIIterator.next();
        String str4 = (String)paramMapCollection.get(str3);
        // "?" starts a new query, an empty separator follows a trailing "&", and otherwise "&"
        // joins the pairs.
        str2 = str2 == null ? "?" : (str2.length() == 0 || str2.endsWith("&")) ? str2 : str2 + 
          "&";
        str2 = str2 + str3 + "=" + str4;
      }
      return str2 == null ? str1 + paramString : str1 + paramString + str2;
    }
    return str1 + paramString;
  }

  private MapCollection getAttributes()
  {
    return this.attributes;
  }

  /**
   * True replaces any earlier exclusive receiver; false adds to the listener set. The returned
   * task serves as the caller's start task.
   */
  protected final Runnable startXmlReceiver(XmlHandler paramXmlHandler, boolean paramBoolean)
  {
    if (paramBoolean) {
      PrironoSystem2.log("XmlReceiver is taking all input.", 15, this.logTag);
      this.receiver = paramXmlHandler;
    } else {
      this.listeners.add(paramXmlHandler);
    }

    return new ReceiverStartTask(this, paramBoolean, paramXmlHandler);
  }

  protected final void runPending()
  {
    // Nothing runs until the subclass reports open. The first open call stamps startTime once, and
    // later calls keep it.
    if (!isOpen()) return;
    if (this.startTime == -1L) {
      this.startTime = this.clock.now();
    }
    if ((this.pendingActions == null) || (this.pendingActions.isEmpty())) return;
    // The list is detached before running, so a nested runPending call cannot run the same actions
    // twice.
    CircularArrayList localCircularArrayList = this.pendingActions;
    this.pendingActions = null;
    for (int i = 0; i < localCircularArrayList.size(); i++)
      ((Runnable)localCircularArrayList.get(i)).run();
  }

  static void setReceiver(XmlSession paramXmlSession, XmlHandler paramXmlHandler)
  {
    paramXmlSession.receiver = paramXmlHandler;
  }
  /**
   * Returns true for every statusupdate, even with no listener or a bad permille. Permille is
   * required and parsed strictly, and a failure becomes a protocol error.
   */
  protected final boolean handleStatusUpdate(XmlNode paramXmlNode) {
    boolean bool = false;

    if (paramXmlNode.getAttribute("cmd", "").equals("statusupdate")) {
      if (this.statusListener != null) {
        try {
          int i = AttributeParser.parseIntStrict(paramXmlNode.getRequiredAttribute("permille"));
          this.statusListener.onStatus(i);
        }
        catch (PrironoException localPrironoException) {
          reportError("Could not get permille from statusupdate: " + paramXmlNode.writeToString());
        }
      }
      bool = true;
    }

    return bool;
  }

  public XmlSession(String paramString1, SyncTSComponent paramSyncTSComponent, ClientEndpoint paramClientEndpoint, String paramString2)
  {
    super(paramSyncTSComponent);

    // Strip the prirono:// scheme and any query to get the plain stream name
    int i = 0;
    if (paramString1.toLowerCase().startsWith("prirono://")) i = "prirono://".length();
    int j = paramString1.indexOf("?");
    if ((i == 0) && (j == -1))
      this.streamName = paramString1;
    else if (j == -1)
      this.streamName = paramString1.substring(i);
    else {
      this.streamName = paramString1.substring(i, j);
    }

    this.transport = paramClientEndpoint;
    // The transport becomes a dependency, and this session registers with it as its XML handler.
    addDependency(this.transport);
    this.listeners = new HashSet();
    this.transport.register(this);
    this.logTag = paramString2;
    setStartTask(new ProtocolListener(this));
  }

  protected final void sendWithAttributes(XmlNode paramXmlNode) {
    paramXmlNode.addAttributes(getAttributes());
    sendToSua(paramXmlNode);
  }

  public final String getSinkName() {
    return this.transport.toString();
  }

  public String toString() {
    return this.transport.toString();
  }

  protected final Cancellable runOrQueue(Runnable paramRunnable)
  {
    Cancellable localCancellable = null;
    // Without an executor the runnable runs synchronously and null is returned, so callers must
    // check for null.
    if (this.executor == null)
    {
      paramRunnable.run();
    }
    else localCancellable = this.executor.submit(paramRunnable);
    return localCancellable;
  }

  public final void handle(XmlNode paramXmlNode)
  {
    PrironoSystem2.log("xml-protocol SUA -> OSA:\n" + paramXmlNode.toXmlString(), 15, this.logTag);
    // With an exclusive receiver, everything goes only to it. Otherwise listeners run until one
    // sets hasBeenHandled; then status updates are handled, and only then handleCommand.
    if (this.receiver == null) {
      Object[] arrayOfObject = this.listeners.keys();
      for (int i = 0; i < arrayOfObject.length; i++) {
        XmlHandler localXmlHandler = (XmlHandler)arrayOfObject[i];
        localXmlHandler.handle(paramXmlNode);
        if (paramXmlNode.getAttribute("hasBeenHandled", "").equalsIgnoreCase("true")) {
          return;
        }
      }
      if (!handleStatusUpdate(paramXmlNode)) {
        handleCommand(paramXmlNode);
      }
    }
    else {
      this.receiver.handle(paramXmlNode);
    }
  }

  public final void setExecutor(TaskExecutor paramTaskExecutor) {
    this.executor = paramTaskExecutor;
  }

  protected final void reportError(String paramString) {
    setProblem(Problems.protocolError(paramString));
  }

  protected final void sendToSua(XmlNode paramXmlNode) {
    PrironoSystem2.log("xml-protocol OSA -> SUA:\n" + paramXmlNode.toXmlString(), 15, this.logTag);
    this.transport.send(paramXmlNode);
  }

  protected abstract void handleCommand(XmlNode paramXmlNode);

  static XmlHandler getReceiver(XmlSession paramXmlSession)
  {
    return paramXmlSession.receiver; }

  static HashSet getListeners(XmlSession paramXmlSession) {
    return paramXmlSession.listeners;
  }

  public final long getStartTime() {
    return this.startTime;
  }

  public abstract boolean isOpen();
}
