package prirono;

/**
 * Marks a class that creates problems.
 */
public interface ProblemProvider {
}
