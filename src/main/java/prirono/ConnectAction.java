/*
 * Acts on the request queue's current state each time the target channel becomes writable. In
 * state 0 it pumps the next message's content. In state 1 it either sends a generated error body
 * or switches the response to a chunked tunnel. In state 2 it finishes and closes the target. Each
 * branch that starts a pump first removes this listener from the queue, so it is not called again
 * while that pump runs; ConnectStepRunner puts it back. Every pump started is added as a child of
 * the session.
 */
package prirono;

import prirono.util.OctoBuffer;

/**
 * Takes the next request of a queue and pumps
 * its response to the target channel.
 */
public final class ConnectAction implements WritableListener, Location {
    final ConnectSession session;
    private HttpMessage connection;
    private final Runnable successTask;
    private final Runnable failTask;
    private DuplexChannel target;
    private ExceptionPolicy policy;
    private RequestQueue queue;

    private Runnable onComplete;

    public ConnectAction(final ConnectSession session, final DuplexChannel target, final RequestQueue queue,
            final Runnable onComplete, final ExceptionPolicy policy) {
        this.session = session;
        successTask = new ConnectStepRunner(this);
        failTask = new ConnectionTask(this);
        this.target = target;
        this.queue = queue;
        this.onComplete = onComplete;
        this.policy = policy;
    }

    @Override
    public void onWritable() {
        if (session.isCancelled()) return;

        final int step = queue.state();

        if (step == 0) {
            connection = queue.next(false);
            // A null next message, or one the policy rejects, leaves the listener registered and
            // does nothing more.
            if (connection != null && policy.isRetryable(connection)) {
                // Defaults to failTask; only a message the policy says to report gets successTask,
                // which re-registers this action after its content is pumped.
                Runnable sign = failTask;
                if (policy.shouldReport(connection)) sign = successTask;
                queue.removeListener(this);

                final DataPump copier = new DataPump(target, connection.getContent());
                ConnectSession.acceptConnection(session, copier);
                copier.onDone(new ReportingTask(sign, ConnectSession.getDownSink(session), copier));
                copier.start();
            }
        } else if (step == 1) {
            if (policy.isFatal(connection)) {
                final String s = policy.describe(connection, queue, this, failTask, target);

                // A null description leaves the listener registered and sends nothing.
                if (s != null) {
                    // The length comes from the same byte encoding that is written below, so the
                    // header and the body agree.
                    connection.setContentLength(s.getBytes().length);
                    queue.removeListener(this);
                    final OctoBuffer buff = new OctoBuffer();
                    buff.writeAll(connection.getHeaderBytes());
                    buff.writeAll(s.getBytes());
                    final DataPump cpy = new DataPump(target, buff);
                    ConnectSession.acceptConnection(session, cpy);
                    cpy.onDone(failTask);
                    cpy.start();
                }
            } else {
                // A non-fatal response is rewritten to HTTP/1.1 chunked framing, so the removed
                // Content-Length is replaced by per-chunk sizes.
                queue.removeListener(this);
                ((HttpResponse) connection).removeHeader(HttpHeader.CONTENT_LENGTH);
                ((HttpResponse) connection).setHeader(HttpHeader.TRANSFER_ENCODING, "chunked");
                ((HttpResponse) connection).setVersion("HTTP/1.1");
                final ChunkedPump p = new ChunkedPump(this, connection.getContent(), target, failTask, true);
                ConnectSession.acceptConnection(session, p);

                // The queue is wrapped in the down sink and then in the up sink before the tunnel
                // reads from it.
                final FilteredChannel sp = new FilteredChannel(
                        new FilteredChannel(queue, ConnectSession.getDownSink(session)),
                        ConnectSession.getUpSink(session));

                final OperationTunnel tunnel = new OperationTunnel(sp, p);
                tunnel.closeWhenIdle = false;
                ConnectSession.acceptConnection(session, tunnel);
                tunnel.start();
            }
        } else if (step == 2) {
            // State 2 ends the action; any state value other than 0, 1 or 2 falls through every
            // branch and is ignored.
            onComplete.run();
            queue.removeListener(this);
            target.closeChannel();
        }
    }

    static DuplexChannel getTarget(final ConnectAction action) {
        return action.target;
    }

    static RequestQueue getQueue(final ConnectAction action) {
        return action.queue;
    }

    static void setConnection(final ConnectAction action, final HttpMessage connection) {
        action.connection = connection;
    }
}
