package prirono;

/**
 * Base of the platform information classes.
 */
public abstract class BaseSystemInfo {
}
