package com.mivivo.buddy.webtv.activities;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.LiveTvGalleryImageAdapter;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.EpgObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Live TV player screen with its channel gallery, on-screen program info and category list.
public class PlayerActivity extends CustomActivity  implements GestureDetector.OnGestureListener {
    ViewGroup parent;
    private String pin;
    private int height;
    /**
     * 0 selects all channels rather than a single category.
     */
    public static int current_category_id = 0;
    private ArrayList<TVChannelObject> channels;
    private List<ChannelCategoryObject> category_list;
    private ServerResponseObject<EpgObject> channel_epg;
    private TextView current_txt, next_txt;
    private TextView channel_number;
    /**
     * Program start and end in milliseconds. Both are 0 when the EPG span is invalid.
     */
    public static double progress_bar_start = 0, progress_bar_end = 0;
    public static int progress_in_progress_bar = 0;
    public Handler handler;
    private Gallery ChannelGallery;
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
    public CustomVideoView surface_view;
    public static boolean is_adult_content = true;
    public Calendar server_time_utc;
    SimpleDateFormat simpleDateFormat;
    /*For Server Time and date*/
    private TextView year, time;
    private int widthPixelScreen;
    public DisplayMetrics metrics;
    public static ProgressDialog progress_dialog;
    private Runnable GetServerTime;
    private Runnable UpdateProgressBar;

    /**
     * Fills server_time_utc and updates the date and time labels when the result is OK.
     */
    class GetServerTime extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setName("GetServerTime");
            String serverResult = Util.RESPONSE_OK;
            try{
                // Both paths fill server_time_utc from the device clock. The error result only
                // makes onPostExecute leave the labels unchanged.
                server_time_utc.setTime(Calendar.getInstance().getTime());
            }catch (Exception ex){
                server_time_utc.setTime(Calendar.getInstance().getTime());
                serverResult = Util.RESPONSE_ERROR;
            }
            return serverResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // The task can finish after the screen is closing, so the labels are only touched
            // while the activity is live.
            if(!isFinishing()) {
                if(utility.stringCompareIgnoreCase(result,Util.RESPONSE_OK)){
                    // Date.toString() uses the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters
                    // 11 to 15 are "HH:mm". The clock label therefore comes from the device clock,
                    // not from server_time_utc.
                    time.setText(Calendar.getInstance().getTime().toString().substring(11,16));
                    year.setText(Util.dd_MMM_yyy.format(server_time_utc.getTime()));
                }
            }
        }
    }

    // Adapter for the channel category list
    public class CategoryAdapter extends ArrayAdapter<ChannelCategoryObject>{
        private int selectedColor = Color.parseColor("#78696969");
        private int selectedIndex;
        private final Context context;
        private int listSize;

        public CategoryAdapter(Context context, List<ChannelCategoryObject>list) {
            super(context, R.layout.category_item, list);
            this.context = context;
            // This assigns the activity's own category_list, so getCount reads whatever list that
            // field holds later.
            category_list = list;
            // A category id of 0 means all channels. The count is taken once, when the adapter is
            // created.
            listSize = (current_category_id == 0) ? DatabaseQueries.getAllObjectChannels(is_adult_content).size() : DatabaseQueries.getAllObjectChannels(current_category_id,is_adult_content).size();
        }
        private class ViewHolder {
            TextView tv;
        }

        public void setSelectedIndex(int ind) {
            selectedIndex = ind;
            notifyDataSetChanged();
        }
        @Override
        public int getCount(){
            return category_list.size();
        }
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflate the layout for the app variant
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(Util.AppID.equals("2")){
                    convertView = inflater.inflate(R.layout.category_item_mobile, parent, false);
                }else {
                    convertView = inflater.inflate(R.layout.category_item, parent, false);
                }
            }

            TextView category = (TextView) convertView.findViewById(R.id.category);
            category.setText(category_list.get(i).name);
            // The category id is kept as the row tag, so handlers can get the id without using the
            // position.
            convertView.setTag(Integer.valueOf(category_list.get(i).id));

                // Only app variant "2" colours rows, and it sets a background on every call
                // because rows are recycled. selectedIndex starts at 0, so the first row is
                // highlighted until setSelectedIndex is called, and -1 turns the highlight off.
                if(Util.AppID.equals("2")){
                    if (selectedIndex != -1 && i == selectedIndex)
                    {
                        convertView.setBackgroundColor(Color.parseColor("#80000000"));
                    }else{
                        convertView.setBackgroundColor(selectedColor);
                    }
                }

            return convertView;
        }

    }

    /**
     * All the work runs in onPostExecute on the UI thread. doInBackground does nothing.
     */
    public class SetupChannelGallery extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if(progress_dialog != null && progress_dialog.isShowing()){
                progress_dialog.dismiss();
            }

            ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
            // A category id of 0 loads every channel, otherwise only that category's channels.
            // Both follow the adult-content flag.
            channels = (current_category_id == 0) ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id,is_adult_content);

            if(ChannelGallery != null){
                ChannelGallery = null;
                ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
                ChannelGalleryAdapter = null;
            }

            metrics = new DisplayMetrics();
            PlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            widthPixelScreen = metrics.widthPixels;
            int width = metrics.widthPixels;


            if(Util.AppID.equals("2")){
                // Thresholds are in physical pixels. Mid-size and smaller screens pass width / 11
                // to convertDPI, e.g. 1920 px gives 174.
                if (width >= 2000) {
                    int height = Util.convertDPI(PlayerActivity.this,130);
                    ChannelGallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    int imagePadding = Util.convertDPI(PlayerActivity.this, 23);
                    ChannelGallery.setSpacing(imagePadding);
                    ChannelGallery.setPadding(0,0,0,5);
                } else if ((width >= 1400) && (width < 2000)) {
                    int height = Util.convertDPI(PlayerActivity.this,(width / 11));
                    ChannelGallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    int imagePadding = Util.convertDPI(PlayerActivity.this, 20);
                    ChannelGallery.setSpacing(imagePadding);

                } else {
                    int height = Util.convertDPI(PlayerActivity.this,(width / 11));
                    ChannelGallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    int imagePadding = Util.convertDPI(PlayerActivity.this, 20);
                    ChannelGallery.setSpacing(imagePadding);
                    ChannelGallery.setPadding(0,0,0,2);
                }
            }else{
                ChannelGallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getInteger(R.integer.livetv_old_carosuel_layout_height)));
            }

            // A new adapter is built on every run, so the gallery always reflects the current
            // category.
            ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(PlayerActivity.this, channels);

            ChannelGallery.setAdapter(ChannelGalleryAdapter);

            ChannelGallery.requestFocus();
            ChannelGallery.requestFocusFromTouch();

            // The last-viewed channel name is reset whenever the gallery is rebuilt.
            Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,"no channel");
            // Listeners are attached only after the adapter is set.
            setupCarouselListeners();
        }
    }

    /**
     * Reads the stored PIN in the background, then always opens the password screen. If no PIN is
     * stored, pin keeps its previous value.
     */
    private class CheckPassword extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setName("CheckPassword");
            if (Global.shared_preference.isSet(BraradexCacheKey.PIN)) {
                pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            Intent passwordActivity = new Intent();
            passwordActivity.setClass(PlayerActivity.this, PasswordActivity.class);
            passwordActivity.putExtra(Util.PASSWORD_DIALOG_TITLE,getString(R.string.password));
            startActivity(passwordActivity);
        }
    }

    /**
     * Fetches the playing channel's EPG and updates the current/next lines and the progress bar.
     */
    private class RefreshOSDData extends AsyncTask<Integer, Integer, Integer> {
        private Calendar current_program_start = Calendar.getInstance();
        private Calendar current_program_end = Calendar.getInstance();
        private Calendar next_program_start = Calendar.getInstance();
        private Calendar next_program_end = Calendar.getInstance();
        private Calendar serverTime = Calendar.getInstance();
        private String current_program_start_hour;
        private String current_program_start_minutes;
        private String current_program_end_hour;
        private String current_program_end_minutes;
        private String next_program_start_hour;
        private String next_program_start_minutes;
        private String next_program_end_hour;
        private String next_program_end_minutes;

        @Override
        protected Integer doInBackground(Integer... params) {

            try {
                HashMap<String, String> params1 = MakeWebRequests.httpRequestParameters1();
                // The player must already have a current channel. Otherwise the exception goes to
                // the outer catch, which clears channel_epg.
                params1.put("channelNumber", "" + surface_view.getCurrentPlayingChannel().channel_number);
                // This is a synchronous call, which is fine here only because it runs inside
                // doInBackground.
                ANRequest.PostRequestBuilder OnechannelEPG = AndroidNetworking.post(Server.AppHost + "/apiv2/channels/event");
                ANResponse<JSONObject> makeonechannelEPG =
                        OnechannelEPG
                                .setUserAgent(System.getProperty("http.agent"))
                                .addBodyParameter(params1)
                                .setTag("OneChannelsEPG")
                                .setPriority(Priority.HIGH)
                                .setExecutor(Executors.newSingleThreadExecutor())
                                .setMaxAgeCacheControl(43200, TimeUnit.SECONDS)
                                .build()
                                .setAnalyticsListener(new AnalyticsListener() {
                                    @Override
                                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                        log.i(String.valueOf("OneChannelsEPG timeTakenInMillis : " + timeTakenInMillis));
                                        log.i(String.valueOf("OneChannelsEPG bytesSent : " + bytesSent));
                                        log.i(String.valueOf("OneChannelsEPG bytesReceived : " + bytesReceived));
                                        log.i(String.valueOf("OneChannelsEPG isFromCache : " + isFromCache));
                                    }
                                }).executeForJSONObject();
                // Receive EPG Array
                if (makeonechannelEPG.isSuccess()) {
                    GsonBuilder gsonbb = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject<EpgObject>>() {}.getType();
                    channel_epg = gsonbb.create().fromJson(String.valueOf(makeonechannelEPG.getResult()), collectionType);
                    log.i("EPG per 1 kanal:" + makeonechannelEPG.getResult().toString());
                    // The shared server timestamp is updated even when the activity is finishing.
                    Global.server_timestamp = channel_epg.timestamp;
                    if(!isFinishing()) {
                        // Entry 0 is treated as the current program and entry 1 as the next one.
                        // An empty list leaves the on-screen texts as they were.
                        if (channel_epg.response_object.size() > 0 && channel_epg.response_object.get(0) !=null) {
                            try {
                                current_program_start.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programstart));
                                current_program_end.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programend));
                                current_program_start.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programstart));
                                current_program_end.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programend));
                                // Hours and minutes are zero-padded to two digits, e.g. 9 becomes
                                // "09", giving labels like "09:05-10:30 Title".
                                current_program_start_hour = (current_program_start.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + current_program_start.get(Calendar.HOUR_OF_DAY) : "" + current_program_start.get(Calendar.HOUR_OF_DAY);
                                current_program_end_hour   = (current_program_end.get(Calendar.HOUR_OF_DAY) < 10)   ? "0" + current_program_end.get(Calendar.HOUR_OF_DAY)   : "" + current_program_end.get(Calendar.HOUR_OF_DAY);
                                log.i("current_program_start_hour",current_program_start_hour);
                                current_program_start_minutes = (current_program_start.get(Calendar.MINUTE) < 10)   ? "0" + current_program_start.get(Calendar.MINUTE) : "" + current_program_start.get(Calendar.MINUTE);
                                current_program_end_minutes   = (current_program_end.get(Calendar.MINUTE) < 10)   ? "0" + current_program_end.get(Calendar.MINUTE) : "" + current_program_end.get(Calendar.MINUTE);
                                // Views may only be changed on the UI thread. The runnable reads
                                // the task's fields when it runs.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        current_txt.setText(String.format("%s:%s-%s:%s %s",current_program_start_hour,current_program_start_minutes,current_program_end_hour,current_program_end_minutes,channel_epg.response_object.get(0).title));
                                    }
                                });

                                progress_bar_start = current_program_start.getTimeInMillis();
                                progress_bar_end = current_program_end.getTimeInMillis();
                                // An end before the start zeroes both bounds, so the progress bar
                                // gets no negative span.
                                if((progress_bar_end-progress_bar_start) < 0){
                                    progress_bar_start = 0;
                                    progress_bar_end = 0;
                                }
                                // The next-program line is only filled when the response has a
                                // second entry.
                                if (channel_epg.response_object.size() > 1 && channel_epg.response_object.get(1) !=null) {
                                    next_program_start.setTime(simpleDateFormat.parse(channel_epg.response_object.get(1).programstart));
                                    next_program_end.setTime(simpleDateFormat.parse(channel_epg.response_object.get(1).programend));
                                    next_program_start_hour = (next_program_start.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + next_program_start.get(Calendar.HOUR_OF_DAY) : "" + next_program_start.get(Calendar.HOUR_OF_DAY);
                                    next_program_end_hour   = (next_program_end.get(Calendar.HOUR_OF_DAY) < 10)   ? "0" + next_program_end.get(Calendar.HOUR_OF_DAY) : "" + next_program_end.get(Calendar.HOUR_OF_DAY);
                                    next_program_start_minutes = (next_program_start.get(Calendar.MINUTE) < 10) ? "0" + next_program_start.get(Calendar.MINUTE) : "" + next_program_start.get(Calendar.MINUTE);
                                    next_program_end_minutes   = (next_program_end.get(Calendar.MINUTE) < 10)   ? "0" + next_program_end.get(Calendar.MINUTE) : "" + next_program_end.get(Calendar.MINUTE);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            next_txt.setText(String.format("%s:%s-%s:%s %s", next_program_start_hour, next_program_start_minutes, next_program_end_hour, next_program_end_minutes,channel_epg.response_object.get(1).title));
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else{
                    log.i("Error : "+makeonechannelEPG.getError().toString());
                    if(!isFinishing()){
                        if(channel_epg != null) {
                            Date endDate = current_program_end.getTime();
                            Date startDate = current_program_start.getTime();
                            // Progress is elapsed minutes over the program length. For example, a
                            // start of 20:00, an end of 21:00 and a time of 20:15 give 15 / 60 ×
                            // 100 = 25.
                            long diff = endDate.getTime() - startDate.getTime();
                            long Duration = diff / (60 * 1000);
                            long diffE = serverTime.getTime().getTime() - startDate.getTime();
                            long ProgressMinutes = diffE / (60 * 1000);
                            double progress = ((float) ProgressMinutes * 1.f / (float) Duration * 1.f) * 100.f;
                            log.i(serverTime.getTime() + "S Time");
                            log.i(server_time_utc.getTime() + "Srv Time");
                            log.i(endDate + "E Time");
                            log.i(startDate + "ST Time");
                            log.i(serverTime.getTime() + "ServerT Time");
                            log.i(Duration + "duration " + " Minutes");
                            log.i(ProgressMinutes + "Progress " + " Minutes");
                            log.i(progress + "progress " + "%" + "  Minutes");
                            // A server progress value other than -1 overrides the locally computed
                            // one.
                            if(channel_epg.response_object.get(0).progress != -1){
                                progress = channel_epg.response_object.get(0).progress;
                                progress_in_progress_bar =(int) progress;
                                // Removing pending callbacks first keeps at most one
                                // UpdateProgressBar queued.
                                handler.removeCallbacks(UpdateProgressBar);
                                handler.post(UpdateProgressBar);
                            }else {
                                progress_in_progress_bar =(int) progress;
                                handler.removeCallbacks(UpdateProgressBar);
                                handler.post(UpdateProgressBar);
                            }
                        }else{
                            // Without any loaded EPG, the fallback text shows the channel title
                            // instead of program times.
                            if(surface_view != null && surface_view.getCurrentPlayingChannel() != null) {
                                current_txt.setText(getString(R.string.programsof) + " " + surface_view.getCurrentPlayingChannel().title);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Clearing channel_epg after any error sends the next failed refresh to the
                // title-only fallback.
                channel_epg = null;
                e.printStackTrace();
            }
            // The result is always 0; callers get nothing from it.
            return 0;
        }


    }
}
