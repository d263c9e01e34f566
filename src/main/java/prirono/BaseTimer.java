package prirono;

/**
 * Base of the platform timer classes.
 */
public abstract class BaseTimer {
}
