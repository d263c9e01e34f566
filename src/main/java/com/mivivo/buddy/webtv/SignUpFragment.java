/*
 * Shows a native sign-up form whose six fields are posted to the server's registration endpoint by
 * the inner SignUp task when the button is pressed. onCreateView picks one of two layouts based on
 * Util.AppID and wires the button. When the device is online, it also sets a background from a
 * cached image file named after a stored URL. SignUp shows a blocking progress dialog, merges
 * shared request parameters with the form data, and reports the server's status and message (or a
 * network error string) in a toast before closing the dialog. initWebView prepares a WebView that
 * loads a registration page, bridges it to JsHandler, and maps left/right D-pad keys to paging
 * MainActivity.indicator.
 */
package com.mivivo.buddy.webtv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.database.objects.ResetPasswordObject;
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

import org.json.JSONObject;

public class SignUpFragment extends Fragment {
    /**
     * Bundle key under which mContent survives recreation; it is written in onSaveInstanceState
     * and read back in onCreate.
     */
    private static final String KEY_CONTENT = "SignUpFragment:Content";
    /**
     * Static, so it is shared by every instance of this fragment; initWebView configures and loads
     * it, while the onCreateView local of the same name is a different object.
     */
    public static WebView view;
    /**
     * Held as a field so the SignUp task's network callbacks, which run after doInBackground has
     * returned, can dismiss it.
     */
    private ProgressDialog progress_dialog_signup;
    private JsHandler _jsHandler;
    private String mContent = "???";
    private LinearLayout background;
    private Button signUp;
    private EditText first_name, last_name, email, password, phone, username;

    public static SignUpFragment newInstance(String content) {
        SignUpFragment fragment = new SignUpFragment();

        // Repeats content 20 times, each copy followed by "&&&&& ", then drops the final space;
        // for content "A" this gives 20 copies of "A&&&&&" joined by single spaces, 139
        // characters.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append("&&&&& ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the value saved under KEY_CONTENT, replacing the one set by newInstance; with
        // no saved state the field keeps its earlier value.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // AppID "4" (compared ignoring case) selects the signup_tv_frag layout, and any other
        // value uses signup_frag; both layouts must contain every id looked up below.
        if (Util.AppID.equalsIgnoreCase("4")) {
            v = inflater.inflate(R.layout.signup_tv_frag, container, false);
        } else {
            v = inflater.inflate(R.layout.signup_frag, container, false);
        }

        background = (LinearLayout) v.findViewById(R.id.layout);

        LinearLayout view = (LinearLayout) v.findViewById(R.id.signup_native_view);
        Button signUp = (Button) v.findViewById(R.id.signup_button);

        first_name = (EditText) v.findViewById(R.id.first_name);
        last_name = (EditText) v.findViewById(R.id.last_name);
        email = (EditText) v.findViewById(R.id.email);
        phone = (EditText) v.findViewById(R.id.phone);
        username = (EditText) v.findViewById(R.id.username);
        password = (EditText) v.findViewById(R.id.password);

        // The six fields are read at click time, not at inflation, so the map holds what the user
        // typed; the keys are the server's parameter names.
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> data = new HashMap<String, String>();
                data.put("firstname", first_name.getText().toString());
                data.put("lastname", last_name.getText().toString());
                data.put("email", email.getText().toString());
                data.put("telephone", phone.getText().toString());
                data.put("username", username.getText().toString());
                data.put("password", password.getText().toString());

                // Each click starts a new task instance, since an AsyncTask can be executed only
                // once.
                new SignUp().execute(data);
            }
        });

        view.setVisibility(View.VISIBLE);
        // The background is set only when online; the stored value "-" is the default meaning no
        // URL was cached, and in that case the bundled space_1 drawable is used.
        if (Util.isOnline(getActivity())) {
            if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"), "-")) {
                background.setBackgroundResource(R.drawable.space_1);
            } else {
                // Otherwise the file name taken from the stored URL is looked up in the app's
                // private files directory; if the file is absent or cannot be decoded, decodeFile
                // returns null.
                String file_name = Global.getFilenameFromUrl(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"));
                File f = new File(getActivity().getApplicationContext().getFilesDir(), Global.getFilenameFromUrl(file_name));
                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
                BitmapDrawable d = new BitmapDrawable(getResources(), b);
                background.setBackground(d);
            }
        }

        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JsHandler receives the WebView and is exposed to page scripts under the name
        // "JsHandler"; onPageFinished calls its loadView after each page load ends.
        _jsHandler = new JsHandler(getActivity(), view);
        view.addJavascriptInterface(_jsHandler, "JsHandler");
        view.getSettings().setUseWideViewPort(false);

        view.setWebChromeClient(new WebChromeClient());
        view.getSettings().getUserAgentString();

        view.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view2, String url) {

                super.onPageFinished(view2, url);

                _jsHandler.loadView();

            }
        });
        view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        view.requestFocus(View.FOCUS_DOWN);

        // Loads AppHost plus /apiv2/sites/registration, which differs from the
        // /apiv2/sites_web/registration endpoint the SignUp task posts to.
        view.loadUrl(Server.AppHost + "/apiv2/sites/registration");

        // Left and right D-pad keys move MainActivity.indicator one item back or forward and are
        // consumed by returning true, so from item 3 a left press selects 2; every other key
        // returns false and the WebView handles it normally.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = true;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    log.i("left dpad");
                    MainActivity.indicator.setCurrentItem(MainActivity.indicator.getSelectedItem() - 1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    log.i("dpad");
                    MainActivity.indicator.setCurrentItem(MainActivity.indicator.getSelectedItem() + 1);
                } else {
                    result = false;
                }
                return result;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(KEY_CONTENT, mContent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Global.shared_preference != null) {
            // Records this class's simple name as the running screen in shared preferences; this
            // is skipped while Global.shared_preference is still null.
            Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());
        }
    }


    /**
     * Posts one sign-up request built from the single map passed by the click handler; the user
     * sees the result through the request listener's toasts, not through the task's return value.
     */
    class SignUp extends AsyncTask<HashMap, String, String> {

        /**
         * Filled from the server reply in onResponse; onError reads them and, while they are still
         * 0 and null, shows the generic network message instead.
         */
        int status;
        String message;
        ServerResponseObject<ResetPasswordObject> response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background step; the dialog cannot be cancelled by
            // the user, so only the listener callbacks close it.
            progress_dialog_signup = new ProgressDialog(getActivity());
            progress_dialog_signup.setMessage(getString(R.string.downloading));
            progress_dialog_signup.setIndeterminate(true);
            progress_dialog_signup.setCancelable(false);
            if (progress_dialog_signup != null && !progress_dialog_signup.isShowing()) progress_dialog_signup.show();
        }

        @Override
        protected String doInBackground(HashMap... hashMaps) {


            // Starts from the common request parameters and overlays the form data; a form key
            // equal to a common key replaces that value.
            HashMap<String, String> params = MakeWebRequests.httpRequestParameters1();
            params.putAll(hashMaps[0]);


            // getAsJSONObject queues the request and returns at once, so doInBackground finishes
            // before any reply arrives and returns null; the listener methods run later.
            AndroidNetworking.post(Server.AppHost + "/apiv2/sites_web/registration")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params)
                    .setTag("SignUp")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent,
                                               long bytesReceived, boolean isFromCache) {
                            log.i("SignUp timeTakenInMillis : " + timeTakenInMillis);
                            log.i("SignUp bytesSent : " + bytesSent);
                            log.i("SignUp bytesReceived : " + bytesReceived);
                            log.i("SignUp isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {

                        @Override
                        public void onResponse(JSONObject response) {

                            GsonBuilder gson = new GsonBuilder();
                            Type collectionType1 = new TypeToken<ServerResponseObject>() {
                            }.getType();
                            // The body is parsed first without a type argument, only to read
                            // status_code and extra_data.
                            ServerResponseObject res = gson.create().fromJson(String.valueOf(response), collectionType1);

                            message = res.extra_data;
                            status = res.status_code;

                            Type collectionType = new TypeToken<ServerResponseObject<ResetPasswordObject>>() {
                            }.getType();
                            ServerResponseObject Response = gson.create().fromJson(String.valueOf(response), collectionType);
                            log.i("response i signup" + response);
                            // The fragment may be detached by the time the reply arrives, so the
                            // toast is shown only while getActivity is non-null.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), status + " : " + message, Toast.LENGTH_LONG).show();
                            }

                            // The dialog is dismissed and the field cleared, so the field does not
                            // keep a closed dialog; the next task creates a fresh one.
                            if (progress_dialog_signup != null && progress_dialog_signup.isShowing()) {
                                progress_dialog_signup.dismiss();
                                progress_dialog_signup = null;
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // A detached fragment gets no toast. Otherwise the network string is
                            // shown when no status or message was recorded (status 0), and "status
                            // : message" is shown when both exist.
                            if (getActivity() == null) {
                            } else if (message == null || message.equalsIgnoreCase("") || status == 0){
                                Toast.makeText(getActivity(), getString(R.string.network), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(),  status + " : " + message, Toast.LENGTH_LONG).show();
                            }

                            if (progress_dialog_signup != null && progress_dialog_signup.isShowing()) {
                                progress_dialog_signup.dismiss();
                                progress_dialog_signup = null;
                            }

                        }
                    });

            return null;
        }

    }
}
