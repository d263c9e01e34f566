/*
 * Accumulates GET request text: each write appends one request, and toBuffer encodes everything
 * written so far as UTF-8.
 */
package prirono;

import prirono.util.OctoBuffer;

/**
 * Encodes HTTP requests into bytes to send.
 */
public final class HttpWriter {

    private final StringBuilder text = new StringBuilder();

    public void write(HttpRequest req) {
        // Example: protocol "HTTP" and path /a give "GET /a HTTP/1.1".
        text.append("GET ").append(req.path).append(' ').append(req.protocol).append("/1.1\r\n");
        text.append("Host: ").append(req.endpoint.getHost()).append(':').append(req.endpoint.getPort()).append("\r\n");
        text.append("Connection: close\r\n\r\n");
    }

    public OctoBuffer toBuffer() {
        OctoBuffer b = new OctoBuffer();
        b.writeUtf8(text.toString());
        return b;
    }
}
