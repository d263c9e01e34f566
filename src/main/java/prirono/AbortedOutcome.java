package prirono;

/** The outcome of work that ended without a result (code 40002). */
public final class AbortedOutcome implements PrioritizedTask {
    public static final AbortedOutcome INSTANCE = new AbortedOutcome();

    private AbortedOutcome() {
    }

    @Override
    public Object unwrap() {
        return this;
    }

    @Override
    public int getErrorCode() {
        return 40002;
    }

    @Override
    public String toString() {
        return "aborted";
    }
}
