/*
 * Builds failure results as anonymous PrioritizedTask objects that carry an error code and an
 * optional reason text.
 */
package prirono;

/** Failure results: a code (40002 and up) with an optional reason. */
public final class Failures {
    private Failures() {
    }

    public static PrioritizedTask create(int code) {
        return create(code, null);
    }

    public static PrioritizedTask create(final int code, final String reason) {
        return new PrioritizedTask() {
            @Override
            public Object unwrap() {
                // unwrap yields the reason when one was given, else the failure object itself.
                return reason == null ? this : reason;
            }

            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public String toString() {
                // Example: code 40102 with reason "x" gives "failure 40102: x"; without a reason,
                // "failure 40102".
                return "failure " + code + (reason == null ? "" : ": " + reason);
            }
        };
    }
}
