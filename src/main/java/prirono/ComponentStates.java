/*
 * Integer state codes: values below 40000 are live states, and values from 40000 up are final
 * results, with 40001 meaning success.
 */
package prirono;

/** The state codes shared by components and operations. */
public final class ComponentStates {
    public static final int RUNNING = 10000, CREATED = 10003, HELD = 10006, STOPPING = 10007;
    public static final int SUCCESS = 40001;

    private ComponentStates() {
    }

    /** Codes from 40000 on are final results. */
    public static boolean isFinal(int state) {
        return state >= 40000;
    }

    public static String describe(int state) {
        switch (state) {
        case RUNNING: return "running";
        case CREATED: return "created";
        case HELD: return "held";
        case STOPPING: return "stopping";
        case SUCCESS: return "done";
        // Other codes still get text: 40002 gives "failed(40002)", 10001 gives "state 10001".
        default: return isFinal(state) ? "failed(" + state + ")" : "state " + state;
        }
    }
}
