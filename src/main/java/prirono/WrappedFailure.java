/*
 * Pairs a failure code with a payload. unwrap and getPayload both return the payload, so
 * Values.unwrap steps through to it. getErrorCode gives the code, describe shows only the code,
 * and toString shows only the payload.
 */
package prirono;

/** A failure code around a payload that is not a result itself. */
public final class WrappedFailure implements PrioritizedTask, Attachment {
    private final int code;
    private final Object payload;

    public WrappedFailure(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    @Override
    public Object unwrap() {
        return payload;
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public void describe(prirono.util.TextAppender into) {
        into.appendNullable("(failure " + code + ")");
    }

    @Override
    public String toString() {
        return String.valueOf(payload);
    }
}
