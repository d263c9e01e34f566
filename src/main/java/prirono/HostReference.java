package prirono;

/** Refers to a host by name. */
public interface HostReference {
    String getHost();
}
