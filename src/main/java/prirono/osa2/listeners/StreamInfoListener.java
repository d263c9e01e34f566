package prirono.osa2.listeners;

/** Kept by a stream session for stream info (no callbacks used by this app). */
public interface StreamInfoListener {
}
