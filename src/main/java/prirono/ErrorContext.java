package prirono;

/** Where an ErrorInfo arose (a request queue). */
public interface ErrorContext {
}
