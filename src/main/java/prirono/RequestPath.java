/*
 * Builds the target of an HTTP request line: a checked path, plus a query string grown one encoded
 * parameter at a time, joined by toString.
 */
package prirono;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import prirono.util.PrironoException;

/**
 * The path and query of an HTTP request.
 */
public final class RequestPath {

    private final String path;
    private final StringBuilder query = new StringBuilder();

    public RequestPath(String path) throws PrironoException {
        // The query is appended separately, so the path must start with a slash and hold no space
        // or question mark.
        if (path == null || !path.startsWith("/") || path.indexOf(' ') != -1 || path.indexOf('?') != -1)
            throw new PrironoException("Not a request path: " + path);
        this.path = path;
    }

    public void addParameter(String key, String value) {
        // The first parameter opens the query with '?' and later ones join with '&'; key and value
        // are form-encoded as UTF-8, so a space becomes '+'.
        query.append(query.length() == 0 ? '?' : '&').append(encode(key)).append('=').append(encode(value));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString() {
        return path + query;
    }
}
