// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). DefaultHttpDataSource: HTTP(S) GET through HttpURLConnection
// with the given user agent (redirects followed).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultHttpDataSource implements HttpDataSource {

    private static final int CONNECT_TIMEOUT_MS = 8000;
    private static final int READ_TIMEOUT_MS = 8000;

    private final String userAgent;
    private final TransferListener listener;
    private final Map<String, String> requestProperties = new LinkedHashMap<String, String>();
    private HttpURLConnection connection;
    private InputStream in;
    private Uri uri;

    public DefaultHttpDataSource(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Only dataSpec.uri is used here: no Range header is sent, so the body always starts at
        // byte 0 and its whole Content-Length (or -1) is returned. ExoPlayer's HTTP source
        // requests the spec's position and length.
        uri = dataSpec.uri;
        try {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            for (Map.Entry<String, String> p : requestProperties.entrySet()) {
                connection.setRequestProperty(p.getKey(), p.getValue());
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                connection = null;
                throw new InvalidResponseCodeException(code, dataSpec);
            }
            in = connection.getInputStream();
        } catch (HttpDataSourceException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri,
                    e instanceof IOException ? (IOException) e : new IOException(e), dataSpec);
        }
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // A read error passes through as a plain IOException, whereas ExoPlayer wraps it in an
        // HttpDataSourceException.
        int n = in.read(buffer, offset, length);
        if (n > 0 && listener != null) {
            listener.onBytesTransferred(this, n);
        }
        return n;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
            in = null;
            connection = null;
        }
    }
}
