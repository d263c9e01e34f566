package prirono.platform;

/**
 * The resolver JavaDnsPlatform hands out; names are resolved through the platform itself.
 */
final class DnsCache implements DnsResolver {
}
