/*
 * Runs one probe-status exchange on an XmlSession. onStart registers this handler as a
 * non-exclusive listener and sends a probestatus request, and handle then waits for the matching
 * status reply. reportProbe turns a reply into ProbeReport entries. isStatusReply and reportProbe
 * are also used by StatusReportingSession, which applies the same logic to a reply attached to a
 * session problem.
 */
package prirono.osa2;

import prirono.ComponentStates;
import prirono.ComponentTask;
import prirono.client.ProbeReport;
import prirono.client.ProtocolConstants;
import prirono.client.XmlHandler;
import prirono.util.PrironoException;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

public final class ProbeStatusHandler extends ComponentTask
  implements XmlHandler, ProtocolConstants
{
  private XmlSession session;
  private final ProbeReport report;
  private final boolean logEnabled;
  private final String probeName;

  public ProbeStatusHandler(XmlSession session, ProbeReport report, boolean logEnabled, String probeName)
  {
    super(session.clock);
    this.session = session;
    this.report = report;
    this.logEnabled = logEnabled;
    this.probeName = probeName;
  }

  protected void onStart()
  {
    XmlNode request = new XmlNode("e");
    setStartTask(this.session.startXmlReceiver(this, false));

    request.setAttribute("cmd", "probestatus");
    // The logging attributes are sent as false only when logEnabled is false; otherwise they are
    // left out.
    if (!this.logEnabled) {
      request.setAttribute("logsua", "false");
      request.setAttribute("logpm", "false");
    }

    this.session.sendToSua(request);
  }

  public static void reportProbe(XmlSession session, XmlNodeView reply, ProbeReport report) throws PrironoException
  {
    if (ProbeReport.isValid(reply)) {
      report.add(new ProbeReport(reply));
    }
    else if ((session instanceof PushSession)) {
      // Level stays Integer.MAX_VALUE when the session has no start time (-1). For example, a
      // start at 1000 and now at 9000 gives 8000 ms, so level 2; 12000 ms after the start it would
      // be 0.
      int level = Integer.MAX_VALUE;
      // A session started within the last 10 seconds is still reported as starting up
      if (session.getStartTime() != -1L) {
        level = session.clock.now() - session.getStartTime() <= 10000L ? 2 : 0;
      }

      String text = reply.getAttribute("userdescription", null);
      String debug = null;
      if (text == null) {
        text = "No description available. ";
        debug = "No userdescription in xml probe reply. ";
        level = 0;
      } else if ((text.indexOf("Src:Ok") != -1) && (text.indexOf("Push:Ok") != -1) && (text.indexOf("Backend:Ok") != -1)) {
        level = 4;
      }
      report.addStatus("Pushing", text, level, debug);
    }
  }

  public static boolean isStatusReply(XmlSession session, XmlNodeView node)
  {
    return (node.getAttribute("cmd", "").equals("status")) && ((session instanceof PushSession));
  }

  public void handle(XmlNode node)
  {
    // Only status replies on a push session are consumed; any other node is left for the other
    // listeners.
    if ((isShutdown()) || (!isStatusReply(this.session, node))) return;

    try
    {
      reportProbe(this.session, node, this.report);
      // Marking the node stops XmlSession.handle from passing it to further listeners or to
      // handleCommand.
      node.setAttribute("hasBeenHandled", "true");
      tryFinish(ComponentStates.SUCCESS);
    }
    catch (PrironoException e)
    {
      this.report.addStatus(this.probeName, "Internal probe parse error occurred. ", 0, e.toString());

      tryFinish(40099);
    }
  }
}
