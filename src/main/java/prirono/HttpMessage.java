/*
 * Models an HTTP message as a start line, an ordered list of name/value header pairs and a body
 * buffer. Header lookups ignore case, and setHeader removes every same-named entry before
 * appending, so the header ends up once, at the end. getContent joins the header bytes and the
 * body into one new buffer.
 */
package prirono;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/** An HTTP message: start line, headers and the body bytes received so far. */
public class HttpMessage implements RetryableError {
    protected String startLine;
    protected final ArrayList<String[]> headers = new ArrayList<String[]>();
    protected final OctoBuffer body = new OctoBuffer();

    public HttpMessage(String startLine) {
        this.startLine = startLine;
    }

    public final String getHeader(String name) {
        // Returns the first match in insertion order, or null when none matches.
        for (int i = 0; i < headers.size(); i++)
            if (headers.get(i)[0].equalsIgnoreCase(name))
                return headers.get(i)[1];
        return null;
    }

    public final void removeHeader(String name) {
        // Walks backwards so removing an entry does not shift the indexes still to be checked.
        for (int i = headers.size() - 1; i >= 0; i--)
            if (headers.get(i)[0].equalsIgnoreCase(name))
                headers.remove(i);
    }

    public final void setHeader(String name, String value) {
        removeHeader(name);
        headers.add(new String[] { name, value });
    }

    public final void setContentLength(int length) {
        setHeader(HttpHeader.CONTENT_LENGTH, Integer.toString(length));
    }

    public final OctoBuffer getBody() {
        return body;
    }

    public final byte[] getHeaderBytes() {
        StringBuilder b = new StringBuilder(startLine).append("\r\n");
        for (int i = 0; i < headers.size(); i++)
            b.append(headers.get(i)[0]).append(": ").append(headers.get(i)[1]).append("\r\n");
        // ISO-8859-1 gives one byte per char; the empty line after the headers ends the header
        // block.
        return b.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The whole message as bytes to send: headers, then the body. */
    public ByteSource getContent() {
        OctoBuffer all = new OctoBuffer();
        all.writeAll(getHeaderBytes());
        byte[] b = body.copyAllBytes();
        all.writeAll(b);
        return all;
    }

    @Override
    public String toString() {
        return startLine;
    }
}
