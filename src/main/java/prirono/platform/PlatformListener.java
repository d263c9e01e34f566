package prirono.platform;

/**
 * Marks a platform that reports its state to listeners.
 */
public interface PlatformListener {
}
