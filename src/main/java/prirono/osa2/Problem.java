package prirono.osa2;

import prirono.client.problem.Problems;

/**
 * The problem handed to the app's problem listeners: an error code and a user message.
 */
public final class Problem {

    private final prirono.client.problem.Problem problem;

    public Problem(prirono.client.problem.Problem problem) {
        this.problem = problem;
    }

    /** The text to show the user, or null for problems that need none (such as a user stop). */
    public String getMessage() {
        return Problems.userMessage(problem);
    }

    public int getErrorCode() {
        return problem.errno;
    }

    public String toString() {
        return problem.toString();
    }
}
