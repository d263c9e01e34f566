/*
 * Parses the address text once, in the constructor, into scheme, host, port and path, and rejects
 * empty text, a missing host and ports outside 0 to 65535.
 */
package prirono;

import prirono.util.PrironoException;

/**
 * The parts of an address written as [scheme://]host[:port][/path]. An IPv6 host is written in
 * brackets. Without a port, http gives 80, https 443 and anything else 0.
 */
public final class UrlLocator {
    private final String text;
    private final String scheme;
    private final String host;
    private final int port;
    private final String path;

    public UrlLocator(String url) throws PrironoException {
        if (url == null || url.trim().length() == 0) throw new PrironoException("Empty address");
        text = url.trim();
        String rest = text;
        final int schemeEnd = rest.indexOf("://");
        scheme = schemeEnd < 0 ? null : rest.substring(0, schemeEnd).toLowerCase();
        if (schemeEnd >= 0) rest = rest.substring(schemeEnd + 3);
        final int slash = rest.indexOf('/');
        path = slash < 0 ? "/" : rest.substring(slash);
        String hostPort = slash < 0 ? rest : rest.substring(0, slash);
        final int at = hostPort.lastIndexOf('@');
        // Anything up to the last @ is dropped.
        if (at >= 0) hostPort = hostPort.substring(at + 1);
        String portText = null;
        if (hostPort.startsWith("[")) {
            final int close = hostPort.indexOf(']');
            if (close < 0) throw new PrironoException("Missing ] in address " + url);
            host = hostPort.substring(1, close);
            if (hostPort.length() > close + 1) {
                if (hostPort.charAt(close + 1) != ':') throw new PrironoException("Bad address " + url);
                portText = hostPort.substring(close + 2);
            }
        } else {
            final int colon = hostPort.lastIndexOf(':');
            host = colon < 0 ? hostPort : hostPort.substring(0, colon);
            if (colon >= 0) portText = hostPort.substring(colon + 1);
        }
        if (host.length() == 0) throw new PrironoException("No host in address " + url);
        if (portText != null) {
            try {
                // A trailing colon with nothing after it ("host:") leaves empty port text, which
                // fails here as a bad port.
                port = Integer.parseInt(portText);
            } catch (NumberFormatException e) {
                throw new PrironoException("Bad port in address " + url);
            }
            if (port < 0 || port > 65535) throw new PrironoException("Bad port in address " + url);
        } else {
            port = "http".equals(scheme) ? 80 : "https".equals(scheme) ? 443 : 0;
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return text;
    }
}
