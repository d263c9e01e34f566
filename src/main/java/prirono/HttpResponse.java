package prirono;

import prirono.util.ByteSource;

/** An HTTP response; its content is the body only, the headers go out separately. */
public final class HttpResponse extends HttpMessage {
    public HttpResponse(String startLine) {
        super(startLine);
    }

    public void setVersion(String version) {
        int sp = startLine.indexOf(' ');
        startLine = version + (sp < 0 ? "" : startLine.substring(sp));
    }

    @Override
    public ByteSource getContent() {
        return body;
    }
}
