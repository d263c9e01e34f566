/*
 * Shows a connectivity check screen. It applies the stored background image, fills three status
 * flags in testNetwork, and loads a result GIF from app assets into a WebView according to those
 * flags. The flags router_status, server_status and portal_status are shared by onCreate, the
 * retry button and the CheckWifi task, so each place that picks a GIF reads whatever the last
 * testNetwork call left. The retry button either reruns the local checks or, when Wi-Fi is
 * connected, posts a request to the portal in a CheckWifi task and picks the GIF in its callbacks.
 * Back leads to MainActivity2.
 */
package com.mivivo.buddy.webtv.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.CountryObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.JsHandler;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class NetworkTestActivity extends CustomActivity {

    /**
     * Bridge object exposed to page JavaScript under the name "JsHandler"; its loadView is called
     * each time a page finishes loading.
     */
    private JsHandler _jsHandler;
    private WebView webview;
    TextView txt;
    /**
     * Set by testNetwork: server_status comes from isWebConnectionSuccessful and router_status
     * from isOnline. Both are false until that runs.
     */
    boolean router_status,server_status;
    private Button btn_refresh;
    private Handler handler = new Handler();

    private LinearLayout background;

    /**
     * Starts true and is overwritten by testNetwork, which sets it false when the portal check
     * throws a connect timeout.
     */
    boolean portal_status = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records this screen's class name under RUNNING_ACTIVITY; this is skipped when the
        // preference store has not been set up.
        if (Global.shared_preference != null) {
            Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY,getClass().getSimpleName());
        }

        setContentView(R.layout.network_test);

        webview = (WebView) findViewById(R.id.networktest_web_view);
        background = (LinearLayout) findViewById(R.id.network_layout);
        btn_refresh = (Button) findViewById(R.id.btn_try);

        webview.getSettings().setJavaScriptEnabled(true);

        // For app ids 1 and 4 the fallback background is space_1, for id 2 it is space_2 below,
        // and any other id keeps the layout's own background. The "-" default stands for no stored
        // URL, and only then is the fallback drawable used; otherwise the bitmap decoded from the
        // app's files directory is set. In both branches the bitmap is decoded before this check.
        if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
            String file_name =  Global.getFilenameFromUrl(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL,"-"));

            File f = new File(getApplicationContext().getFilesDir(), Global.getFilenameFromUrl(file_name));
            Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
            BitmapDrawable d = new BitmapDrawable(getResources(), b);

            if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL,"-"),"-")) {
                background.setBackgroundResource(R.drawable.space_1);
            }
            else {
                background.setBackground(d);
            }
        }


        if (Util.AppID.equals("2")) {
            String file_name =  Global.getFilenameFromUrl(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL,"-"));

            File f = new File(getApplicationContext().getFilesDir(), Global.getFilenameFromUrl(file_name));
            Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
            BitmapDrawable d = new BitmapDrawable(getResources(), b);

            if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL,"-"),"-")) {
                background.setBackgroundResource(R.drawable.space_2);
            }
            else {
                background.setBackground(d);
            }
        }

        // Order matters here: testNetwork fills the flags before initWebView reads them to choose
        // the first GIF.
        setupListeners(btn_refresh);

        testNetwork();

        initWebView();
        // Focus goes to the retry button so a D-pad user can press it directly.
        btn_refresh.requestFocus();
        btn_refresh.setFocusable(true);

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // The handler is created with this WebView and registered before any page loads, so the
        // page's script can reach it.
        _jsHandler = new JsHandler(this, webview);
        webview.addJavascriptInterface(_jsHandler, "JsHandler");
        webview.getSettings().setUseWideViewPort(false);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                _jsHandler.loadView();
            }
        });
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        btn_refresh.requestFocus();
        // Left and right D-pad presses are consumed inside the WebView and only logged. Back and
        // other keys return false, so they continue to the activity, where onKeyDown handles back.
        webview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:

                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:

                        log.i("left dpad", "left dpad");
                        handled = true;

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:

                        log.i("right dpad", "right dpad");
                        handled = true;
                        break;
                }

                return handled;
            }
        });

        // Because portal_status is tested first, the success GIF shows whenever the portal check
        // passed, whatever the other two flags hold. Only with portal_status false are the server
        // flag and then the router flag consulted. Example: portal false, server true, router
        // false gives error_router.gif; all three checks passing except the portal gives
        // error_portal.gif.
        if(portal_status){
            webview.loadUrl("file:///android_asset/www/success_server.gif");
        }else if(!server_status){
            webview.loadUrl("file:///android_asset/www/error_server.gif");
        }else if(!router_status){
            webview.loadUrl("file:///android_asset/www/error_router.gif");
        }else if(!portal_status){
            webview.loadUrl("file:///android_asset/www/error_portal.gif");
        }
    }


    /**
     * True when there is an active network that reports itself available; a null active network,
     * as with no connection, gives false.
     */
    public boolean isOnline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * True when Wi-Fi is connected or still connecting, or when the active network is connected,
     * so a Wi-Fi link that is only being set up already counts.
     */
    public boolean isWebConnectionSuccessful(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        if (isWifi || (netInfo != null && netInfo.isConnected())) {
            return true;
        }
        return false;
    }

    /**
     * The flags are assigned in this order. If the portal check throws ConnectTimeoutException,
     * the first two flags already hold new values and the portal counts as unreachable.
     */
    public void testNetwork(){
        try {
            server_status = isWebConnectionSuccessful(this);
            router_status = isOnline(this);
            portal_status = Server.isPortalConnectionSuccessful();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            portal_status = false;
        }
    }

    /**
     * Back replaces this screen with MainActivity2 in a new task and finishes this one, so it does
     * not stay on the back stack; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean result;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.setClass(NetworkTestActivity.this, MainActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            result = true;
        }else{
            result = super.onKeyDown(keyCode, msg);
        }

        return result;
    }

    private void setupListeners(Button btn_refresh){
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With Wi-Fi connected the portal is probed over HTTP by CheckWifi. The flags read
                // in its callbacks are the ones left by the last testNetwork call, since this
                // branch does not rerun it.
                if (isConnectedToWifi(NetworkTestActivity.this)) {

                    new NetworkTestActivity.CheckWifi().execute("");


                }
                else {
                    // Without Wi-Fi the checks rerun synchronously and the GIF is chosen here,
                    // testing router before server. Example: with all three flags false this shows
                    // error_router.gif, while the start-up choice in initWebView shows
                    // error_server.gif for the same flags.
                    testNetwork();
                    if(portal_status){
                        webview.loadUrl("file:///android_asset/www/success_server.gif");
                    }else if(!router_status){
                        webview.loadUrl("file:///android_asset/www/error_router.gif");
                    }else if(!server_status){
                        webview.loadUrl("file:///android_asset/www/error_server.gif");
                    }else if(!portal_status){
                        webview.loadUrl("file:///android_asset/www/error_portal.gif");
                    }
                }

            }
        });
    }

    /**
     * Writes RUNNING_ACTIVITY again on every resume, so the stored name points back to this screen
     * after another activity has run.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (Global.shared_preference != null) {
            Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY,getClass().getSimpleName());
        }

    }



    /**
     * Stricter than isWebConnectionSuccessful: only a fully connected Wi-Fi network counts, not
     * one still connecting.
     */
    public boolean isConnectedToWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Runs the portal probe for the retry button. It shows a blocking progress dialog, enqueues
     * the request, and leaves closing the dialog to the request's callbacks.
     */
    class CheckWifi extends AsyncTask<String, String, String> {


        private ProgressDialog progress_dialog_checkWifi;


        @Override
        protected void onPreExecute() {
            // The user cannot dismiss this dialog, so each outcome below dismisses it itself.
            progress_dialog_checkWifi = new ProgressDialog(NetworkTestActivity.this);
            progress_dialog_checkWifi.setMessage(getString(R.string.checkwifi));
            progress_dialog_checkWifi.setIndeterminate(true);
            progress_dialog_checkWifi.setCancelable(false);
            if (progress_dialog_checkWifi != null && !progress_dialog_checkWifi.isShowing()) {
                progress_dialog_checkWifi.show();
            }

        }


        @Override
        protected String doInBackground(String... args) {
            try{


                // Body parameters come from MakeWebRequests, and the device's http.agent system
                // property is sent as the user agent.
                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();

                AndroidNetworking.post(Server.AppHost + "/apiv2/network/dbtest")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(parameters)
                        .setTag("TestConnectionToPortal")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            // Only logs timing and size figures; it does not affect which GIF is
                            // shown.
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent,
                                                   long bytesReceived, boolean isFromCache) {
                                log.i("TestConnectionToPortal timeTakenInMillis : " + timeTakenInMillis);
                                log.i("TestConnectionToPortal bytesSent : " + bytesSent);
                                log.i("TestConnectionToPortal bytesReceived : " + bytesReceived);
                                log.i("TestConnectionToPortal isFromCache : " + isFromCache);
                            }
                        })
                        .getAsJSONObject(new JSONObjectRequestListener() {

                            @Override
                            public void onResponse(JSONObject response) {
                                GsonBuilder gson = new GsonBuilder();
                                // An anonymous TypeToken subclass keeps the generic argument
                                // CountryObject at runtime, which a plain class literal cannot
                                // carry, so Gson can build the typed list.
                                Type collectionType = new TypeToken<ServerResponseObject<CountryObject>>() {
                                }.getType();

                                ServerResponseObject<CountryObject> portalJson = gson.create().fromJson(String.valueOf(response), collectionType);

                                log.i("pergjigja per testimin e lidhjes me portalin" + response);
                                // A non-empty response_object list shows the success GIF. With an
                                // empty list, the router flag and then the server flag choose an
                                // error GIF; if both are true, no GIF is loaded and the previous
                                // one stays.
                                if (portalJson.response_object.size() > 0) {
                                    webview.loadUrl("file:///android_asset/www/success_server.gif");
                                }else if (!router_status) {
                                    webview.loadUrl("file:///android_asset/www/error_router.gif");
                                } else if (!server_status) {
                                    webview.loadUrl("file:///android_asset/www/error_server.gif");
                                }

                                // In both the response and error callbacks, the dialog is closed
                                // after the GIF choice.
                                if (progress_dialog_checkWifi != null && progress_dialog_checkWifi.isShowing()) {


                                    progress_dialog_checkWifi.dismiss();

                                }

                            }

                            @Override
                            public void onError(ANError error) {
                                log.i("Error : " + error.toString());
                                // With a nonzero error code, the code and body are logged along
                                // with the detail; otherwise only the detail is logged.
                                if (error.getErrorCode() != 0) {
                                    log.i("onError errorCode : " + error.getErrorCode());
                                    log.i("onError errorBody : " + error.getErrorBody());
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                }
                                // On failure the local flags decide the message: router first,
                                // then server. error_portal.gif appears only when both local
                                // checks passed.
                                if (!router_status) {
                                    webview.loadUrl("file:///android_asset/www/error_router.gif");
                                } else if (!server_status) {
                                    webview.loadUrl("file:///android_asset/www/error_server.gif");
                                } else {
                                    webview.loadUrl("file:///android_asset/www/error_portal.gif");
                                }
                                if (progress_dialog_checkWifi != null && progress_dialog_checkWifi.isShowing()) {


                                    progress_dialog_checkWifi.dismiss();

                                }

                            }
                        });
            }
            catch (Exception e) {
                // this runs off the UI thread, where the WebView may not be touched
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl("file:///android_asset/www/error_portal.gif");
                    }
                });
                // Closes the dialog on this path too, since the user cannot cancel it.
                if (progress_dialog_checkWifi != null && progress_dialog_checkWifi.isShowing()) {


                    progress_dialog_checkWifi.dismiss();

                }
            }


            // The return value is not used, because onPostExecute is not overridden.
            return null;
        }
    }
}
