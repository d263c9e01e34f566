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
   * Maps a problem to user text. Checks run in order and the first match wins; a null problem
   * gives null, and anything unmatched gives "Error <errno>. ".
   */
  private static String describeProblem(Problem paramProblem, String paramString)
  {
    String str1;
    if (paramProblem == null) {
      return null;
    }
    if (paramProblem.hasItem("changes")) {
      return "Applying changes (Error " + paramProblem.errno + ")";
    }
    if (paramProblem.hasItem("notfound")) {
      if (paramString == null)
        return "Stream not found in Prirono system. ";
      return "Stream " + paramString + " not found in Prirono system.";
    }
    if ((paramProblem.hasItem("link")) && 
      (paramProblem.hasItem("parseerr")) && 
      (paramProblem.hasItem("pushoptions"))) {
      return paramProblem.getDebug() == null ? "Ingest option error. " : 
        paramProblem.getDebug();
    }

    if ((paramProblem.hasItem("link")) && 
      (paramProblem.hasItem("noresponse"))) {
      // Example: "host/stream" gives "No response or error response from host".
      if (paramString == null)
        return "No response or error response. ";
      int i = paramString.indexOf("/");
      if (i == -1)
        return "No response or error response for " + paramString;
      return "No response or error response from " + paramString.substring(0, i);
    }

    // Both onurl and unknown texts may be appended; when neither is present a generic text is
    // used.
    if (paramProblem.hasItem("ingestoptions")) {
      StringBufferWriter localStringBufferWriter = new StringBufferWriter();
      boolean bool = false;

      if (paramProblem.hasItem("onurl")) {
        bool = true;
        localStringBufferWriter.appendNullable("Ingest options are not allowed on the source URL");
        ProblemItem localProblemItem = paramProblem.findItem("onurl");
        if (localProblemItem != null) {
          localStringBufferWriter.appendNullable(": ");
          localStringBufferWriter.appendNullable(StringUtil.formatArray(localProblemItem.args));
        }
        localStringBufferWriter.appendNullable(". ");
      }

      if (paramProblem.hasItem("unknown")) {
        bool = true;
        localStringBufferWriter.appendNullable("Unknown ingest options");
        ProblemItem localProblemItem = paramProblem.findItem("unknown");
        if (localProblemItem != null) {
          localStringBufferWriter.appendNullable(": ");
          localStringBufferWriter.appendNullable(StringUtil.formatArray(localProblemItem.args));
        }
        localStringBufferWriter.appendNullable(". ");
      }

      if (!bool)
        localStringBufferWriter.appendNullable("Ingest option error");
      return localStringBufferWriter.toString();
    }

    str1 = "Error " + paramProblem.errno + ". ";
    return str1;
  }

  public StatusReportingSession(String paramString1, SyncTSComponent paramSyncTSComponent, ClientEndpoint paramClientEndpoint, String paramString2)
  {
    super(paramString1, paramSyncTSComponent, paramClientEndpoint, paramString2);
  }

  /**
   * Puts the session id, then adds exactly one status for the state: not started, shut down,
   * waiting for isopen, or open. A problem is returned only when it had no description.
   */
  protected final Problem reportStatus(ProbeReport report, String probeName)
  {
    report.put("session-id", getSinkName());
    String str2;
    XmlNodeView localXmlNodeView;
    if (!isStarted()) {
      report.addStatus(probeName, "Not started. ", 0, 
        "Session " + getSinkName() + " is not started. ");
    }
    else if (isShutdown()) {
      Problem localProblem = Problem.fromTask(this, false);
      if (localProblem == null) {
        report.addStatus(probeName, "No description available. ", 0, 
          "Session " + getSinkName() + " is closed without a problem.");
      }
      else
      {
        localXmlNodeView = localProblem.getAttached();
        // A shut-down problem carrying a status reply is reported as if that reply had come from a
        // live probe.
        if ((localXmlNodeView != null) && (ProbeStatusHandler.isStatusReply(this, localXmlNodeView)))
          try {
            ProbeStatusHandler.reportProbe(this, localXmlNodeView, report);
            // The "BCC Setup" probe gets an extra level 4 entry with no text.
            if (probeName.equals("BCC Setup")) {
              report.addStatus(probeName, null, 4, null);
            }

          }
          catch (PrironoException localPrironoException)
          {
            report.addStatus(probeName, "Internal probe parse error occurred. ", 0, 
              localPrironoException.toString());
          }
        else {
          if (!localProblem.hasItem("description")) {
            str2 = describeProblem(localProblem, this.streamName);
            report.addStatus(probeName, str2, 0, 
              "Session is shut down without description in problem: " + localProblem.toString());

            return localProblem;
          }
          // The first argument of the description item is shown, with a default text when it is
          // absent.
          report.addStatus(probeName, localProblem.findItem("description").getArg(0, "No description available. "), 0, 
            "Session shut down with: " + localProblem.toString());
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
