package prirono.platform;

/**
 * The host name resolution part of a platform.
 */
public interface DnsResolver {
}
