package prirono.osa2;

import prirono.ComponentStates;
import prirono.ComponentTask;
import prirono.client.ProbeReport;
import prirono.client.ProtocolConstants;
import prirono.client.XmlHandler;
import prirono.util.PrironoException;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

/**
 * Sends a probestatus request and turns the status reply of a push session into entries of the
 * given report. It listens alongside other handlers rather than taking all input.
 */
public final class ProbeStatusHandler extends ComponentTask
  implements XmlHandler, ProtocolConstants
{
  private XmlSession session;
  private final ProbeReport report;
  private final boolean logEnabled;
  private final String probeName;

  public ProbeStatusHandler(XmlSession paramXmlSession, ProbeReport paramProbeReport, boolean paramBoolean, String paramString)
  {
    super(paramXmlSession.clock);
    this.session = paramXmlSession;
    this.report = paramProbeReport;
    this.logEnabled = paramBoolean;
    this.probeName = paramString;
  }

  protected void onStart()
  {
    XmlNode localXmlNode = new XmlNode("e");
    // Passing false adds this handler to the shared listener set before the request goes out, so
    // the reply cannot arrive before the handler is registered.
    setStartTask(this.session.startXmlReceiver(this, false));

    localXmlNode.setAttribute("cmd", "probestatus");
    if (!this.logEnabled) {
      localXmlNode.setAttribute("logsua", "false");
      localXmlNode.setAttribute("logpm", "false");
    }

    this.session.sendToSua(localXmlNode);
  }

  /**
   * A valid probe node is added to the report as is. Otherwise only a push session gets a derived
   * "Pushing" entry; any other session adds nothing.
   */
  public static void reportProbe(XmlSession paramXmlSession, XmlNodeView paramXmlNodeView, ProbeReport paramProbeReport) throws PrironoException
  {
    if (ProbeReport.isValid(paramXmlNodeView)) {
      paramProbeReport.add(new ProbeReport(paramXmlNodeView));
    }
    else if ((paramXmlSession instanceof PushSession)) {
      // The level stays at this value when the start time was never set and the description lacks
      // any of the three Ok markers. With a start time, 4000 ms of age gives 2 and 15000 ms gives
      // 0.
      int i = Integer.MAX_VALUE;
      // A session started within the last 10 seconds is still reported as starting up
      if (paramXmlSession.getStartTime() != -1L) {
        i = paramXmlSession.clock.now() - paramXmlSession.getStartTime() <= 10000L ? 2 : 0;
      }

      String str1 = paramXmlNodeView.getAttribute("userdescription", (String)null);
      String str2 = null;
      // A missing description forces level 0 whatever the session age.
      if (str1 == null) {
        str1 = "No description available. ";
        str2 = "No userdescription in xml probe reply. ";
        i = 0;
      } else if ((str1.indexOf("Src:Ok") != -1) && (str1.indexOf("Push:Ok") != -1) && (str1.indexOf("Backend:Ok") != -1)) {
        i = 4;
      }
      paramProbeReport.addStatus("Pushing", str1, i, str2);
    }
  }

  public static boolean isStatusReply(XmlSession paramXmlSession, XmlNodeView paramXmlNodeView)
  {
    // A node without cmd is compared as "", so it never counts as a status reply.
    return (paramXmlNodeView.getAttribute("cmd", "").equals("status")) && ((paramXmlSession instanceof PushSession));
  }

  public void handle(XmlNode paramXmlNode)
  {
    // Other messages are left unmarked so later listeners and the session still see them.
    if ((isShutdown()) || (!isStatusReply(this.session, paramXmlNode))) return;

    try
    {
      reportProbe(this.session, paramXmlNode, this.report);
      // This mark stops XmlSession.handle from passing the node on. It is set only after
      // reportProbe succeeded; on a parse error the node stays unmarked.
      paramXmlNode.setAttribute("hasBeenHandled", "true");
      tryFinish(ComponentStates.SUCCESS);
    }
    catch (PrironoException localPrironoException)
    {
      // A parse failure is reported under this probe's own name, not under "Pushing".
      this.report.addStatus(this.probeName, "Internal probe parse error occurred. ", 0, localPrironoException.toString());

      tryFinish(40099);
    }
  }
}
