/*
 * Pairs a result payload with a suggested HTTP status and provides helpers that find an existing
 * status by following attachment payloads. create avoids stacking statuses: a holder has its inner
 * result tagged, a payload that already carries a status is reused or wrapped as failure 40099,
 * and only otherwise is a new status wrapper made.
 */
package prirono;

import prirono.util.TextAppender;

/**
 * 
 * Result carrying a suggested HTTP status.
 *
 */
public final class StatusResults implements prirono.util.TextAppendable, StatusResult, Attachment {
    private final int status;
    private final String message;
    private final Object payload;
    private final int errorCode;

    public static PrioritizedTask create(final int status, final String message, final Object payload) {
        if (payload instanceof ResultHolder)
            return tagResult(status, message, (ResultHolder)payload);
        // A nonzero status anywhere along the payload's attachment chain keeps the payload; a
        // status of 0 counts as none.
        if (statusOf(payload) != 0) {
            if ( payload instanceof PrioritizedTask )
                return (PrioritizedTask) payload;
            return new WrappedFailure(40099, payload);
        }
        return new StatusResults(status, message, payload);
    }

    public static PrioritizedTask createDefault(final int status, final Object payload) {
        return create(status, null, payload);
    }

    public StatusResults(final int status, final String message, final Object payload) {
        this.status = status;
        this.message = message;

        // Task payloads are stored unwrapped, and the success singleton maps to error code 40099
        // instead of its own code.
        if (payload instanceof PrioritizedTask) {
            final PrioritizedTask summary = (PrioritizedTask) payload;

            this.payload = summary.unwrap();

            errorCode = this.payload == SuccessOutcome.INSTANCE ? 
            		40099 : summary.getErrorCode();
        }
        else {
            this.payload = payload;

            errorCode = 40099;
        }
    }

    public static int statusOf(final Object payload) {
        final StatusResult result = findStatus(payload);
        return result != null ? result.getStatus() : 0;
    }

    public static StatusResult findStatus(final Object currentValue) {
        Object extent = currentValue;

        // Walks from payload to payload; for example, an attachment whose payload is another
        // attachment holding a StatusResult returns that result after two steps, and the first
        // value that is neither ends the walk with null.
        do {
            if (extent instanceof StatusResult) return (StatusResult) extent;
            if (extent instanceof Attachment)
                extent = ((Attachment) extent).getPayload();
            else return null;
        } while (true);
    }

    public static ResultHolder tagResult(final int status, final String message, final ResultHolder candidate) {
        final Object response = candidate.getResult();
        // Returns the holder unchanged when its result already has a status; otherwise returns
        // what withResult gives for the result wrapped in a new status.
        if (statusOf(response) == 0)
            return candidate.withResult(new StatusResults(status, message, response));

        return candidate;
    }

    public void describe(final TextAppender out) {
        out.appendNullable("(suggest HTTP status ").appendInt(status).appendNullable(")");
    }

    @Override
    public Object unwrap() {
        return this;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return String.valueOf(payload);
    }

    @Override
    public TextAppender appendTo(final TextAppender into) {
        return into.appendObject(payload);
    }
}
