package prirono;

/**
 * A progress listener a stream puts on its sessions.
 */
public interface StatusListener extends PermilleListener {
}
