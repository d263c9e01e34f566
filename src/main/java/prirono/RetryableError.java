package prirono;

/** An ErrorInfo that may be tried (again). */
public interface RetryableError extends ErrorInfo {
}
