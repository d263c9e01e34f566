package prirono.osa2;

import prirono.ComponentStates;
import prirono.ComponentTask;
import prirono.client.ProtocolConstants;
import prirono.client.problem.Problems;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.util.AttributeParser;
import prirono.util.PrironoException;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

/**
 * Sends a probetime request and accepts only the timeinfo reply carrying the same transaction id.
 */
public final class TimeInfoProbe extends ComponentTask
  implements ProtocolConstants
{
  private String pid;
  public boolean logEnabled;
  private Playback session;
  private String transactionId;
  private TimeInfoListener listener;

  public boolean handleTimeInfo(XmlNode paramXmlNode)
  {
    TimeInfo localTimeInfo;
    boolean bool = false;

    if ((!isShutdown()) && 
      (paramXmlNode.getAttribute("cmd", "").equals("timeinfo")) && 
      (paramXmlNode.getAttribute("tid", "").equals(this.transactionId))) {
      // The node is marked before parsing, so a malformed reply is still consumed and true is
      // returned.
      paramXmlNode.setAttribute("hasBeenHandled", "true");
      try {
        localTimeInfo = parseTimeInfo(paramXmlNode);
      }
      catch (PrironoException localPrironoException) {
        setProblem(Problems.protocolError("Could not parse timeinfo message: " + localPrironoException.getMessage()));
        tryFinish(40099);
        return true;
      }

      this.session.log("timeinfo: Got " + localTimeInfo, 15);
      // Finishing is attempted before the listener is called, so the listener runs after the probe
      // has tried to finish.
      tryFinish(ComponentStates.SUCCESS);
      this.listener.gotTimeInfo(localTimeInfo);
      bool = true;
    }

    return bool;
  }

  protected void setPid(String paramString) {
    this.pid = paramString;
  }

  /**
   * A missing wallclock gives -1. A VOD child selects on-demand info built from that child;
   * otherwise live info is built from the whole node.
   */
  protected static TimeInfo parseTimeInfo(XmlNode paramXmlNode) throws PrironoException {
    long l = AttributeParser.getLong(paramXmlNode, "wallclock", -1L);
    XmlNodeView localXmlNodeView = paramXmlNode.getChild("VOD", (XmlNodeView)null);
    if (localXmlNodeView == null) {
      return new TimeInfoLive(l, paramXmlNode);
    }
    return new TimeInfoOnDemand(l, localXmlNodeView);
  }

  public TimeInfoProbe(Playback paramPlayback, String paramString, TimeInfoListener paramTimeInfoListener)
  {
    super(paramPlayback.clock);
    this.pid = null;
    this.logEnabled = false;
    this.session = paramPlayback;
    this.transactionId = paramString;
    this.listener = paramTimeInfoListener;
  }

  protected void onStart() {
    // setPid must be called before start; otherwise the task fails and no request is sent.
    if (this.pid == null) {
      setProblem(Problems.interruptedTask("Pid of probetime must be set before calling start."));
    } else {
      XmlNode localXmlNode = new XmlNode("e");
      localXmlNode.setAttribute("cmd", "probetime");
      localXmlNode.setAttribute("tid", this.transactionId);
      // logEnabled is public and is read only here, so it must be set before start.
      if (!this.logEnabled) {
        localXmlNode.setAttribute("logsua", "false");
        localXmlNode.setAttribute("logpm", "false");
      }
      this.session.sendToSua(localXmlNode);
    }
  }
}
