/*
 * Drives the sign-in form. onCreateView prefills the user name from encrypted storage unless
 * from_GCM is set, and wires up the login and reset buttons. A click with both fields filled
 * starts the Login task. Login shows a blocking progress dialog, makes sure a local key exists,
 * drops the old session key and queues an asynchronous POST. The request listener decodes the
 * reply with Gson, stores the credentials or reports the error, and closes the dialog through
 * dismissDialog, which onPause mirrors.
 */
package com.mivivo.buddy.webtv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.activities.ResetPasswordActivity;
import com.mivivo.buddy.webtv.database.objects.LoginObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Login tab. Posts the typed user name and password to credentials/login; on success it stores
 * them encrypted with the device's local key (USERNAME_ENCRYPTED, PASSWORD_ENCRYPTED, the key
 * itself under ENCRYPTED_LOCAL_ENCRYPTION_KEY) and the session key of the reply (ENCRYPTION_KEY),
 * then opens the main menu. A refused login shows the server's message and is logged as a login
 * error. "Forgot password" opens ResetPasswordActivity.
 */
public class LoginFragment extends Fragment {
    /**
     * Bundle key for mContent, the title given to newInstance, kept across recreation by
     * onSaveInstanceState.
     */
    private static final String KEY_CONTENT = "LoginFragment:Content";

    /** Set when a push command wiped the app's data: the stored user name is not offered again. */
    public static boolean from_GCM = false;

    private String mContent = "???";
    private EditText username_txt, password_txt;
    private ProgressDialog progress_dialog_login;

    public static LoginFragment newInstance(String content) {
        LoginFragment fragment = new LoginFragment();
        fragment.mContent = content;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_frag, container, false);

        username_txt = (EditText) v.findViewById(R.id.login_username);
        password_txt = (EditText) v.findViewById(R.id.login_password);
        Button login_btn = (Button) v.findViewById(R.id.login_button);
        TextView forgot_password = (TextView) v.findViewById(R.id.forgot_password);

        if (from_GCM) {
            // The flag is consumed: it is reset here, so only the first view created after the
            // wipe skips the prefill.
            from_GCM = false;
        } else if (Global.shared_preference != null && Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
            try {
                // The stored name is decrypted with the same local key used to encrypt it at
                // login; any failure is printed and leaves the field empty.
                username_txt.setText(Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""),
                        Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user name is trimmed but the password is sent exactly as typed, so leading
                // or trailing spaces count.
                String username = username_txt.getText().toString().trim();
                String password = password_txt.getText().toString();
                // Empty fields never reach the network; a toast asks the user to log in.
                if (username.length() == 0 || password.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.youneedtologin), Toast.LENGTH_LONG).show();
                    return;
                }
                new Login().execute(username, password);
            }
        });

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ResetPasswordActivity.class);
                startActivity(intent);
            }
        });

        return v;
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
            Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here and dropping the reference keeps the dialog from staying up past the
        // pause. A reply that arrives later then finds null, and dismissDialog does nothing.
        if (progress_dialog_login != null && progress_dialog_login.isShowing()) {
            progress_dialog_login.dismiss();
            progress_dialog_login = null;
        }
    }

    /** params: user name, password. The reply arrives in the listener on the main thread. */
    class Login extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog_login = new ProgressDialog(getActivity());
            progress_dialog_login.setMessage(getString(R.string.verifying));
            progress_dialog_login.setIndeterminate(true);
            // Not cancelable: the dialog stays until the listener, the catch block or onPause
            // dismisses it.
            progress_dialog_login.setCancelable(false);
            progress_dialog_login.show();
        }

        @Override
        protected String doInBackground(String... params) {
            final String username = params[0];
            final String password = params[1];
            try {
                // The local key encrypts what this device stores; it is made once per install.
                if (!Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY)) {
                    Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, UUID.randomUUID().toString());
                }
                // A new login starts a new session: the previous session's key is dropped, so the
                // credentials go out as plain auth and the reply hands out the new key.
                Global.shared_preference.deleteKey(BraradexCacheKey.ENCRYPTION_KEY);

                HashMap<String, String> parameters = MakeWebRequests.loginRequestParameters(getActivity(), username, password);

                // doInBackground only queues this request and returns null at once; the outcome is
                // handled by the listener below, not by onPostExecute.
                AndroidNetworking.post(Server.AppHost + "/apiv2/credentials/login")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(parameters)
                        .setTag("Login")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject res) {
                                // The TypeToken keeps the generic type so that Gson fills
                                // response_object with LoginObject entries.
                                Type collectionType = new TypeToken<ServerResponseObject<LoginObject>>(){}.getType();
                                ServerResponseObject<LoginObject> response = new GsonBuilder().create().fromJson(String.valueOf(res), collectionType);
                                log.i("pergjigja tek login" + (response != null ? response.status_code : ""));

                                // Any status below 300 counts as success: 200 stores the
                                // credentials and opens MainActivity2, while 401 takes the error
                                // branch. A null result goes to neither branch and only closes the
                                // dialog.
                                if (response != null && response.status_code < 300) {
                                    try {
                                        String local_key = Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "");
                                        // Both credentials are encrypted under the per-install
                                        // local key before storage; the prefill in onCreateView
                                        // decrypts with the same key.
                                        Global.shared_preference.setValue(BraradexCacheKey.USERNAME_ENCRYPTED, Encryption.Encrypt(username, local_key));
                                        Global.shared_preference.setValue(BraradexCacheKey.PASSWORD_ENCRYPTED, Encryption.Encrypt(password, local_key));
                                        // Only the first returned object's session key is kept,
                                        // itself encrypted under the local key. With no object,
                                        // ENCRYPTION_KEY stays deleted from the earlier step.
                                        if (response.response_object != null && response.response_object.size() > 0) {
                                            Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(response.response_object.get(0).encryption_key, local_key));
                                        }
                                    } catch (Exception e) {
                                        // A storage failure is only printed; the main menu still
                                        // opens.
                                        e.printStackTrace();
                                    }

                                    // getActivity is null once the fragment is detached while
                                    // waiting; then nothing is opened or shown.
                                    if (getActivity() != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), MainActivity2.class);
                                        startActivity(intent);
                                    }
                                } else if (response != null && getActivity() != null) {
                                    // A non-empty extra_data takes precedence over
                                    // error_description, e.g. status 401 with extra_data "x" shows
                                    // "401 x".
                                    String message = response.extra_data == null || response.extra_data.equals("") ? response.error_description : response.extra_data;
                                    Toast.makeText(getActivity(), response.status_code + " " + message, Toast.LENGTH_LONG).show();
                                    // The analytics log gets error_description even when the toast
                                    // showed extra_data.
                                    SendAnalyticsLogs.logLoginErrors(username, "", response.error_description, response.status_code);
                                }
                                // Success and refusal both end here, so the dialog closes after
                                // the reply has been handled.
                                dismissDialog();
                            }

                            @Override
                            public void onError(ANError error) {
                                log.i("Error : " + error.toString());
                                if (getActivity() != null) {
                                    // Transport failures get one generic network message whatever
                                    // the cause; the details go only to the log.
                                    Toast.makeText(getActivity(), getString(R.string.network), Toast.LENGTH_LONG).show();
                                }
                                dismissDialog();
                            }
                        });
            } catch (Exception e) {
                // An exception while preparing or queuing the request also closes the dialog.
                e.printStackTrace();
                dismissDialog();
            }
            return null;
        }
    }

    /**
     * Checks for null and for showing, so repeated calls and calls after onPause do nothing.
     * Clearing the field lets the next Login create a fresh dialog.
     */
    private void dismissDialog() {
        if (progress_dialog_login != null && progress_dialog_login.isShowing()) {
            progress_dialog_login.dismiss();
            progress_dialog_login = null;
        }
    }
}
