/*
 * Header name constants used when building HTTP messages.
 */
package prirono;

/** HTTP header names. */
public final class HttpHeader {
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String TRANSFER_ENCODING = "Transfer-Encoding";

    private HttpHeader() {
    }
}
