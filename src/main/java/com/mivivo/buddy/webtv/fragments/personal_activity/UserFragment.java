/*
 * Loads one profile into seven text fields and sends edited values back to the server.
 * onCreateView binds the fields and starts GetUserData, which shows a dialog, posts to the
 * user_data endpoint and fills the form from the first returned record. The submit button puts the
 * current text of all seven fields into a map and runs UpdateUserData, which adds the common
 * request parameters and posts to update_user_data. After either outcome of the update, the
 * profile is fetched again while the fragment is attached, so the form shows the server's values.
 * Both network calls are asynchronous: doInBackground only queues the request, and the listener
 * callbacks do the work.
 */
package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserInfoObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UserFragment extends Fragment {
    // Initialize the view
    private EditText firstname;
    private EditText lastname;
    private EditText email;
    private EditText address;
    private EditText city;
    private EditText country;
    private EditText telephone;
    private Button btnSubmit;

    /**
     * Saved under ARG_POSITION and restored in onCreate; it is -1 when nothing is restored.
     */
    int mCurrentPosition = -1;
    // Activity instance
    private FragmentActivity thisActivity;
    public static final String ARG_POSITION = "position";
    /**
     * onCreate checks for this key before it reads the saved position.
     */
    private static final String KEY_CONTENT = "UserFragment:Content";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The position is read only when the bundle also holds KEY_CONTENT; otherwise it stays -1.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(KEY_CONTENT)))
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        if (Global.shared_preference != null)
            Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, getClass().getSimpleName());
        // Set here so that it exists before onCreateView creates a GetUserData, whose dialog is
        // built from it.
        thisActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // An AppID of "4" picks user_tv_frag and any other value picks user_frag; both must
        // provide every id looked up in initalizeInputControls.
        if (Util.AppID.equalsIgnoreCase("4"))
            view = inflater.inflate(R.layout.user_tv_frag, container, false);
        else
            view = inflater.inflate(R.layout.user_frag, container, false);
        initalizeInputControls(view);
        // A new fetch starts each time a view is created, so recreating the view fetches the
        // profile again and fills the form again.
        new GetUserData().execute();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initalizeInputControls(View view) {
        // Find UI Component by ID
        firstname = (EditText) view.findViewById(R.id.user_frag_firstname);
        lastname = (EditText) view.findViewById(R.id.user_frag_lastname);
        email = (EditText) view.findViewById(R.id.user_frag_email);
        address = (EditText) view.findViewById(R.id.user_frag_address);
        city = (EditText) view.findViewById(R.id.user_frag_city);
        country = (EditText) view.findViewById(R.id.user_frag_country);
        telephone = (EditText) view.findViewById(R.id.user_frag_telephone);

        btnSubmit = (Button) view.findViewById(R.id.user_frag_btnSubmit);

        // A click sends the current text of all seven fields, even when they are empty or
        // unchanged; the map keys become the body parameter names of the update request.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("firstname", firstname.getText().toString());
                postData.put("lastname", lastname.getText().toString());
                postData.put("email", email.getText().toString());
                postData.put("address", address.getText().toString());
                postData.put("city", city.getText().toString());
                postData.put("country", country.getText().toString());
                postData.put("telephone", telephone.getText().toString());
                // Each click starts a separate task with no dialog to block input, so repeated
                // clicks send repeated updates.
                new UpdateUserData().execute(postData);
            }
        });
    }

    /**
     * Only the first record in the list is used. A null or empty list returns early and leaves
     * whatever text the fields hold, for example after a failed fetch.
     */
    private void populateForm(ArrayList<UserInfoObject> userDataList) {
        if (userDataList == null || userDataList.isEmpty()) {
            return;
        }
        UserInfoObject userData = userDataList.get(0);

        firstname.setText(userData.firstname);
        lastname.setText(userData.lastname);
        email.setText(userData.email);
        address.setText(userData.address);
        city.setText(userData.city);
        country.setText(userData.country);
        telephone.setText(userData.telephone);
    }

    /**
     * Takes the field map built by the click handler as args[0] and adds the common request
     * parameters to that same map before sending it.
     */
    class UpdateUserData extends AsyncTask<HashMap, String, String> {
        String message;
        int status;

        /**
         * No progress dialog is shown while an update is running.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(final HashMap... args) {

            HashMap<String, String> postDataParams = MakeWebRequests.httpRequestParameters1();
            // putAll overwrites keys that already exist, so if a common parameter had the same key
            // as a form field, for example "email", the common value would be sent in its place.
            args[0].putAll(postDataParams);

            // No cache control is set here, unlike the two fetch requests.
            AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/update_user_data")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(args[0])
                    .setTag("UpdateUserData")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("UpdateUserData timeTakenInMillis : " + timeTakenInMillis);
                            log.i("UpdateUserData bytesSent : " + bytesSent);
                            log.i("UpdateUserData bytesReceived : " + bytesReceived);
                            log.i("UpdateUserData isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            GsonBuilder gson = new GsonBuilder();

                            Type collectionType1 = new TypeToken<ServerResponseObject>() {
                            }.getType();
                            // Only the envelope fields are read here; status decides which text
                            // the toast below shows.
                            ServerResponseObject res = gson.create().fromJson(String.valueOf(response), collectionType1);
                            message = res.extra_data;
                            status = res.status_code;

                            Type collectionType = new TypeToken<ServerResponseObject<UserInfoObject>>() {
                            }.getType();
                            ServerResponseObject<UserInfoObject> json = gson.create().fromJson(String.valueOf(response), collectionType);

                            log.i("response i personal/update user data" + response);
                            // Shows the parsed status code followed by the success text, or by the
                            // server's message when the status reports a rejected update.
                            Toast.makeText(thisActivity, status + " : " + (status < 300 ? thisActivity.getString(R.string.editsuccesstext) : message), Toast.LENGTH_LONG).show();
                            // Reloads the profile so that the form shows what the server returns
                            // after the update, while this fragment is still attached (the reload
                            // needs it for its dialog and strings).
                            if (isAdded())
                                new GetUserData().execute();
                        }

                        @Override
                        public void onError(ANError error) {
                            // message and status are set only by onResponse on this task, so this
                            // branch usually falls back to the generic network text. The form is
                            // still reloaded afterwards, so a successful fetch replaces unsaved
                            // edits with the server's values.
                            if (message != null && !message.equalsIgnoreCase("") && (status != 0)) {
                                Toast.makeText(thisActivity, status + " : " + message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                            }

                            // Same attachment check as on the success path before the form is
                            // reloaded.
                            if (isAdded())
                                new GetUserData().execute();
                        }
                    });
            return null;
        }
    }

    /**
     * Each call creates a fresh task with its own dialog, list and status fields; the dialog is
     * non-cancelable and stays up until a callback dismisses it.
     */
    class GetUserData extends AsyncTask<Void, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(thisActivity);
        ArrayList<UserInfoObject> userDataList;
        String message;
        int status;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... args) {
            HashMap<String, String> postDataParams = MakeWebRequests.httpRequestParameters1();
            // Turns on the networking library's request logging, and does so again on every fetch.
            AndroidNetworking.enableLogging();

            // Posts only the common parameters. A max age of 86400 seconds (24 hours) is the
            // oldest cached reply this request accepts.
            AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/user_data")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(postDataParams)
                    .setTag("UserData")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("UserData timeTakenInMillis : " + timeTakenInMillis);
                            log.i("UserData bytesSent : " + bytesSent);
                            log.i("UserData bytesReceived : " + bytesReceived);
                            log.i("UserData isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            GsonBuilder gson = new GsonBuilder();

                            Type collectionType1 = new TypeToken<ServerResponseObject>() {
                            }.getType();
                            // The first parse reads only extra_data and status_code. The second
                            // parse, with UserInfoObject as the element type, yields the record
                            // list.
                            ServerResponseObject res = gson.create().fromJson(String.valueOf(response), collectionType1);
                            message = res.extra_data;
                            status = res.status_code;

                            Type collectionType = new TypeToken<ServerResponseObject<UserInfoObject>>() {
                            }.getType();
                            ServerResponseObject<UserInfoObject> json = gson.create().fromJson(String.valueOf(response), collectionType);
                            // Stored on the task so that onError on the same task can refill the
                            // form from it.
                            userDataList = json.response_object;

                            log.i("response i personal/get user data" + response);
                            // Fills the fields from the first record before the dialog is
                            // dismissed.
                            populateForm(userDataList);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // message and status come only from onResponse, so on a task that got
                            // no reply the generic network text is shown.
                            if (message != null && !message.equalsIgnoreCase("") && (status != 0)) {
                                Toast.makeText(thisActivity, status + " : " + message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                            }

                            // On a task that never got a reply, userDataList is null and
                            // populateForm returns at once, so the form keeps its current text
                            // while the dialog is dismissed.
                            populateForm(userDataList);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
            return null;
        }
    }
}
