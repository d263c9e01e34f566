package prirono;

/**
 * Platform part that a platform may lack (its getter then returns null); no members are needed
 * by the library's callers.
 */
public interface NodeView {
}
