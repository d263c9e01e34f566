package prirono;

import java.util.Queue;

/** The response policy of a tunnel: errors described are kept in the tunnel's queue. */
public final class QueueSinkB extends ExceptionPolicy {
    private final Queue<String> queue;

    public QueueSinkB(Queue<String> queue) {
        this.queue = queue;
    }

    @Override
    public String describe(ErrorInfo info, ErrorContext context, Location location, Runnable exceptionTask,
            Details details) {
        String text = "Response " + info + " failed in " + context;
        queue.add(text);
        return text;
    }
}
