/*
 * Shows a parental-control form with a PIN field and a show-adult checkbox, and saves it to the
 * server. Creating the view locks the form, shows a check dialog and starts a settings fetch; the
 * dialog's callback onParentalControlCheck unlocks the form. GetUserSettings fills the form and
 * keeps the first settings entry in userSettings, which getParameters later reads to send the
 * untouched settings back with the edited ones. Submitting runs UpdateUserSettings, which caches
 * the submitted values on success and then fetches again so the form shows what the server holds.
 */
package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserSettingsObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ParentingFragment extends Fragment implements CheckParentalControlDialogFragment.CheckParentalControlDialogListener {

    /**
     * Activity captured in onCreate; the tasks, toasts and the dialog's fragment manager all use
     * it, so it is null if the fragment is created before attachment.
     */
    FragmentActivity thisActivity;

    //Variables for Cache
    private static final int CACHE_SIZE_BYTES = 1024 * 1024 * 2;

    //Defining Variables
    private UserSettingsObject userSettings;
    /**
     * Form widgets, bound in onCreateView and disabled until the parental-control dialog reports
     * success.
     */
    private CheckBox show_adult;
    private EditText pin;
    private View view;
    private Button btnSubmit;

    /*Show Dialog*/
    private CheckParentalControlDialogFragment dialogFragment;

    public static final String ARG_POSITION = "position";

    /**
     * Written to the saved state under ARG_POSITION; this class never reads it back.
     */
    int mCurrentPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records "ParentingFragment" under RUNNING_ACTIVITY, but only when the shared preference
        // holder exists.
        if (Global.shared_preference != null) {
            Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());
        }
        thisActivity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.parenting_frag, container, false);

        pin = (EditText) view.findViewById(R.id.parenting_frag_pin);
        show_adult = (CheckBox) view.findViewById(R.id.parenting_frag_show_adult);
        btnSubmit = (Button) view.findViewById(R.id.parenting_frag_btnSubmit);
        // All three controls start disabled, so nothing can be edited or submitted before
        // onParentalControlCheck runs.
        pin.setEnabled(false);
        show_adult.setEnabled(false);
        btnSubmit.setEnabled(false);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update sends back the fetched settings, so nothing is sent until a fetch
                // has succeeded.
                if (userSettings == null) {
                    Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                    return;
                }
                HashMap<String, String> parameters = getParameters();
                new UpdateUserSettings().execute(parameters);
            }
        });

        // The dialog is shown and the fetch started together, so the settings usually arrive while
        // the dialog still covers the locked form.
        showCheckParentalControlDialog();
        new GetUserSettings().execute();

        view.setFocusable(false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    /**
     * Called through the dialog's listener interface; it assumes showCheckParentalControlDialog
     * has already set dialogFragment.
     */
    @Override
    public void onParentalControlCheck() {
        dialogFragment.dismiss();
        pin.setEnabled(true);
        show_adult.setEnabled(true);
        btnSubmit.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the form to the update endpoint; the request is asynchronous, so all handling happens
     * in the listener, not in onPostExecute.
     */
    class UpdateUserSettings extends AsyncTask<HashMap, String, String> {
        int status;
        String message;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(HashMap... params) {

            // params1 is the same map object as params[0], so it also receives the common request
            // parameters added just below and is what onResponse reads from later.
            final HashMap params1 = params[0];
            HashMap<String, String> parameters = new HashMap<>();
            parameters = MakeWebRequests.httpRequestParameters1();
            // Merges the common request parameters from MakeWebRequests into the caller's map; a
            // key present in both takes the common value.
            params[0].putAll(parameters);

            String url = Server.AppHost + "/apiv2/customer_app/update_user_settings";

            // The library runs the request itself and calls back later, so doInBackground only
            // queues it and returns at once.
            AndroidNetworking.post(url)
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params[0])
                    .setTag("UpdateUserSettings")
                    .setPriority(Priority.HIGH)
                    .build().setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    log.i("UpdateUserSettings timeTakenInMillis : " + timeTakenInMillis);
                    log.i("UpdateUserSettings bytesSent : " + bytesSent);
                    log.i("UpdateUserSettings bytesReceived : " + bytesReceived);
                    log.i("UpdateUserSettings isFromCache : " + isFromCache);
                }
            }).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    final GsonBuilder gson = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject>(){}.getType();
                    // The reply is parsed twice with Gson: once untyped for the status code and
                    // message, once typed with UserSettingsObject as the payload.
                    ServerResponseObject res = gson.create().fromJson(String.valueOf(response), collectionType);

                    message = res.extra_data;
                    status = res.status_code;

                    Type collectionType1 = new TypeToken<ServerResponseObject<UserSettingsObject>>(){}.getType();
                    ServerResponseObject<UserSettingsObject> json1 = gson.create().fromJson(String.valueOf(response), collectionType1);

                    log.i("response i personal/update user settings" + response);

                    // When the server takes the update, the local cache stores the values as they
                    // were submitted, not as the server returned them. Both keys are always put by
                    // getParameters. A rejected update keeps the cache and shows the server's message.
                    if (status < 300) {
                        // The value was written as String.valueOf(isChecked()), so "true" or
                        // "false" parses back to the same boolean; any other text gives false.
                        Global.shared_preference.setValue(BraradexCacheKey.SHOWADULT, Boolean.parseBoolean(params1.get("show_adult").toString()));
                        Global.shared_preference.setValue(BraradexCacheKey.PIN, params1.get("pin").toString());
                    }

                    // For status 200 the toast reads "200 : " plus the success string; for 400 it
                    // reads "400 : " plus the server's extra_data message.
                    Toast.makeText(thisActivity, status + " : " + (status < 300 ? thisActivity.getString(R.string.editsuccesstext) : message), Toast.LENGTH_LONG).show();
                    // Settings are fetched again after both success and error, so the form shows
                    // what the server holds, while this fragment is still attached (the fetch
                    // needs it for its dialog and strings).
                    if (isAdded())
                        new GetUserSettings().execute();
                }

                @Override
                public void onError(ANError error) {
                    // handle error
                    if (message != null && !message.equalsIgnoreCase("") && status != 0) {
                        Toast.makeText(thisActivity, status + " : " + message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                    }
                    if (isAdded())
                        new GetUserSettings().execute();
                }
            });
            // The returned value is not used, because the result arrives through the listener.
            return null;
        }
    }

    /**
     * Fetches the user's settings; the library may answer from its HTTP cache, because the request
     * asks for a max-age of one day, and the analytics log shows when it does.
     */
    class GetUserSettings extends AsyncTask<Void, String, String> {
        ProgressDialog progressDialog;
        ArrayList<UserSettingsObject> settings;
        int status;
        String message;

        public GetUserSettings() {
            // The progress dialog is built from thisActivity in the constructor, so the task must
            // be created while the fragment is attached.
            progressDialog = new ProgressDialog(thisActivity);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so it stays up until one of the listener callbacks dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            AndroidNetworking.enableLogging();
            HashMap<String, String> parameters = new HashMap<>();

            parameters = MakeWebRequests.httpRequestParameters1();

            String url = Server.AppHost + "/apiv2/customer_app/settings";

            AndroidNetworking.post(url)
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(parameters)
                    .setTag("UserSettings")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(1, TimeUnit.DAYS)
                    .build().setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    log.i("UserSettings timeTakenInMillis : " + timeTakenInMillis);
                    log.i("UserSettings bytesSent : " + bytesSent);
                    log.i("UserSettings bytesReceived : " + bytesReceived);
                    log.i("UserSettings isFromCache : " + isFromCache);
                }
            }).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    final GsonBuilder gson = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject>(){}.getType();
                    ServerResponseObject res = gson.create().fromJson(String.valueOf(response), collectionType);

                    message = res.extra_data;
                    status = res.status_code;

                    Type collectionType1 = new TypeToken<ServerResponseObject<UserSettingsObject>>(){}.getType();
                    ServerResponseObject<UserSettingsObject> json = gson.create().fromJson(String.valueOf(response), collectionType1);

                    log.i("response i personal/get user settings" + response);

                    // response_object is a list even though a single object is expected; null or
                    // empty means no settings arrived.
                    settings = json.response_object;

                    // Only the first settings entry is used; a reply without one leaves the form
                    // as it is.
                    if (settings != null && !settings.isEmpty()) {
                        userSettings = settings.get(0);
                        populateForm(settings.get(0));
                    }
                    // The dialog is closed after the form is filled, whatever the status code
                    // says.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onError(ANError error) {
                    // handle error
                    if (message != null && !message.equalsIgnoreCase("") && status != 0) {
                        Toast.makeText(thisActivity, status + " : " + message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                    }
                    // On a network error no settings are stored, so userSettings keeps its
                    // previous value and the submit button stays blocked if none was ever fetched.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
            return null;
        }
    }

    /**
     * Copies the PIN text and the adult flag into the widgets; the other fields are kept only in
     * userSettings.
     */
    private void populateForm(UserSettingsObject settings) {
        String pincode = settings.pin;
        pin.setText(pincode);

        show_adult.setChecked(settings.show_adult);
    }

    /**
     * Builds the update body: pin and show_adult come from the form, the password is decrypted
     * from the cache, and the remaining fields come from userSettings, which must not be null.
     */
    private HashMap<String, String> getParameters() {

        String password = "";
        try {
            if (Global.shared_preference != null && Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                // Decrypts the stored encrypted password with the locally stored key; if either
                // step throws, the stack trace is printed and password stays an empty string.
                password = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED,""),Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("pin", pin.getText().toString());
        // timezone, auto_timezone, player and get_messages are sent back unchanged from the last
        // fetch. The submit button calls this only once GetUserSettings has succeeded.
        parameters.put("timezone", userSettings.timezone);
        parameters.put("auto_timezone", String.valueOf(userSettings.auto_timezone));
        // Sent as the text "true" or "false", the form that the update's onResponse parses back.
        parameters.put("show_adult", String.valueOf(show_adult.isChecked()));
        parameters.put("player", userSettings.player);
        parameters.put("get_messages", String.valueOf(userSettings.get_messages));
        parameters.put("password", password);

        return parameters;
    }

    /**
     * A new dialog instance with an empty bundle is created on each call and replaces any earlier
     * reference in dialogFragment.
     */
    public void showCheckParentalControlDialog() {
        // Create an instance of the dialog fragment and show it
        FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();

        dialogFragment = null;
        Bundle bundle = new Bundle();

        dialogFragment = CheckParentalControlDialogFragment.newInstance(bundle);
        // Setting this fragment as the target lets the dialog reach the
        // CheckParentalControlDialogListener it implements; 300 is the request code passed along.
        dialogFragment.setTargetFragment(ParentingFragment.this, 300);
        dialogFragment.show(fragmentManager, "check_parental_control_frag");

    }
}
