package prirono;

/** The task codes of timers. */
public final class TimerKinds {
    private TimerKinds() {
    }

    /** A timer firing: code 10010, not a final result. */
    public static final PrioritizedTask FIRE = new PrioritizedTask() {
        @Override
        public Object unwrap() {
            return this;
        }

        @Override
        public int getErrorCode() {
            return 10010;
        }

        @Override
        public String toString() {
            return "timer";
        }
    };
}
