/*
 * Base for XML protocol sessions over a ClientEndpoint. The constructor derives the stream name
 * and registers the session with the endpoint, sendToSua logs and sends outgoing nodes, and handle
 * dispatches incoming ones. Handlers join through startXmlReceiver either as the single exclusive
 * receiver, which then gets all input, or as one of several listeners. Nodes no listener claims go
 * to status-update handling and then to the subclass's handleCommand. Queued actions run once the
 * subclass reports isOpen.
 */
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

  protected final String buildUrl(String link, MapCollection options)
  {
    String prefix = "";
    if (!link.toLowerCase().startsWith("prirono://"))
    {
      prefix = "prirono://";
    }

    if ((options != null) && (!options.isEmpty())) {
      IIterator it = null;
      String query = null;
      // An existing query gets a joining & unless the link already ends with one; in that case the
      // empty string starts the pairs.
      if (link.indexOf("?") != -1) {
        if (link.endsWith("&"))
          query = "";
        else
          query = "&";
      }
      for (it = options.iterator(); it.hasNext(); ) {
        String key = (String)it.next();
        String value = (String)options.get(key);
        query = query == null ? "?" : (query.length() == 0 || query.endsWith("&")) ? query : query + 
          "&";
        query = query + key + "=" + value;
      }
      return query == null ? prefix + link : prefix + link + query;
    }
    return prefix + link;
  }

  private MapCollection getAttributes()
  {
    return this.attributes;
  }

  protected final Runnable startXmlReceiver(XmlHandler handler, boolean exclusive)
  {
    // An exclusive handler replaces any previous receiver and bypasses the listener set.
    if (exclusive) {
      PrironoSystem2.log("XmlReceiver is taking all input.", 15, this.logTag);
      this.receiver = handler;
    } else {
      this.listeners.add(handler);
    }

    return new ReceiverStartTask(this, exclusive, handler);
  }

  protected final void runPending()
  {
    if (!isOpen()) return;
    // The first call after the session opens fixes the start time that status probes use.
    if (this.startTime == -1L) {
      this.startTime = this.clock.now();
    }
    if ((this.pendingActions == null) || (this.pendingActions.isEmpty())) return;
    // The queue is detached before it runs, so each batch runs only once.
    CircularArrayList actions = this.pendingActions;
    this.pendingActions = null;
    for (int i = 0; i < actions.size(); i++)
      ((Runnable)actions.get(i)).run();
  }

  static void setReceiver(XmlSession session, XmlHandler handler)
  {
    session.receiver = handler;
  }
  protected final boolean handleStatusUpdate(XmlNode node) {
    boolean handled = false;

    // A statusupdate counts as handled even without a status listener or when its permille cannot
    // be parsed; the parse failure records a protocol error.
    if (node.getAttribute("cmd", "").equals("statusupdate")) {
      if (this.statusListener != null) {
        try {
          int permille = AttributeParser.parseIntStrict(node.getRequiredAttribute("permille"));
          this.statusListener.onStatus(permille);
        }
        catch (PrironoException e) {
          reportError("Could not get permille from statusupdate: " + node.writeToString());
        }
      }
      handled = true;
    }

    return handled;
  }

  public XmlSession(String link, SyncTSComponent component, ClientEndpoint endpoint, String logTag)
  {
    super(component);

    // Strip the prirono:// scheme and any query to get the plain stream name
    int nameStart = 0;
    if (link.toLowerCase().startsWith("prirono://")) nameStart = "prirono://".length();
    int queryStart = link.indexOf("?");
    if ((nameStart == 0) && (queryStart == -1))
      this.streamName = link;
    else if (queryStart == -1)
      this.streamName = link.substring(nameStart);
    else {
      this.streamName = link.substring(nameStart, queryStart);
    }

    this.transport = endpoint;
    // The endpoint becomes a dependency of this task, and this session is registered with it.
    addDependency(this.transport);
    this.listeners = new HashSet();
    this.transport.register(this);
    this.logTag = logTag;
    setStartTask(new ProtocolListener(this));
  }

  protected final void sendWithAttributes(XmlNode node) {
    node.addAttributes(getAttributes());
    sendToSua(node);
  }

  public final String getSinkName() {
    return this.transport.toString();
  }

  public String toString() {
    return this.transport.toString();
  }

  /**
   * Without an executor the task runs at once and null is returned; otherwise it is submitted and
   * the executor's Cancellable is returned.
   */
  protected final Cancellable runOrQueue(Runnable task)
  {
    Cancellable cancellable = null;
    if (this.executor == null)
    {
      task.run();
    }
    else cancellable = this.executor.submit(task);
    return cancellable;
  }

  public final void handle(XmlNode node)
  {
    PrironoSystem2.log("xml-protocol SUA -> OSA:\n" + node.toXmlString(), 15, this.logTag);
    if (this.receiver == null) {
      // Listeners are tried in turn until one sets hasBeenHandled on the node; nodes that none
      // claim go to status-update handling and then to handleCommand.
      Object[] handlers = this.listeners.keys();
      for (int i = 0; i < handlers.length; i++) {
        XmlHandler handler = (XmlHandler)handlers[i];
        handler.handle(node);
        if (node.getAttribute("hasBeenHandled", "").equalsIgnoreCase("true")) {
          return;
        }
      }
      if (!handleStatusUpdate(node)) {
        handleCommand(node);
      }
    }
    else {
      // An exclusive receiver gets every node, including status updates, and must handle them
      // itself.
      this.receiver.handle(node);
    }
  }

  public final void setExecutor(TaskExecutor executor) {
    this.executor = executor;
  }

  protected final void reportError(String message) {
    setProblem(Problems.protocolError(message));
  }

  protected final void sendToSua(XmlNode node) {
    PrironoSystem2.log("xml-protocol OSA -> SUA:\n" + node.toXmlString(), 15, this.logTag);
    this.transport.send(node);
  }

  protected abstract void handleCommand(XmlNode node);

  static XmlHandler getReceiver(XmlSession session)
  {
    return session.receiver; }

  static HashSet getListeners(XmlSession session) {
    return session.listeners;
  }

  public final long getStartTime() {
    return this.startTime;
  }

  public abstract boolean isOpen();
}
