package prirono;

import prirono.client.problem.Problem;

/**
 * Why a component closed: the problem it closed with.
 */
public final class CloseReason {

    public final Problem problem;

    private CloseReason(Problem problem) {
        this.problem = problem;
    }

    public static CloseReason of(Problem problem) {
        return new CloseReason(problem);
    }

    public String toString() {
        return "CloseReason(" + problem + ")";
    }
}
