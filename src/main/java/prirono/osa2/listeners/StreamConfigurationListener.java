package prirono.osa2.listeners;

/** Kept by a stream session for stream configuration (no callbacks used by this app). */
public interface StreamConfigurationListener {
}
