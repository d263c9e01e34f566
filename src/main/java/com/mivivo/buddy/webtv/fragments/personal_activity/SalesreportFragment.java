/*
 * Loads the user's sales report from the server and shows it as a table with one row per entry and
 * four columns: combo name, distributor, sale date and duration. onCreate reads the screen-size
 * class and a text colour once; onCreateView picks a layout, binds the table and starts
 * GetSalesreportData. The task queues an asynchronous request, and its listener hands the parsed
 * list to populateTable and then closes the progress dialog. populateTable uses layout_mask to
 * choose between weighted columns on large screens and fixed margins on smaller ones.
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
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserSalesReportObject;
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

public class SalesreportFragment extends Fragment {
    /**
     * Activity captured in onCreate and used for row views, density, toasts and the progress
     * dialog.
     */
    FragmentActivity thisActivity;

    /*Table*/
    private TableLayout salesreportTable;
    /**
     * Screen-size class from the configuration, masked with SCREENLAYOUT_SIZE_MASK; values above 2
     * are the large and xlarge classes, which get weighted columns.
     */
    private int layout_mask;
    /**
     * Resolved once in onCreate and applied to every cell's text.
     */
    private int first_blue;

    public static final String ARG_POSITION = "position";

    int mCurrentPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored position is only read back and saved again; nothing else in this class
            // uses it.
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }
        if (Global.shared_preference != null) {
            // Records "SalesreportFragment" under RUNNING_ACTIVITY when the shared preference
            // holder exists.
            Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());
        }
        thisActivity = this.getActivity();
        layout_mask = (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        first_blue = getResources().getColor(R.color.first_blue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // The comparison ignores case; any AppID other than "4" gets the regular layout.
        if (Util.AppID.equalsIgnoreCase("4")) {
            view = inflater.inflate(R.layout.salesreport_tv_frag, container, false);
        } else {
            view = inflater.inflate(R.layout.salesreport_frag, container, false);
        }

        salesreportTable = (TableLayout) view.findViewById(R.id.salesreport_frag_table);

        // The report is fetched on every view creation, and the table is filled later from the
        // listener.
        new GetSalesreportData().execute();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    /**
     * Rows are appended to whatever the table already holds, so each call adds one row per list
     * entry without clearing earlier rows.
     */
    private void populateTable(ArrayList<UserSalesReportObject> salesReportList) {

        float scale = thisActivity.getResources().getDisplayMetrics().density;
        // 50dp in pixels; at density 2.0 this is 100 px, used as the left margin of the first
        // column on large screens.
        int dpAsPixels = (int) (50 * scale);
        for (int i = 0; i < salesReportList.size(); i++) {

            TableRow tablerow = new TableRow(thisActivity);
            TextView combo = new JosefinSansTextRegular(thisActivity);
            TextView distributor = new JosefinSansTextRegular(thisActivity);
            TextView saledate = new JosefinSansTextRegular(thisActivity);
            TextView duration = new JosefinSansTextRegular(thisActivity);

            String combo_name = salesReportList.get(i).combo_name;
            combo.setText(combo_name);
            String distributor_name = salesReportList.get(i).distributorname;
            distributor.setText(distributor_name);
            // Keeps the first ten characters of the sale date; a value shorter than ten characters
            // throws StringIndexOutOfBoundsException and stops the loop.
            String sale_date = salesReportList.get(i).sale_date.substring(0, 10);
            saledate.setText(sale_date);
            String combo_duration = salesReportList.get(i).combo_duration;
            duration.setText(combo_duration);

            TableRow.LayoutParams paramsStatus1 = new TableRow.LayoutParams();
            TableRow.LayoutParams paramsStatus2 = new TableRow.LayoutParams();
            TableRow.LayoutParams paramsStatus3 = new TableRow.LayoutParams();
            TableRow.LayoutParams paramsStatus4 = new TableRow.LayoutParams();

            // Width 0 with weights 3:2:2:2 splits the row's remaining width in ninths; with 900 px
            // left after the margin, combo gets 300 px and the other columns 200 px each.
            if (layout_mask > 2) {
                paramsStatus1.setMargins(dpAsPixels, 0, 0, 0);
                paramsStatus1.width = 0;
                paramsStatus2.width = 0;
                paramsStatus3.width = 0;
                paramsStatus4.width = 0;
                paramsStatus1.weight = 3;
                paramsStatus2.weight = 2;
                paramsStatus3.weight = 2;
                paramsStatus4.weight = 2;

            } else {
                // On smaller screens each cell keeps its natural width and gets a 30 px left
                // margin.
                paramsStatus1.setMargins(30, 0, 0, 0);
                paramsStatus2.setMargins(30, 0, 0, 0);
                paramsStatus3.setMargins(30, 0, 0, 0);
                paramsStatus4.setMargins(30, 0, 0, 0);
                combo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                distributor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                saledate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
            // Every cell ends up at 17sp, whichever branch ran above.
            combo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            distributor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            saledate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            combo.setTextColor(first_blue);
            distributor.setTextColor(first_blue);
            saledate.setTextColor(first_blue);
            duration.setTextColor(first_blue);

            combo.setLayoutParams(paramsStatus1);
            distributor.setLayoutParams(paramsStatus2);
            saledate.setLayoutParams(paramsStatus3);
            duration.setLayoutParams(paramsStatus4);
            tablerow.addView(combo);
            tablerow.addView(distributor);
            tablerow.addView(saledate);
            tablerow.addView(duration);

            salesreportTable.addView(tablerow);

        }
    }

    /**
     * Requests the sales report; like the settings fetch, the request carries a one-day cache
     * max-age and reports through listener callbacks, not onPostExecute.
     */
    class GetSalesreportData extends AsyncTask<Void, String, String> {
        ProgressDialog progressDialog;
        int status;
        String message;

        ArrayList<UserSalesReportObject> salesReportList;

        public GetSalesreportData() {
            // Built from thisActivity, so the task must be created while the fragment is attached.
            progressDialog = new ProgressDialog(thisActivity);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            // Not cancelable; only the listener callbacks dismiss it.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> parameters = new HashMap<>();

            parameters = MakeWebRequests.httpRequestParameters1();

            String url = Server.AppHost + "/apiv2/customer_app/salereport";

            AndroidNetworking.post(url)
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(parameters)
                    .setTag("SalesreportData")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(1, TimeUnit.DAYS)
                    .build().setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    log.i("SalesreportData timeTakenInMillis : " + timeTakenInMillis);
                    log.i("SalesreportData bytesSent : " + bytesSent);
                    log.i("SalesreportData bytesReceived : " + bytesReceived);
                    log.i("SalesreportData isFromCache : " + isFromCache);
                }
            }).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    final GsonBuilder gson = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject>(){}.getType();
                    // The reply is parsed once for the status code and message, then again typed
                    // with UserSalesReportObject as the list element type.
                    ServerResponseObject res = gson.create().fromJson(String.valueOf(response), collectionType);

                    message = res.extra_data;
                    status = res.status_code;

                    Type collectionType1 = new TypeToken<ServerResponseObject<UserSalesReportObject>>(){}.getType();
                    ServerResponseObject<UserSalesReportObject> json = gson.create().fromJson(String.valueOf(response), collectionType1);

                    log.i("response i personal/SalesreportData" + response);

                    // A missing response_object leaves salesReportList null, and the table stays
                    // empty.
                    salesReportList = json.response_object;

                    // The dialog is dismissed after the table is filled; a reply without a
                    // list leaves the table empty.
                    if (salesReportList != null) {
                        populateTable(salesReportList);
                    }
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
                    // The table is filled here only if this task already holds a list.
                    if (salesReportList != null) {
                        populateTable(salesReportList);
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });

            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
