package prirono;

import java.util.Queue;

/** The request policy of a tunnel: errors described are kept in the tunnel's queue. */
public final class QueueSinkA extends ExceptionPolicy {
    private final Queue<String> queue;

    public QueueSinkA(Queue<String> queue) {
        this.queue = queue;
    }

    @Override
    public String describe(ErrorInfo info, ErrorContext context, Location location, Runnable exceptionTask,
            Details details) {
        String text = "Request " + info + " failed in " + context;
        queue.add(text);
        return text;
    }
}
