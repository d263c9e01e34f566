/*
 * Adds probe reporting to XmlSession. reportStatus writes one status entry for the session into a
 * ProbeReport, depending on whether the session is unstarted, shut down, still opening or open.
 * describeProblem turns a shutdown Problem into readable text. A problem carrying an attached
 * status reply is reported through ProbeStatusHandler instead.
 */
package prirono.osa2;

import prirono.SyncTSComponent;
import prirono.client.ClientEndpoint;
import prirono.client.ProbeReport;
import prirono.client.problem.Problem;
import prirono.client.problem.ProblemItem;
import prirono.util.PrironoException;
import prirono.util.StringBufferWriter;
import prirono.util.StringUtil;
import prirono.util.xml.XmlNodeView;

public abstract class StatusReportingSession extends XmlSession
  implements StatusReporter
{
  /**
   * Checks the problem's items in a fixed order and returns the text for the first match, ending
   * with a generic error number; a null problem gives null.
   */
  private static String describeProblem(Problem problem, String streamName)
  {
    if (problem == null) {
      return null;
    }
    if (problem.hasItem("changes")) {
      return "Applying changes (Error " + problem.errno + ")";
    }
    if (problem.hasItem("notfound")) {
      if (streamName == null)
        return "Stream not found in Prirono system. ";
      return "Stream " + streamName + " not found in Prirono system.";
    }
    if ((problem.hasItem("link")) && 
      (problem.hasItem("parseerr")) && 
      (problem.hasItem("pushoptions"))) {
      return problem.getDebug() == null ? "Ingest option error. " : 
        problem.getDebug();
    }

    if ((problem.hasItem("link")) && 
      (problem.hasItem("noresponse"))) {
      if (streamName == null)
        return "No response or error response. ";
      // Only the part before the first slash is named, so live/cam gives "from live"; a name
      // without a slash is named whole.
      int slash = streamName.indexOf("/");
      if (slash == -1)
        return "No response or error response for " + streamName;
      return "No response or error response from " + streamName.substring(0, slash);
    }

    if (problem.hasItem("ingestoptions")) {
      StringBufferWriter text = new StringBufferWriter();
      // Both the onurl and unknown texts are appended when both items are present; with neither, a
      // generic text is used.
      boolean hasDetails = false;

      if (problem.hasItem("onurl")) {
        hasDetails = true;
        text.appendNullable("Ingest options are not allowed on the source URL");
        ProblemItem item = problem.findItem("onurl");
        if (item != null) {
          text.appendNullable(": ");
          text.appendNullable(StringUtil.formatArray(item.args));
        }
        text.appendNullable(". ");
      }

      if (problem.hasItem("unknown")) {
        hasDetails = true;
        text.appendNullable("Unknown ingest options");
        ProblemItem item = problem.findItem("unknown");
        if (item != null) {
          text.appendNullable(": ");
          text.appendNullable(StringUtil.formatArray(item.args));
        }
        text.appendNullable(". ");
      }

      if (!hasDetails)
        text.appendNullable("Ingest option error");
      return text.toString();
    }

    return "Error " + problem.errno + ". ";
  }

  public StatusReportingSession(String link, SyncTSComponent component, ClientEndpoint endpoint, String logTag)
  {
    super(link, component, endpoint, logTag);
  }

  /**
   * Levels used: 0 for not started or shut down, 2 while waiting for isopen, 4 when open. The
   * session id is recorded first in every case.
   */
  protected final Problem reportStatus(ProbeReport report, String probeName)
  {
    report.put("session-id", getSinkName());
    String description;
    XmlNodeView attached;
    if (!isStarted()) {
      report.addStatus(probeName, "Not started. ", 0, 
        "Session " + getSinkName() + " is not started. ");
    }
    else if (isShutdown()) {
      Problem problem = Problem.fromTask(this, false);
      if (problem == null) {
        report.addStatus(probeName, "No description available. ", 0, 
          "Session " + getSinkName() + " is closed without a problem.");
      }
      else
      {
        attached = problem.getAttached();
        // A status reply attached to the problem is reported as the probe result itself.
        if ((attached != null) && (ProbeStatusHandler.isStatusReply(this, attached)))
          try {
            ProbeStatusHandler.reportProbe(this, attached, report);
            // For this probe name an extra level 4 entry is added after the reply's own entries.
            if (probeName.equals("BCC Setup")) {
              report.addStatus(probeName, null, 4, null);
            }

          }
          catch (PrironoException e)
          {
            report.addStatus(probeName, "Internal probe parse error occurred. ", 0, 
              e.toString());
          }
        else {
          // Only this branch returns the problem; every other path returns null.
          if (!problem.hasItem("description")) {
            description = describeProblem(problem, this.streamName);
            report.addStatus(probeName, description, 0, 
              "Session is shut down without description in problem: " + problem.toString());

            return problem;
          }
          // The description item's first argument is used, with a default text when it has none.
          report.addStatus(probeName, problem.findItem("description").getArg(0, "No description available. "), 0, 
            "Session shut down with: " + problem.toString());
        }
      }
    }
    else if (!isOpen()) {
      report.addStatus(probeName, "Starting up. ", 2, 
        "Session " + getSinkName() + " is waiting for isopen. ");
    }
    else {
      report.addStatus(probeName, null, 4, 
        "Session " + getSinkName() + " is open. ");
    }
    return null;
  }
}
