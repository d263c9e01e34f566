/*
 * A fragment that lists the user's personal channels in a table and lets the user add, edit or
 * delete them through dialogs. Each time its view is created it starts GetChannelsList, which
 * posts two independent requests: one refreshes the locally stored channel categories, and the
 * other fetches the channel list. When the list arrives, every row past the first two is removed
 * and populateTable rebuilds the rows. populateTable turns genre ids into category names from the
 * stored categories. The dialogs report back through onFinishAddChannel and onFinishEditChannel,
 * which start the add, edit or delete task; each of those ends by reloading the list.
 */
package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.JosefinSansText.JosefinSansBoldButton;
import com.mivivo.buddy.webtv.JosefinSansText.JosefinSansTextRegular;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as the listener for both channel dialogs. Every network result comes back through
 * AndroidNetworking listener callbacks inside the AsyncTask subclasses below, and those callbacks
 * change this fragment's views and dialogs directly.
 */
public class MychannelsFragment extends Fragment implements AddChannelDialogFragment.AddChannelDialogListener,EditChannelDialogFragment.EditChannelDialogListener  {

    /**
     * Bundle key used to save and restore mCurrentPosition across instance-state saves.
     */
    public  static final String ARG_POSITION = "position";
    /**
     * Stays -1 unless onCreate finds a saved bundle; onSaveInstanceState writes it back under
     * ARG_POSITION.
     */
    int mCurrentPosition = -1;

    /**
     * The first two children of this table are kept on every refresh; only the channel rows after
     * them are removed and rebuilt.
     */
    private TableLayout channelsTable;
    private Button addBtn;

    /**
     * These view fields are replaced on each pass of the populateTable loop, so afterwards they
     * hold only the views of the last row built.
     */
    private TextView channel_number;
    private TextView title;
    private TextView description;
    private TextView stream_url;
    private Button editBtn;
    private TextView category;

    /**
     * Loaded once in onCreate and used as the label of every edit button.
     */
    private String editButtonText;
    private Drawable conf_btn_personal;


    /**
     * Captured in onCreate. It must be set before any inner task is constructed, because
     * GetChannelsList creates its ProgressDialog in a field initializer that uses this activity.
     */
    private FragmentActivity thisActivity;

    /**
     * Assigned when the dialog is shown. The add task's callbacks later dismiss it through this
     * field.
     */
    private AddChannelDialogFragment addChannelDialogFragment;
    /**
     * Assigned in showEditChannelDialog and dismissed in onFinishEditChannel before the edit or
     * delete request starts.
     */
    private EditChannelDialogFragment editChannelDialogFragment;

    private LinearLayout editBtnLayout;

    /**
     * Both colours are read from resources in onCreateView, before any row can be built.
     */
    private int white1_color;
    private int first_blue_color;

    private Resources resources;
    /**
     * Screen size bucket taken from Configuration.screenLayout. populateTable treats values below
     * 3 (undefined, small, normal) as compact screens and values of 3 or more (large, xlarge) as
     * wide screens.
     */
    private int layout_mask;

    /**
     * Holds the category objects read from the database on the latest populateTable call.
     */
    private ArrayList<ChannelCategoryObject> cat;
    /**
     * Maps a category id to its name. Entries are only added or overwritten by id and never
     * cleared, so names from earlier loads stay in the map.
     */
    private HashMap<Integer, String> categories_hash;
    /**
     * Holds the last genre response parsed in GetChannelsList. Its response_object items are the
     * categories written to the database.
     */
    private ServerResponseObject<ChannelCategoryObject> category_response;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Created here so that populateTable can always write into it, even on the first load.
        categories_hash=new HashMap<>();

        // A saved bundle exists only when the fragment is recreated. On a fresh start the position
        // keeps its -1 default.
        if (bundle != null) {
            mCurrentPosition = bundle.getInt(ARG_POSITION);
        }
        // Records this fragment's simple class name under RUNNING_ACTIVITY, but only when the
        // shared preference wrapper has been created.
        if(Global.shared_preference!=null) {
            Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());
        }

        // Masking keeps only the size bits, leaving one of the SCREENLAYOUT_SIZE_* values (0 to
        // 4).
        layout_mask = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        thisActivity = getActivity();
        editButtonText = getString(R.string.mychannels_frag_edit);

        conf_btn_personal = getResources().getDrawable(R.drawable.confirm_button_personal);

        resources = getResources();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        // When AppID is "4", case ignored, the TV layout is used. Both layouts must contain the
        // table and add-button ids looked up below.
        if (Util.AppID.equalsIgnoreCase("4")) {
            view = inflater.inflate(R.layout.mychannels_tv_frag, container, false);
        } else {
            view = inflater.inflate(R.layout.mychannels_frag, container, false);
        }

        // Text colours for the channel cells (first_blue) and the edit buttons (White1).
        white1_color=getResources().getColor(R.color.White1);
        first_blue_color=getResources().getColor(R.color.first_blue);

        channelsTable = (TableLayout) view.findViewById(R.id.mychannels_frag_table);
        addBtn = (Button) view.findViewById(R.id.mychannels_frag_add);

        // The add button only opens the dialog. The request itself starts when the dialog calls
        // onFinishAddChannel.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

               showAdddNewChannelDialog();

            }
        });


        // Both loads run every time the view is created, so going back to this fragment refreshes
        // the categories and the channel list.
        MakeWebRequests.getChannelCategory();
        GetChannelsList g = new GetChannelsList();
        g.execute();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the position so the restore branch in onCreate can read it.
        bundle.putInt(ARG_POSITION, mCurrentPosition);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The params map comes from the add dialog. The dialog stays open until the AddNewChannel
     * callbacks dismiss it.
     */
    @Override
    public void onFinishAddChannel(HashMap<String, String> params) {

        AddNewChannel new_channel = new AddNewChannel();
        new_channel.execute(params);
    }


    /**
     * The edit dialog is closed first. A map with exactly one entry is taken as a delete request;
     * for example, a map holding only a channel key goes to DeleteChannel, while a map with the
     * edited fields goes to EditChannel.
     */
    @Override
    public void onFinishEditChannel(HashMap<String, String> params) {
        editChannelDialogFragment.dismiss();
        log.i("MychannelsFragment onFinishEditChannel params: "+params.toString());
        if(params.size()==1){
            DeleteChannel dc = new DeleteChannel();
            dc.execute(params);
        }else {
            EditChannel ed = new EditChannel();
            ed.execute(params);
        }

    }

    /**
     * Opens the add dialog with this fragment set as its target, using request code 300, under the
     * tag "add_channel_frag".
     */
    private void showAdddNewChannelDialog() {
        FragmentManager fm = thisActivity.getSupportFragmentManager();

        addChannelDialogFragment = AddChannelDialogFragment.newInstance();
        addChannelDialogFragment.setTargetFragment(MychannelsFragment.this,300);

        addChannelDialogFragment.show(fm, "add_channel_frag");

    }

    /**
     * Opens the edit dialog with the bundle built by a row's edit button, so the dialog starts
     * with that channel's values.
     */
    private void showEditChannelDialog(Bundle b) {
        FragmentManager fm = thisActivity.getSupportFragmentManager();
        editChannelDialogFragment = EditChannelDialogFragment.newInstance(b);
        editChannelDialogFragment.setTargetFragment(MychannelsFragment.this,300);
        log.i("MychannelsFragment showEditChannelDialog genre_id:"+b.getInt("genre_id"));
        editChannelDialogFragment.show(fm, "edit_channel_frag");


    }

    /**
     * Appends one row per channel to channelsTable. It does not remove existing rows; callers
     * clear the rows past the first two before calling it. Column order is number, title,
     * description, stream URL, category, then the edit button.
     */
    private void populateTable(ArrayList<UserChannelObject> channelsList) {

        int screenWidth = thisActivity.getResources().getDisplayMetrics().widthPixels;
        int marginLeft = 50;
        float scale = thisActivity.getResources().getDisplayMetrics().density;
        // Converts a 50 dp margin to pixels. For example, density 2.0 gives 50 * 2.0 = 100 px, the
        // left margin of the number column on wide screens.
        int dpAsPixels = (int) (marginLeft*scale);

         // Categories are read again on every call, so names stored by the genre request become
         // visible on the next table rebuild.
         cat=DatabaseQueries.getAllCategoriesObjects();
        for(int k=0;k<cat.size();k++){
            categories_hash.put(cat.get(k).id,cat.get(k).name);
        }

        for (int i = 0; i < channelsList.size(); i++) {
            TableRow tableRow = new TableRow(thisActivity);

            final UserChannelObject channel = channelsList.get(i);

            log.i("MychannelsFragment populateTable channelsList: "+channelsList.get(i).genre_id);

            TableRow.LayoutParams genreParams = new TableRow.LayoutParams();
           TableRow.LayoutParams buttonParams;

            final TableRow.LayoutParams tvParams = new TableRow.LayoutParams();
            final TableRow.LayoutParams textParam = new TableRow.LayoutParams();

            // Compact screens use fixed raw-pixel margins and a button width passed through
            // Util.convertDPI. Wide screens share the row width by weight instead.
            if(layout_mask<3){

                buttonParams = new TableRow.LayoutParams(Util.convertDPI(thisActivity, 100), TableRow.LayoutParams.WRAP_CONTENT);

                // These margins are raw pixels, not dp, so their visible size depends on screen
                // density.
                genreParams.setMargins(50, 0, 0, 0);
                tvParams.setMargins(80, 0, 0, 0);
                textParam.setMargins(80,0,0,0);


            }else{

                buttonParams= new TableRow.LayoutParams(150, TableRow.LayoutParams.WRAP_CONTENT);
                buttonParams.setMargins(0,10,10,10);

                // With width 0, each cell's width comes from its weight. Title, description and
                // category share tvParams, so the weights add up to 1 + 3 + 3 + 3 + 3 + 2 = 15;
                // the number column gets 1/15 of the free width and the button container gets
                // 2/15.
                genreParams.width= 0;
                tvParams.width = 0;
                textParam.width=0;
                // The 150 passed to the constructor is overridden here, so on wide screens only
                // the weight sets the button container's width.
                buttonParams.width= 0;

                genreParams.weight=(float) 1.0;
                tvParams.weight=(float) 3.0;
                textParam.weight=(float) 3.0;
                buttonParams.weight=(float) 2.0;

                genreParams.setMargins(dpAsPixels, 0, 0, 0);


            }

            channel_number = new JosefinSansTextRegular(thisActivity);
            title = new JosefinSansTextRegular(thisActivity);
            description = new JosefinSansTextRegular(thisActivity);
            stream_url = new JosefinSansTextRegular(thisActivity);
            editBtn = new JosefinSansBoldButton(thisActivity);
            editBtnLayout = new LinearLayout(thisActivity);
            category = new JosefinSansTextRegular(thisActivity);


            // These widths use integer division on the screen width. For example, 1080 px gives 12
            // px for the number and 108 px for each text column.
            channel_number.setWidth(screenWidth / 90);
            title.setWidth(screenWidth / 10);
            category.setWidth(screenWidth / 10);
            description.setWidth(screenWidth / 10);
            stream_url.setWidth(screenWidth / 10);

            // Keeps every cell on one line so that a long title or URL does not make its row
            // taller.
            channel_number.setSingleLine();
            title.setSingleLine();
            category.setSingleLine();
            description.setSingleLine();
            stream_url.setSingleLine();

            channel_number.setText(channel.channel_number);

            title.setText(channel.title);

            // A genre id missing from categories_hash gives null here, for example when the
            // categories have not been stored yet.
            category.setText(categories_hash.get(channel.genre_id));

            description.setText(channel.description);

            stream_url.setText(channel.stream_url);

            editBtn.setText(editButtonText);
            // Each button gets its own drawable from resources rather than the one stored in
            // conf_btn_personal.
            editBtn.setBackground(resources.getDrawable(R.drawable.confirm_button_personal));
            editBtn.setTextColor(white1_color);

            channel_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            stream_url.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            editBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            // The listener captures this row's final channel object, so each button opens the
            // dialog with its own channel's values under the keys the edit dialog reads.
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle b = new Bundle();
                    b.putString("channel_title", channel.title);
                    b.putString("stream_url", channel.stream_url);
                    b.putString("description", channel.description);
                    b.putString("channel_number", channel.channel_number);
                    b.putInt("genre_id",channel.genre_id);


                    showEditChannelDialog(b);
                }
            });

            // On compact screens the 18 sp text sizes set above are reduced to 17 sp, and the
            // button goes straight into the row.
            if(layout_mask<3) {
                buttonParams.setMargins(20, 0, 10, 10);
                channel_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                stream_url.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                editBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                editBtn.setLayoutParams(buttonParams);

            }else{

               // On wide screens the button gets a fixed width from resources and sits inside
               // editBtnLayout. The weighted layout params go on that container.
               editBtn.setWidth((int)getResources().getDimension(R.dimen.personal_edit_channel_button));
               editBtnLayout.setLayoutParams(buttonParams);
                editBtnLayout.addView(editBtn);
            }

            channel_number.setTextColor(first_blue_color);
            title.setTextColor(first_blue_color);
            category.setTextColor(first_blue_color);
            description.setTextColor(first_blue_color);
            stream_url.setTextColor(first_blue_color);

            // title, category and description share one LayoutParams object, so any change to
            // tvParams affects all three cells.
            channel_number.setLayoutParams(genreParams);
            title.setLayoutParams(tvParams);
            category.setLayoutParams(tvParams);
            description.setLayoutParams(tvParams);
            stream_url.setLayoutParams(textParam);

            // The cells are added in display order, and category is placed after stream_url.
            tableRow.addView(channel_number);
            tableRow.addView(title);
            tableRow.addView(description);
            tableRow.addView(stream_url);
            tableRow.addView(category);

            if(layout_mask<3) {
                tableRow.addView(editBtn);
            }else{
                tableRow.addView(editBtnLayout);
            }

            channelsTable.addView(tableRow);



        }
    }

    /**
     * Loads the category list and the channel list. A ProgressDialog stays on screen until the
     * channel-list request succeeds or fails; the category request does not affect it.
     */
    class GetChannelsList extends AsyncTask<Void, String, String> {
        ArrayList<UserChannelObject> channelsList;
        String message = "";
        int status;

        /**
         * Built when the task object is created, so the task must not be constructed before
         * thisActivity is set.
         */
        ProgressDialog progressDialog = new ProgressDialog(thisActivity);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.setIndeterminate(true);
            // Setting cancelable to false means the user cannot close the dialog; it closes only
            // in the channel-list callbacks.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Base request parameters from MakeWebRequests. The same map is used as the body of
            // both requests.
            HashMap<String, String> data = MakeWebRequests.httpRequestParameters1();

            // Category request. It sends the stored ETag in the clientsETag header and allows
            // cached responses up to 86400 seconds, which is 24 hours.
            AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/genre")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addHeaders("clientsETag", Global.personalchannelsGenreEtag)
                    .addBodyParameter(data)
                    .setTag("PersonalChannelsCategory")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("PersonalChannelsCategory timeTakenInMillis : " + timeTakenInMillis);
                            log.i("PersonalChannelsCategory bytesSent : " + bytesSent);
                            log.i("PersonalChannelsCategory bytesReceived : " + bytesReceived);
                            log.i("PersonalChannelsCategory isFromCache : " + isFromCache);
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            okHttpResponse.cacheResponse();
                            log.i("response i chache customer_app/genre " + okHttpResponse.headers());

                            // Local categories are replaced only when the response has a
                            // cache-control header whose value is not "no-store". Without the
                            // header, or with "no-store", both the database and the ETag stay
                            // unchanged.
                            if (okHttpResponse.header("cache-control") != null && !okHttpResponse.header("cache-control").equalsIgnoreCase("no-store")) {

                                GsonBuilder category_builder = new GsonBuilder();
                                Type c_type = new TypeToken<ServerResponseObject<ChannelCategoryObject>>() {
                                }.getType();
                                category_response = category_builder.create().fromJson(String.valueOf(response), c_type);
                                log.i("pergjigja tek categories list" + response);

                                // The old category rows are deleted first, then the new rows are
                                // inserted inside one transaction. This leaves the stored
                                // categories matching the server's list exactly.
                                Global.database.deleteEntity(ChannelCategoryObject.class.getSimpleName());
                                Global.database.startTransaction();

                                for (ChannelCategoryObject c : category_response.response_object) {
                                    Global.database.insertRecord(c);
                                }

                                Global.database.endTransaction();

                                // The ETag is saved only after a replacement, so the next request
                                // offers the ETag of the categories that are now stored.
                                Global.personalchannelsGenreEtag = okHttpResponse.header("etag");


                            }



                        }

                        @Override
                        public void onError(ANError anError) {
                            log.i("Error : " + anError.toString());
                            if (anError.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just a ErrorDetail Means a ParseError or NetworkError or ConnectionError
                                log.i("onError errorCode : " + anError.getErrorCode());
                                log.i("onError errorBody : " + anError.getErrorBody());
                                log.i("onError errorDetail : " + anError.getErrorDetail());

                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + anError.getErrorDetail());

                            }


                        }
                    });



            // The channel-list request also allows cached responses for up to 86400 seconds. It
            // does not wait for the category request, so the two may finish in either order.
            AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/channel_list")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(data)
                    .setTag("ChannelsList")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("ChannelsList timeTakenInMillis : " + timeTakenInMillis);
                            log.i("ChannelsList bytesSent : " + bytesSent);
                            log.i("ChannelsList bytesReceived : " + bytesReceived);
                            log.i("ChannelsList isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            GsonBuilder gb = new GsonBuilder();
                            Type cupType = new TypeToken<ServerResponseObject>() {
                            }.getType();
                            // The body is parsed twice: once with the raw type to read the status
                            // and message, then with the UserChannelObject type to read the list.
                            ServerResponseObject sr = gb.create().fromJson(String.valueOf(response), cupType);
                            message = sr.extra_data;
                            status = sr.status_code;
                            Type cType = new TypeToken<ServerResponseObject<UserChannelObject>>() {
                            }.getType();
                            ServerResponseObject<UserChannelObject> response_list = gb.create().fromJson(String.valueOf(response), cType);

                            log.i("response i personal/getUserChannelList" + response);
                            // When the response has no response_object, this is null and the table
                            // is left with only its first two rows.
                            channelsList = response_list.response_object;

                            // keep the first two rows of the table, drop the listed channels
                            while (channelsTable.getChildCount() > 2)
                                channelsTable.removeView(channelsTable.getChildAt(channelsTable.getChildCount() - 1));

                            if (channelsList != null) {
                                populateTable(channelsList);
                            }

                            // The dialog is dismissed only when it is still showing, so calling
                            // dismiss twice is avoided.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }


                        }

                        @Override
                        public void onError(ANError anError) {
                            // message and status are set only in this task's onResponse. While
                            // they are still empty or zero, the generic network string is shown
                            // instead of a server message.
                            if (message.equalsIgnoreCase("") || status == 0)
                                Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(thisActivity, status + " : " + message, Toast.LENGTH_LONG).show();

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                        }
                    });



            // The requests are only queued at this point, so this returns at once. The results
            // arrive later through the listeners, and there is no onPostExecute.
            return null;


        }
    }

    /**
     * Sends a new channel to the server. The parameters are the dialog's map merged with the base
     * request parameters.
     */
    class AddNewChannel extends AsyncTask<HashMap, String, String> {

        /**
         * Starts empty and zero so that onError can tell whether onResponse ever filled them in.
         */
        String message = "";
        int status = 0;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(HashMap... params) {

            HashMap<String, String> data = MakeWebRequests.httpRequestParameters1();

            // Adds the base parameters into the dialog's own map. Any key present in both takes
            // the base value.
            params[0].putAll(data);

            // Unlike the list requests, no cache max-age is set for add.
            AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/add_channel")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params[0])
                    .setTag("AddChannel")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("AddChannel timeTakenInMillis : " + timeTakenInMillis);
                            log.i("AddChannel bytesSent : " + bytesSent);
                            log.i("AddChannel bytesReceived : " + bytesReceived);
                            log.i("AddChannel isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            GsonBuilder gb = new GsonBuilder();
                            Type cupType = new TypeToken<ServerResponseObject>() {
                            }.getType();
                            ServerResponseObject sr = gb.create().fromJson(String.valueOf(response), cupType);
                            message = sr.extra_data;
                            status = sr.status_code;
                            Type cType = new TypeToken<ServerResponseObject<UserChannelObject>>() {
                            }.getType();
                            ServerResponseObject<UserChannelObject> response_list = gb.create().fromJson(String.valueOf(response), cType);

                            log.i("response i personal/forgot pin" + response);
                            // The add dialog is closed and, while this fragment is attached, the
                            // list reloaded whether the request succeeds or fails; onError does the
                            // same.
                            addChannelDialogFragment.dismiss();
                            GetChannelsList r = new GetChannelsList();
                            if (isAdded())
                                r.execute();

                            // The toast shows the server status code with editsuccesstext for
                            // add, edit and delete alike, or with the server's message when the
                            // status reports a rejected change.
                            Toast.makeText(thisActivity, status + " : " + (status < 300 ? thisActivity.getString(R.string.editsuccesstext) : message), Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onError(ANError anError) {
                            // Same choice of message as in GetChannelsList.onError: the generic
                            // network text unless a server status and message were recorded.
                            if (message.equalsIgnoreCase("") || status == 0)
                                Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(thisActivity, status + " : " + message, Toast.LENGTH_LONG).show();


                            // Failure also closes the dialog and reloads the list, provided the
                            // fragment is still attached.
                            addChannelDialogFragment.dismiss();
                            GetChannelsList r = new GetChannelsList();
                            if (isAdded())
                                r.execute();


                        }
                    });



            // The task ends as soon as the request is queued; its outcome is handled in the
            // listeners above.
            return null;
        }
    }

    /**
     * Sends the edited fields of a channel. The edit dialog has already been dismissed by
     * onFinishEditChannel.
     */
    class EditChannel extends AsyncTask<HashMap, String, String> {

         HashMap<String, String> request_params;
         HashMap<String, Integer> views_to_be_edited;

        String message = "";
        int status;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(HashMap... params) {

            HashMap<String, String> data = MakeWebRequests.httpRequestParameters1();
            // Merges the base parameters into the dialog's map. A duplicate key ends up with the
            // base value.
            params[0].putAll(data);

            // Posted to edit_channel with the merged map as form body parameters.
            AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/edit_channel")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params[0])
                    .setTag("EditChannel")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("EditChannel timeTakenInMillis : " + timeTakenInMillis);
                            log.i("EditChannel bytesSent : " + bytesSent);
                            log.i("EditChannel bytesReceived : " + bytesReceived);
                            log.i("EditChannel isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            GsonBuilder gb = new GsonBuilder();
                            Type cupType = new TypeToken<ServerResponseObject>() {
                            }.getType();
                            // As in the list task, one parse reads the status and message, and a
                            // second, typed parse reads the channel payload.
                            ServerResponseObject sr = gb.create().fromJson(String.valueOf(response), cupType);
                            message = sr.extra_data;
                            status = sr.status_code;
                            Type cType = new TypeToken<ServerResponseObject<UserChannelObject>>() {
                            }.getType();
                            ServerResponseObject<UserChannelObject> response_list = gb.create().fromJson(String.valueOf(response), cType);


                            log.i("response i personal/edit channel" + response);

                            // The channel rows are cleared before the reload starts. If the
                            // fragment is detached, no reload runs and the table keeps only its
                            // first two rows.
                            while (channelsTable.getChildCount() > 2)
                                channelsTable.removeView(channelsTable.getChildAt(channelsTable.getChildCount() - 1));

                            Toast.makeText(thisActivity, status + " : " + (status < 300 ? thisActivity.getString(R.string.editsuccesstext) : message), Toast.LENGTH_LONG).show();

                                GetChannelsList r = new GetChannelsList();
                                if (isAdded())
                                    r.execute();

                        }

                        @Override
                        public void onError(ANError anError) {


                            // On failure only a toast is shown. The table is not cleared and no
                            // reload starts, so the rows shown stay as they were.
                            if (message.equalsIgnoreCase("") || status == 0)
                                Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(thisActivity, status + " : " + message, Toast.LENGTH_LONG).show();


                        }
                    });

            return null;
        }

        /**
         * Does nothing, because the request's outcome is handled in the listener callbacks.
         */
        @Override
        protected void onPostExecute(String background_response) {



        }
    }


    /**
     * Sends a delete request. It is chosen by onFinishEditChannel when the dialog returns a map
     * with exactly one entry.
     */
    class DeleteChannel extends AsyncTask<HashMap, String, String> {

        HashMap<String, String> request_params;
        HashMap<String, Integer> views_to_be_edited;

        String message = "";
        int status;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(HashMap... params) {

            HashMap<String, String> data = MakeWebRequests.httpRequestParameters1();
            // Merges the base parameters into the one-entry map from the dialog before posting.
            params[0].putAll(data);

            // Posted to delete_channel with the merged map as form body parameters.
            AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/delete_channel")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params[0])
                    .setTag("DeleteChannel")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("DeleteChannel timeTakenInMillis : " + timeTakenInMillis);
                            log.i("DeleteChannel bytesSent : " + bytesSent);
                            log.i("DeleteChannel bytesReceived : " + bytesReceived);
                            log.i("DeleteChannel isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            GsonBuilder gb = new GsonBuilder();
                            Type cupType = new TypeToken<ServerResponseObject>() {
                            }.getType();
                            ServerResponseObject sr = gb.create().fromJson(String.valueOf(response), cupType);
                            message = sr.extra_data;
                            status = sr.status_code;
                            Type cType = new TypeToken<ServerResponseObject<UserChannelObject>>() {
                            }.getType();
                            ServerResponseObject<UserChannelObject> response_list = gb.create().fromJson(String.valueOf(response), cType);


                            log.i("response i personal/delete channel" + response);

                            // The same clearing as in EditChannel: every row past the first two is
                            // removed before the reload starts.
                            while (channelsTable.getChildCount() > 2)
                                channelsTable.removeView(channelsTable.getChildAt(channelsTable.getChildCount() - 1));

                            // Below 300 the toast shows the success string; 300 or above shows the
                            // server's message.
                            Toast.makeText(thisActivity, status + " : " + (status < 300 ? thisActivity.getString(R.string.editsuccesstext) : message), Toast.LENGTH_LONG).show();

                            GetChannelsList r = new GetChannelsList();
                            // The reload starts only while the fragment is attached.
                            if (isAdded())
                                r.execute();

                        }

                        @Override
                        public void onError(ANError anError) {


                            // On failure only a toast is shown, and the rows shown stay unchanged.
                            if (message.equalsIgnoreCase("") || status == 0)
                                Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(thisActivity, status + " : " + message, Toast.LENGTH_LONG).show();


                        }
                    });

            // Returns as soon as the request is queued.
            return null;
        }
    }




}
