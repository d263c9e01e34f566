package prirono;

/** Tests on operation state codes. */
public final class StateCodes {
    private StateCodes() {
    }

    public static boolean isTerminal(int state) {
        return ComponentStates.isFinal(state);
    }
}
