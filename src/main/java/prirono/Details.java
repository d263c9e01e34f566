package prirono;

/** More about where an ErrorInfo goes (the target channel). */
public interface Details {
}
