/*
 * Holds the shared NONE result, whose get returns null; the private constructor prevents
 * instances.
 */
package prirono;

/** Shared results. */
public final class Results {
    private Results() {
    }

    public static final Result NONE = new Result() {
        @Override
        public Object get() {
            return null;
        }

        @Override
        public String toString() {
            return "no result";
        }
    };
}
