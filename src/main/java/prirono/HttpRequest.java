package prirono;

/**
 * A GET request to a server endpoint; protocol is the protocol name of the request line
 * ("HTTP" gives HTTP/1.1).
 */
public final class HttpRequest {

    final String protocol;
    final SocketEndpoint endpoint;
    final RequestPath path;

    public HttpRequest(String protocol, SocketEndpoint endpoint, RequestPath path) {
        this.protocol = protocol;
        this.endpoint = endpoint;
        this.path = path;
    }

    public String toString() {
        return "GET " + path + " (" + endpoint + ")";
    }
}
