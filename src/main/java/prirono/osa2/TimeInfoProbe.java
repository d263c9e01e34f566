/*
 * Requests time information for a playback. onStart sends probetime with a transaction id.
 * handleTimeInfo, given an incoming node, accepts only the timeinfo reply with that id, parses it
 * into live or on-demand TimeInfo, finishes the task and notifies the listener. setPid must be
 * called before start.
 */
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

public final class TimeInfoProbe extends ComponentTask
  implements ProtocolConstants
{
  private String pid;
  public boolean logEnabled;
  private Playback session;
  private String transactionId;
  private TimeInfoListener listener;

  public boolean handleTimeInfo(XmlNode node)
  {
    TimeInfo info;
    boolean handled = false;

    if ((!isShutdown()) && 
      (node.getAttribute("cmd", "").equals("timeinfo")) && 
      (node.getAttribute("tid", "").equals(this.transactionId))) {
      node.setAttribute("hasBeenHandled", "true");
      try {
        info = parseTimeInfo(node);
      }
      catch (PrironoException e) {
        setProblem(Problems.protocolError("Could not parse timeinfo message: " + e.getMessage()));
        tryFinish(40099);
        return true;
      }

      this.session.log("timeinfo: Got " + info, 15);
      // The task is finished before the listener is notified.
      tryFinish(ComponentStates.SUCCESS);
      this.listener.gotTimeInfo(info);
      handled = true;
    }

    return handled;
  }

  protected void setPid(String pid) {
    this.pid = pid;
  }

  protected static TimeInfo parseTimeInfo(XmlNode node) throws PrironoException {
    // A missing wallclock attribute gives -1. A VOD child selects on-demand info; otherwise the
    // whole node is parsed as live.
    long wallclock = AttributeParser.getLong(node, "wallclock", -1L);
    XmlNodeView vod = node.getChild("VOD", null);
    if (vod == null) {
      return new TimeInfoLive(wallclock, node);
    }
    return new TimeInfoOnDemand(wallclock, vod);
  }

  public TimeInfoProbe(Playback session, String transactionId, TimeInfoListener listener)
  {
    super(session.clock);
    this.pid = null;
    this.logEnabled = false;
    this.session = session;
    this.transactionId = transactionId;
    this.listener = listener;
  }

  protected void onStart() {
    // Without a pid the task fails with an interrupted-task problem and nothing is sent.
    if (this.pid == null) {
      setProblem(Problems.interruptedTask("Pid of probetime must be set before calling start."));
    } else {
      XmlNode request = new XmlNode("e");
      request.setAttribute("cmd", "probetime");
      request.setAttribute("tid", this.transactionId);
      if (!this.logEnabled) {
        request.setAttribute("logsua", "false");
        request.setAttribute("logpm", "false");
      }
      this.session.sendToSua(request);
    }
  }
}
