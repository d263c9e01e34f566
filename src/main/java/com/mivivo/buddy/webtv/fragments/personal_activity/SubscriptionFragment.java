/*
 * Fetches a list of subscriptions from the server and lays it out as table rows, each showing a
 * package name, a start date and an end date. onCreate starts GetUserSubscription before any view
 * exists. The task shows a blocking progress dialog and posts the request, then parses the JSON
 * reply in its listener and stores the list on itself before passing it to populateTable.
 * onCreateView fills the table from that stored list if the reply came first. The screen-size mask
 * taken in onCreate decides the column weights, margins and text sizes.
 */
package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.JosefinSansText.JosefinSansTextRegular;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserSubscriptionObject;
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

public class SubscriptionFragment extends Fragment {
    // Initialize the view
    private TableLayout subscriptionTable;
    /**
     * Saved and restored through ARG_POSITION when the fragment is recreated; it stays -1 when
     * there is no saved state.
     */
    int mCurrentPosition = -1;
    // Activity instance
    private FragmentActivity thisActivity;
    /**
     * The running fetch task, which also holds the fetched list; onCreateView reads it so that a
     * view created after the reply still gets its rows.
     */
    private GetUserSubscription getUserSubscription;
    /**
     * Screen size bucket from the configuration; sizes such as large or xlarge compare greater
     * than SCREENLAYOUT_SIZE_NORMAL, which is how populateTable picks its column layout.
     */
    private int layout_mask;

    /**
     * Colour applied to the text of every cell; it is resolved in onCreateView.
     */
    private int first_blue;
    public static final String ARG_POSITION = "position";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        // Records this fragment's class name as the running screen, and is skipped when the shared
        // preference holder is not set up.
        if (Global.shared_preference != null)
            Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, getClass().getSimpleName());
        // Must be assigned before the task on the next line is constructed, because the task
        // builds its progress dialog from thisActivity at construction.
        thisActivity = getActivity();
        getUserSubscription = new GetUserSubscription();
        // The request starts as soon as the fragment is created, before onCreateView runs, so the
        // reply can arrive either before or after the table exists.
        getUserSubscription.execute();
        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // it, so the value can be compared with the SCREENLAYOUT_SIZE constants.
        layout_mask = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // An AppID of "4" selects subscription_tv_frag and any other value selects
        // subscription_frag; both layouts must contain subscription_frag_table.
        if (Util.AppID.equalsIgnoreCase("4"))
            view = inflater.inflate(R.layout.subscription_tv_frag, container, false);
        else
            view = inflater.inflate(R.layout.subscription_frag, container, false);
        subscriptionTable = (TableLayout) view.findViewById(R.id.subscription_frag_table);
        first_blue = getResources().getColor(R.color.first_blue);
        // Rebuilds the rows from a list fetched earlier, for example when the view is recreated
        // while this fragment instance lives on; a missing or empty list leaves the table empty.
        if (getUserSubscription != null && getUserSubscription.subscriptionList != null
                && getUserSubscription.subscriptionList.size() > 0)
            populateTable(getUserSubscription.subscriptionList);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed so it does not stay up after the fragment is
        // destroyed; it is created together with the task, so it exists whenever the task does.
        if (getUserSubscription != null && getUserSubscription.progressDialog.isShowing())
            getUserSubscription.progressDialog.dismiss();
        super.onDestroy();
    }

    private void populateTable(ArrayList<UserSubscriptionObject> subscriptionList) {
        // Convert 50dp to pixels for the left margin on large screens
        float pixels;
        // Density converts dp to pixels: at density 2.0, 50dp gives 100 px, and at 1.5 the int
        // cast gives 75.
        final float scale = thisActivity.getResources().getDisplayMetrics().density;
        pixels = (int) (50 * scale);
        for (int i = 0; i < subscriptionList.size(); i++) {
            TableRow tableRow = new TableRow(thisActivity);
            TextView package_name = new JosefinSansTextRegular(thisActivity);
            TextView start_date = new JosefinSansTextRegular(thisActivity);
            TextView end_date = new JosefinSansTextRegular(thisActivity);
            package_name.setText(subscriptionList.get(i).package_name);
            // Only the first ten characters of each date string are kept, so a longer timestamp
            // shows just its leading part; a value shorter than ten characters makes substring
            // throw.
            start_date.setText(subscriptionList.get(i).start_date.substring(0, 10));
            end_date.setText(subscriptionList.get(i).end_date.substring(0, 10));
            TableRow.LayoutParams params1 = new TableRow.LayoutParams();
            TableRow.LayoutParams params2 = new TableRow.LayoutParams();
            TableRow.LayoutParams params3 = new TableRow.LayoutParams();
            // On larger than normal screens the zero widths let the weights split the row 3:2:2,
            // so the package name gets 3/7 of the width, and only the first column is indented by
            // the converted 50dp.
            if (layout_mask > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                params1.setMargins((int) pixels, 0, 0, 0);
                params1.width = 0;
                params2.width = 0;
                params3.width = 0;
                params1.weight = 3;
                params2.weight = 2;
                params3.weight = 2;
            } else {
                // On normal and smaller screens each column gets a raw 50-pixel left margin that
                // is not scaled by density, and weights of 2:1:1 give the package name half of the
                // row.
                params1.setMargins(50, 0, 0, 0);
                params2.setMargins(50, 0, 0, 0);
                params3.setMargins(50, 0, 0, 0);
                params1.width = 0;
                params2.width = 0;
                params3.width = 0;
                params1.weight = 2;
                params2.weight = 1;
                params3.weight = 1;

                package_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                start_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                end_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }

            // This applies on every screen size, so large screens also use 17sp.
            package_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            start_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            end_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            package_name.setTextColor(first_blue);
            start_date.setTextColor(first_blue);
            end_date.setTextColor(first_blue);

            package_name.setLayoutParams(params1);
            start_date.setLayoutParams(params2);
            end_date.setLayoutParams(params3);

            tableRow.addView(package_name);
            tableRow.addView(start_date);
            tableRow.addView(end_date);
            // Rows are only appended and the table is never cleared here, so a second call with
            // the same list shows every entry twice.
            subscriptionTable.addView(tableRow);
        }
    }

    /**
     * Shows a blocking dialog, then doInBackground only queues an asynchronous request and returns
     * null at once. The listener callbacks fill the fields below and dismiss the dialog.
     */
    class GetUserSubscription extends AsyncTask<Void, String, String> {
        /**
         * Created when the task object is built, so thisActivity must already be set.
         */
        ProgressDialog progressDialog = new ProgressDialog(thisActivity);
        ArrayList<UserSubscriptionObject> subscriptionList;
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

            MakeWebRequests.getChannelCategory();
            HashMap<String, String> postDataParams = MakeWebRequests.httpRequestParameters1();

            // Posts the common request parameters. A max age of 86400 seconds (24 hours) is the
            // oldest cached reply this request accepts.
            AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/subscription")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(postDataParams)
                    .setTag("UserSubscription")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        // Logs timing, byte counts and whether the reply came from cache, for
                        // diagnostics only.
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("UserSubscription timeTakenInMillis : " + timeTakenInMillis);
                            log.i("UserSubscription bytesSent : " + bytesSent);
                            log.i("UserSubscription bytesReceived : " + bytesReceived);
                            log.i("UserSubscription isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            GsonBuilder gson = new GsonBuilder();

                            Type collectionType1 = new TypeToken<ServerResponseObject>() {
                            }.getType();
                            // The first parse reads only the envelope fields extra_data and
                            // status_code. The second parse, with the element type, turns
                            // response_object into a list of UserSubscriptionObject.
                            ServerResponseObject res = gson.create().fromJson(String.valueOf(response), collectionType1);
                            message = res.extra_data;
                            status = res.status_code;

                            Type collectionType = new TypeToken<ServerResponseObject<UserSubscriptionObject>>() {
                            }.getType();
                            ServerResponseObject<UserSubscriptionObject> json = gson.create().fromJson(String.valueOf(response), collectionType);

                            log.i("response i personal/getUserSubscription" + response);
                            // Kept on the task so that onCreateView can draw it later if the view
                            // did not exist yet.
                            subscriptionList = json.response_object;

                            if ((subscriptionList != null) && (subscriptionList.size() > 0)) {
                                populateTable(subscriptionList);
                            }

                            // The dialog is dismissed whether or not any rows were added.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // message and status are set only in onResponse, so in this callback
                            // they usually still hold null and 0 and the generic network text is
                            // shown. Otherwise the toast reads as the status followed by the
                            // message, for example "500 : text".
                            if (message != null && !message.equalsIgnoreCase("") && (status != 0)) {
                                Toast.makeText(thisActivity, status + " : " + message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
            return null;
        }
    }
}
