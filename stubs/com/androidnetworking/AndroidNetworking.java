// Stand-in for Fast Android Networking (com.androidnetworking, not served here): a small working
// replacement that does real HTTP through okhttp3. Requests run on a background thread (or the
// executor given with setExecutor); listener callbacks come on the main thread, or on that
// executor's thread when one was given.
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.ANRequest;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static volatile OkHttpClient client;
    private static volatile boolean logging;
    private static ExecutorService backgroundExecutor;

    private AndroidNetworking() {
    }

    /** Builds the shared OkHttp client with a response cache in the app's cache directory. */
    public static void initialize(Context context) {
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "cache_an"), CACHE_SIZE))
                .build();
    }

    public static void enableLogging() {
        logging = true;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    // ---- shared plumbing for ANRequest ----

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (AndroidNetworking.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }

    public static boolean isLogging() {
        return logging;
    }

    public static synchronized Executor getBackgroundExecutor() {
        if (backgroundExecutor == null) {
            backgroundExecutor = Executors.newCachedThreadPool();
        }
        return backgroundExecutor;
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
