package prirono;

/** What an ExceptionPolicy judges: a request or error of a tunnel. */
public interface ErrorInfo {
}
