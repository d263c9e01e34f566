package prirono.osa2.listeners;

/** Kept by a stream session for stream signals (no callbacks used by this app). */
public interface StreamSignalListener {
}
