package prirono;

/** The success of an operation that has nothing else to report (code 40001). */
public final class SuccessOutcome implements PrioritizedTask {
    public static final SuccessOutcome INSTANCE = new SuccessOutcome();

    private SuccessOutcome() {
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
        return "success";
    }
}
