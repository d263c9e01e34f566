package prirono.osa2.listeners;

/** Kept by a stream session for user meta data (no callbacks used by this app). */
public interface UMetaDataListener {
}
