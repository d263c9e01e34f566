/*
 * A shared success value: unwrap returns the object itself, and getErrorCode returns
 * ComponentStates.SUCCESS.
 */
package prirono;

/** The plain success result (code 40001). */
public final class Done implements PrioritizedTask {
    public static final Done RESULT = new Done();

    /**
     * The private constructor keeps RESULT the only instance.
     */
    private Done() {
    }

    @Override
    public Object unwrap() {
        return this;
    }

    @Override
    public int getErrorCode() {
        return ComponentStates.SUCCESS;
    }

    @Override
    public String toString() {
        return "done";
    }
}
