package prirono;

/**
 * Marks a class that holds the library's predefined problems.
 */
public interface ProblemHolder {
}
