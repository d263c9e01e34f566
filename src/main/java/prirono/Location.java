package prirono;

/** The step an ErrorInfo was met in. */
public interface Location {
}
