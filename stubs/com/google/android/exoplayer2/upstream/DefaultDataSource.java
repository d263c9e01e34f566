// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). DefaultDataSource: local files ("file" or no scheme),
// "asset:///" paths and "content://" URIs are read here; anything else goes to the base (HTTP) source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource implements DataSource {

    private final Context context;
    private final TransferListener listener;
    private final DataSource baseDataSource;
    private DataSource open;
    private InputStream localStream;
    private Uri uri;

    public DefaultDataSource(Context context, TransferListener listener, DataSource baseDataSource) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = uri.getScheme();
        // Only dataSpec.uri is used here: a local stream always starts at byte 0, and the length
        // returned is the whole file's size for files and -1 for assets and content URIs.
        // ExoPlayer's file, asset and content sources instead skip to the spec's position and
        // report the bytes left where they can.
        long length = -1;
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            if (path != null && path.startsWith("/android_asset/")) {
                localStream = context.getAssets().open(path.substring("/android_asset/".length()));
            } else {
                java.io.File f = new java.io.File(path);
                localStream = new FileInputStream(f);
                length = f.length();
            }
        } else if ("asset".equals(scheme)) {
            String path = uri.getPath();
            localStream = context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
        } else if ("content".equals(scheme)) {
            localStream = context.getContentResolver().openInputStream(uri);
            if (localStream == null) {
                throw new FileNotFoundException("Could not open input stream for: " + uri);
            }
        } else {
            open = baseDataSource;
            return baseDataSource.open(dataSpec);
        }
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (open != null) {
            return open.read(buffer, offset, length);
        }
        int n = localStream.read(buffer, offset, length);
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
        if (open != null) {
            try {
                open.close();
            } finally {
                open = null;
            }
        } else if (localStream != null) {
            try {
                localStream.close();
            } finally {
                localStream = null;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }
}
