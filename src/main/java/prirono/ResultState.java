package prirono;

/** A result code with its value, usable as a stop request. */
public abstract class ResultState implements StopRequest {
    protected int code;
    protected Object value;

    @Override
    public Object unwrap() {
        return value;
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public String toString() {
        return ComponentStates.describe(code) + (value == null || value == this ? "" : ": " + value);
    }
}
