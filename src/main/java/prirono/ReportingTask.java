package prirono;

import java.nio.charset.StandardCharsets;
import prirono.util.Sink;

/** After a pump: reports the bytes it moved to the sink, then runs the next step. */
final class ReportingTask implements Runnable {
    private final Runnable next;
    private final Sink sink;
    private final DataPump pump;

    ReportingTask(Runnable next, Sink sink, DataPump pump) {
        this.next = next;
        this.sink = sink;
        this.pump = pump;
    }

    @Override
    public void run() {
        if (sink != null) {
            byte[] report = ("pumped " + pump.getTotalBytes() + " bytes: " + pump.result() + "\n")
                    .getBytes(StandardCharsets.ISO_8859_1);
            sink.put(report, 0, report.length);
        }
        next.run();
    }
}
