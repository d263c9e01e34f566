// Stand-in for Fast Android Networking (com.androidnetworking, not served here): ANRequest and its
// builders (POST with form body, file download). Real HTTP through okhttp3; see AndroidNetworking.
package com.androidnetworking.common;

import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final String TAG = "AndroidNetworking";

    private final boolean isDownload;
    private final String url;
    private final Object tag;
    /**
     * The priority is stored but never read, so requests are not ordered by it. The Fast Android
     * Networking library schedules requests by priority.
     */
    private final Priority priority;
    private final Map<String, String> headers;
    private final Map<String, String> bodyParameters;
    private final String userAgent;
    private final CacheControl cacheControl;
    private final Executor executor;
    private final String dirPath;
    private final String fileName;

    private AnalyticsListener analyticsListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(boolean isDownload, String url, Object tag, Priority priority, Map<String, String> headers,
                      Map<String, String> bodyParameters, String userAgent, CacheControl cacheControl,
                      Executor executor, String dirPath, String fileName) {
        this.isDownload = isDownload;
        this.url = url;
        this.tag = tag;
        this.priority = priority;
        this.headers = headers;
        this.bodyParameters = bodyParameters;
        this.userAgent = userAgent;
        this.cacheControl = cacheControl;
        this.executor = executor;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        this.downloadProgressListener = downloadProgressListener;
        return this;
    }

    // ---- asynchronous ----

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                final Outcome o = perform(true, true);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        o.reportAnalytics();
                        if (o.error != null) {
                            listener.onError(o.error);
                        } else {
                            listener.onResponse(o.json);
                        }
                    }
                });
            }
        });
    }

    public void getAsOkHttpResponseAndJSONObject(final OkHttpResponseAndJSONObjectRequestListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                final Outcome o = perform(true, true);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        o.reportAnalytics();
                        if (o.error != null) {
                            listener.onError(o.error);
                        } else {
                            listener.onResponse(o.response, o.json);
                        }
                    }
                });
            }
        });
    }

    public void startDownload(final DownloadListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                final Outcome o = perform(false, true);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        o.reportAnalytics();
                        if (o.error != null) {
                            listener.onError(o.error);
                        } else {
                            listener.onDownloadComplete();
                        }
                    }
                });
            }
        });
    }

    // ---- synchronous (on the calling thread) ----

    public ANResponse<JSONObject> executeForJSONObject() {
        Outcome o = perform(true, false);
        o.reportAnalytics();
        return new ANResponse<JSONObject>(o.error == null ? o.json : null, o.error, o.response);
    }

    public ANResponse<String> executeForString() {
        Outcome o = perform(false, false);
        o.reportAnalytics();
        return new ANResponse<String>(o.error == null ? o.body : null, o.error, o.response);
    }

    /** Downloads to dirPath/fileName; the result is the written file's path. */
    public ANResponse executeForDownload() {
        Outcome o = perform(false, false);
        o.reportAnalytics();
        return new ANResponse<String>(o.error == null ? o.body : null, o.error, o.response);
    }

    // ---- plumbing ----

    private void runAsync(Runnable job) {
        (executor != null ? executor : AndroidNetworking.getBackgroundExecutor()).execute(job);
    }

    /** On the given executor's thread (the job already runs there), otherwise on the main thread. */
    private void deliver(Runnable callback) {
        if (executor != null) {
            callback.run();
        } else {
            AndroidNetworking.getMainHandler().post(callback);
        }
    }

    private Request buildRequest() {
        Request.Builder b = new Request.Builder().url(url);
        if (tag != null) {
            b.tag(tag);
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            b.addHeader(h.getKey(), h.getValue());
        }
        if (userAgent != null) {
            b.header("User-Agent", userAgent);
        }
        if (cacheControl != null) {
            b.cacheControl(cacheControl);
        }
        if (!isDownload) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : bodyParameters.entrySet()) {
                form.add(p.getKey(), p.getValue());
            }
            b.post(form.build());
        }
        return b.build();
    }

    /**
     * Makes the request: a POST's body is kept as text (parsed as JSON when asked), a download's
     * is written to dirPath/fileName, reporting progress to the DownloadProgressListener.
     */
    private Outcome perform(boolean parseJson, boolean async) {
        Outcome o = new Outcome();
        long start = System.currentTimeMillis();
        try {
            Request request = buildRequest();
            RequestBody rb = request.body();
            o.bytesSent = rb != null ? rb.contentLength() : 0;
            if (AndroidNetworking.isLogging()) {
                Log.d(TAG, "--> " + request.method() + " " + url + " " + (isDownload ? dirPath + "/" + fileName : bodyParameters));
            }
            Response response = AndroidNetworking.getClient().newCall(request).execute();
            o.response = response;
            o.fromCache = response.cacheResponse() != null && response.networkResponse() == null;
            ResponseBody body = response.body();
            // Any status of 400 or above is read as text and reported as an ANError, even for a
            // download, so no file is written in that case.
            if (response.code() >= 400 || !isDownload) {
                String text = body != null ? body.string() : "";
                o.body = text;
                o.bytesReceived = text.getBytes("UTF-8").length;
                if (response.code() >= 400) {
                    o.error = new ANError(response, text);
                } else if (parseJson) {
                    try {
                        o.json = new JSONObject(text);
                    } catch (JSONException e) {
                        o.error = new ANError(e, ANError.PARSE_ERROR);
                    }
                }
            } else {
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                final long total = body != null ? body.contentLength() : -1;
                long done = 0;
                InputStream in = body != null ? body.byteStream() : null;
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while (in != null && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        reportProgress(done, total, async);
                    }
                } finally {
                    out.close();
                    if (in != null) {
                        in.close();
                    }
                }
                o.bytesReceived = done;
                o.body = file.getAbsolutePath();
            }
            if (AndroidNetworking.isLogging()) {
                Log.d(TAG, "<-- " + response.code() + " " + url + " (" + o.bytesReceived + " bytes) " + (isDownload ? "" : o.body));
            }
        } catch (IOException | RuntimeException e) {
            o.error = new ANError(e, ANError.CONNECTION_ERROR);
        }
        o.timeTaken = System.currentTimeMillis() - start;
        return o;
    }

    private void reportProgress(final long done, final long total, boolean async) {
        final DownloadProgressListener l = downloadProgressListener;
        if (l == null) {
            return;
        }
        if (!async) {
            l.onProgress(done, total);
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                l.onProgress(done, total);
            }
        });
    }

    private class Outcome {
        Response response;
        String body;
        JSONObject json;
        ANError error;
        long timeTaken;
        long bytesSent;
        long bytesReceived;
        boolean fromCache;

        void reportAnalytics() {
            if (analyticsListener != null) {
                analyticsListener.onReceived(timeTaken, bytesSent, bytesReceived, fromCache);
            }
        }
    }

    // ---- builders ----

    public static class PostRequestBuilder {
        private final String url;
        private Object tag;
        private Priority priority;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private final Map<String, String> bodyParameters = new LinkedHashMap<String, String>();
        private String userAgent;
        private CacheControl cacheControl;
        private Executor executor;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /** A null value is left out (okhttp refuses it). */
        public PostRequestBuilder addHeaders(String key, String value) {
            if (value != null) {
                headers.put(key, value);
            }
            return this;
        }

        /** A null value is left out of the form body (okhttp refuses it). */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) {
                bodyParameters.put(key, value);
            }
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) params).entrySet()) {
                    if (e.getValue() != null) {
                        bodyParameters.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            }
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public PostRequestBuilder setMaxAgeCacheControl(int maxAge, TimeUnit timeUnit) {
            this.cacheControl = new CacheControl.Builder().maxAge(maxAge, timeUnit).build();
            return this;
        }

        public PostRequestBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(false, url, tag, priority, headers, bodyParameters, userAgent, cacheControl,
                    executor, null, null);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;
        private Priority priority;
        private CacheControl cacheControl;
        private Executor executor;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public DownloadBuilder setMaxAgeCacheControl(int maxAge, TimeUnit timeUnit) {
            this.cacheControl = new CacheControl.Builder().maxAge(maxAge, timeUnit).build();
            return this;
        }

        public DownloadBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(true, url, tag, priority, new LinkedHashMap<String, String>(),
                    new LinkedHashMap<String, String>(), null, cacheControl, executor, dirPath, fileName);
        }
    }
}
