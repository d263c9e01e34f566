package prirono.osa2;

/** A session that can put its state into a probe report (see StatusReportingSession.reportStatus). */
public interface StatusReporter {
}
