/*
 * Draws an on-screen display over the player with the playing channel's name, number and icon, the
 * clock and date, and the current and next programme fetched from the server, plus an optional row
 * of catch-up and favorite buttons. The constructors inflate the layout, and onFinishInflate then
 * picks view ids by Util.AppID and wires the listeners. toggleOSD calls setupOsdData, which reads
 * the channel from ExoPlayerActivity and posts the EPG refresh through the shared handler. The
 * same handler schedules a fade-out five seconds after each show, and ExoPlayerActivity.openedView
 * is set to "OSD" or "none" to track what is on screen. Favorite clicks run saveFavorite, which
 * writes the database, updates the in-memory channel, calls the server and then refreshes the
 * button state.
 */
package com.mivivo.buddy.webtv.exoplayer_activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.EpgObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * LinearLayout that hosts the inflated osd_box layout as its children, so every findViewById call
 * below searches that layout.
 */
public class OsdBox extends LinearLayout {

    /**
     * Created in onFinishInflate and used for both the EPG refresh and the delayed dismissal, so
     * removeCallbacks on it can cancel either one before it is posted again.
     */
    public Handler handler;
    /**
     * The view's context cast to an Activity; it is used for isFinishing checks, runOnUiThread,
     * private file access, strings and toasts.
     */
    private Activity thisActivity;
    /**
     * Holds this view so the inner dismiss task has a plain reference to the whole box it fades
     * out.
     */
    private View completeOSD;
    private TextView channel_name, channel_number, current_txt, next_txt;
    private ImageView channel_icon;

    /**
     * Snapshot of the playing channel taken in setupOsdData; RefreshOSDData reads its number for
     * the request and its title for the error text.
     */
    private TVChannelObject current_channel;

    private Animation standart_fade_in_animation,standart_fade_out_animation;

    /**
     * Only some of these are looked up, depending on Util.AppID: with AppID "2" the focus frames,
     * epg, info and favorite layouts and exoplayer_buttons stay null.
     */
    private LinearLayout osd, play_pause_focus,
            epg_focus, info_focus, favorite_focus,
            epg_linear, info_linear, favorite_linear, catchUp_linear, catchUp_linear2, exoplayer_buttons;
    public LinearLayout osd_buttons;

    private ProgressBar progressBar;
    private TextView time, year, play_pause_;
    private Button  epg_btn;
    private ImageButton play_pause_btn;

    /**
     * Only the non-"2" layout sets favorite_checkbox, and only the AppID "2" layout sets
     * favorite_btn; code that touches either first checks the AppID.
     */
    protected CheckBox favorite_checkbox;
    protected ImageButton favorite_btn;



    /**
     * All three constructors just call initializeViews, so the view behaves the same whether it is
     * built in code or from XML attributes.
     */
    public OsdBox(Context context) {
        super(context);
        log.i("OsdBox constructor 1");

        initializeViews(context);
    }

    public OsdBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        log.i("OsdBox constructor 2");

        initializeViews(context);
    }

    public OsdBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        log.i("OsdBox constructor 3");

        initializeViews(context);
    }

    /**
     * Inflates the views in the layout.

     * @param context
     *           the current context for the view.
     */
    private void initializeViews(Context context) {

        log.i("OsdBox initializeViews");

        // Inflating with this as the root attaches the layout's views as children of this box,
        // which is what lets onFinishInflate find them by id.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.osd_box, this);
    }

    /**
     * onFinishInflate() method is called when the inflation of this view is
     * finished Get references of all objects and buttons
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        log.i("OsdBox onFinishInflate");

        // Requires the view to live in an Activity; any other context type makes this cast throw
        // ClassCastException.
        thisActivity = (Activity) getContext();
        completeOSD = this;
        // Handler() binds to the Looper of the thread running onFinishInflate, normally the UI
        // thread, so posted runnables run there.
        handler = new Handler();

        // Loaded once and reused for every show and hide of the box.
        standart_fade_out_animation = AnimationUtils.loadAnimation(thisActivity, R.anim.standart_fade_out_anim);
        standart_fade_in_animation = AnimationUtils.loadAnimation(thisActivity, R.anim.standart_fade_in_anim);


        // AppID "2" uses a separate set of ids ending in 2 and an ImageButton for favorites, with
        // no focus-highlight frames.
        if (Util.AppID.equals("2")){
            this.osd = (LinearLayout)this.findViewById(R.id.osd2);
            this.channel_name = (TextView)this.findViewById(R.id.channel_name2);
            this.channel_number = (TextView)this.findViewById(R.id.channel_number2);
            this.current_txt = (TextView)this.findViewById(R.id.current_txt2);
            this.next_txt = (TextView)this.findViewById(R.id.next_txt2);
            this.progressBar = (ProgressBar)this.findViewById(R.id.channel_progress_bar_2);
            this.channel_icon = (ImageView)this.findViewById(R.id.channel_icon_2);
            this.time = (TextView)this.findViewById(R.id.time2);
            this.year = (TextView)this.findViewById(R.id.year2);

            this.osd_buttons = (LinearLayout)this.findViewById(R.id.osd_buttons2);
            this.epg_btn = (Button)this.findViewById(R.id.epg_btn2);
            this.favorite_btn = (ImageButton)this.findViewById(R.id.favorite_image);

            play_pause_btn = (ImageButton)this.findViewById(R.id.play_pause_btn2);
            this.catchUp_linear = (LinearLayout)this.findViewById(R.id.catchup_linear_layout_mobile);
            this.catchUp_linear2 = (LinearLayout)this.findViewById(R.id.catchup_linear_layout2_mobile);

            // Clicking the favorite image toggles the current channel's favorite state through the
            // saveFavorite task.
            this.favorite_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkAsFavorite();
                }
            });
        }else{
            // Every AppID other than "2" uses the base ids, a favorite checkbox and the focus
            // frames used for remote-control navigation.
            this.osd = (LinearLayout)findViewById(R.id.osd);
            this.channel_name = (TextView)findViewById(R.id.channel_name);
            this.channel_number = (TextView)findViewById(R.id.channel_number);
            this.current_txt = (TextView)findViewById(R.id.current_txt);
            this.next_txt = (TextView)findViewById(R.id.next_txt);
            this.progressBar = (ProgressBar)findViewById(R.id.channel_progress_bar);
            this.channel_icon = (ImageView)findViewById(R.id.channel_icon);
            this.time = (TextView)findViewById(R.id.time);
            this.year = (TextView)findViewById(R.id.year);

            this.play_pause_ = (TextView)findViewById(R.id.play_pause_);

            this.osd_buttons = (LinearLayout)findViewById(R.id.osd_buttons);

            this.favorite_checkbox = (CheckBox) findViewById(R.id.favorite_checkbox);

            this.epg_btn = (Button)findViewById(R.id.epg_btn);

            this.play_pause_focus = (LinearLayout)findViewById(R.id.play_pause_focus);
            this.epg_focus = (LinearLayout)findViewById(R.id.epg_focus);
            this.info_focus = (LinearLayout)findViewById(R.id.info_focus);
            this.favorite_focus = (LinearLayout)findViewById(R.id.favorite_focus);

            this.catchUp_linear = (LinearLayout)findViewById(R.id.catchup_linear_layout);
            this.catchUp_linear2 = (LinearLayout)findViewById(R.id.catchup_linear_layout2);
            this.epg_linear = (LinearLayout)findViewById(R.id.epg_linear_layout);
            this.info_linear = (LinearLayout)findViewById(R.id.info_linear_layout);
            this.favorite_linear = (LinearLayout)findViewById(R.id.favorite_linear_layout);

            this.play_pause_btn = (ImageButton)findViewById(R.id.play_pause_btn);

            this.exoplayer_buttons = (LinearLayout) findViewById(R.id.exoplayer_buttons);

            // The checkbox flips its own check mark on click; saveFavorite later sets it again
            // from the value it actually saved.
            this.favorite_checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    checkAsFavorite();
                }
            });



            // Focus on the catch-up layout lights up the play/pause frame, and only AppID "1" or
            // "4" change colours. Color.argb(1, 0, 0, 0) is black with alpha 1 of 255, which is
            // almost fully transparent, so losing focus effectively removes the highlight.
            this.catchUp_linear.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    log.i("OsdBox onFinishInflate play_pause_focus.setOnFocusChangeListener focused: "+hasFocus);
                    if (hasFocus){
                        if (Util.AppID.equals("1") || Util.AppID.equals("4")){
                            play_pause_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));
                        }
                    }else{
                        if (Util.AppID.equals("1") || Util.AppID.equals("4")){
                            play_pause_focus.setBackgroundColor(Color.argb(1, 0, 0, 0));
                        }
                    }
                }
            });

            // Same highlight pattern as the catch-up layout: each focusable layout colours its own
            // frame while focused, for AppID "1" and "4" only.
            this.epg_linear.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    log.i("OsdBox onFinishInflate epg_linear.setOnFocusChangeListener focused: "+hasFocus);
                    if (hasFocus){
                        if (Util.AppID.equals("1") || Util.AppID.equals("4") ){
                            epg_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));
                        }
                    }else{
                        if (Util.AppID.equals("1") || Util.AppID.equals("4")){
                            epg_focus.setBackgroundColor(Color.argb(1, 0, 0, 0));
                        }
                    }
                }
            });

            this.info_linear.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    log.i("OsdBox onFinishInflate info_linear.setOnFocusChangeListener focused: "+hasFocus);
                    if (hasFocus){
                        if (Util.AppID.equals("1") || Util.AppID.equals("4")){
                            info_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));
                        }
                    }else{
                        if (Util.AppID.equals("1") || Util.AppID.equals("4")){
                            info_focus.setBackgroundColor(Color.argb(1, 0, 0, 0));
                        }
                    }
                }
            });

            this.favorite_linear.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    log.i("OsdBox onFinishInflate favorite_linear.setOnFocusChangeListener focused: "+hasFocus);
                    if (hasFocus){
                        if (Util.AppID.equals("1") || Util.AppID.equals("4")){
                            favorite_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));
                        }
                    }else{
                        log.i("OsdBox onFinishInflate favorite_linear.setOnFocusChangeListener focused: "+hasFocus);
                        if (Util.AppID.equals("1") || Util.AppID.equals("4")){
                            favorite_focus.setBackgroundColor(Color.argb(1, 0, 0, 0));
                        }
                    }
                }
            });


        }

        // The inner osd layout is always shown; showing and hiding the whole display is done on
        // this box in toggleOSD and the dismiss task.
        osd.setVisibility(VISIBLE);

        // clicks on the OSD are only logged
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                log.i("OsdBox onFinishInflate  this.setOnClickListener view: "+view);
            }
        });
    }

    /**
     * Hides the OSD, or shows it with fresh data and schedules its dismissal after 5 seconds.
     */
    public void toggleOSD(boolean with_osd_buttons){
        log.i("OsdBox toggleOSD getVisibility: "+getVisibility());
        // The condition reduces to visible and no buttons requested. For example, a visible box
        // called with false is hidden, while a visible box called with true is shown again with
        // buttons and a fresh timer.
        if (getVisibility() == View.VISIBLE && (getVisibility() != View.VISIBLE || !with_osd_buttons) ) {

            setVisibility(View.GONE);
            // Reset so ExoPlayerActivity knows no overlay is open any more.
            ExoPlayerActivity.openedView = "none";

        } else {

            // Fades the box in, marks it as the open view and fills it before the auto-hide is
            // scheduled.
            Util.setViewVisibleWithAnimation(this, standart_fade_in_animation);
            ExoPlayerActivity.openedView = "OSD";
            setupOsdData(with_osd_buttons);
            // Cancels any pending dismissal first, so showing the box again restarts the 5-second
            // countdown instead of letting an earlier timer hide it too soon.
            handler.removeCallbacks(Dismiss_OSD_display);
            handler.postDelayed(Dismiss_OSD_display, 5 * 1000);
        }
        log.i("OsdBox toggleOSD getCurrentFocus: "+thisActivity.getCurrentFocus());
    }

    /**
     * This method sets all data on the OSD display for the
     * current playing channel and, if requested, shows the OSD buttons
     * with the catch-up and favorite state of the channel.
     */
    public void setupOsdData(boolean with_osd_buttons) {
        log.i("OsdBox setupOsdData");

        // The playing channel must be non-null here; its title, number, icon URL, mode and
        // favorite flag are all read without checks.
        current_channel = ExoPlayerActivity.getCurrentPlayingChannel();

        // Clears the programme lines so the last channel's EPG does not stay on screen while the
        // new request runs.
        this.current_txt.setText("");
        this.next_txt.setText("");
        this.channel_name.setText(current_channel.title);
        this.channel_number.setText(""+current_channel.channel_number);
        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11 to 16 give
        // the HH:mm part, for example "14:07".
        this.time.setText(Calendar.getInstance().getTime().toString().substring(11, 16));
        this.year.setText(Util.dd_MMM_yyy.format(Calendar.getInstance().getTime().getTime()));

        // Removing before posting keeps at most one refresh pending on the handler when the OSD is
        // reopened quickly.
        handler.removeCallbacks(RefreshOSDData_2);
        handler.post(RefreshOSDData_2);
        Drawable channel_icon_ = null;
        InputStream icon_stream = null;
        try {
            // The icon is read from an app-private file whose name comes from the icon URL. A
            // missing file makes openFileInput throw, and the catch shows the placeholder.
            icon_stream = thisActivity.openFileInput(TVChannelObject.getFilename(current_channel.icon_url));
            channel_icon_ = Drawable.createFromStream(icon_stream, "Image");
            // Drawable.createFromStream returns null for data it cannot decode, which also falls
            // back to the placeholder.
            if (channel_icon_ == null)this.channel_icon.setBackgroundResource(R.drawable.placeholder);
            else this.channel_icon.setBackground(channel_icon_);
        } catch (Exception e) {
            this.channel_icon.setBackgroundResource(R.drawable.placeholder);
            e.printStackTrace();
        } finally {
            // Closed in finally so the file stream is released whether decoding succeeded or
            // threw.
            if (icon_stream != null) {
                try {
                    icon_stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (with_osd_buttons) {

            this.osd_buttons.setVisibility(VISIBLE);

            // Live channels disable the catch-up controls and show the disabled catch-up image;
            // any other mode enables them.
            if (ExoPlayerActivity.getCurrentPlayingChannel().channel_mode.equalsIgnoreCase("live")) {
                this.play_pause_btn.setClickable(false);
                this.catchUp_linear.setClickable(false);
                this.catchUp_linear2.setClickable(false);
                // play_pause_ is only looked up outside AppID "2", so the guard keeps this from
                // dereferencing null.
                if (!Util.AppID.equals("2")) this.play_pause_.setClickable(false);
                this.play_pause_btn.setBackgroundResource(R.drawable.catchupdisabled);
            } else {
                this.play_pause_btn.setClickable(true);
                this.catchUp_linear.setClickable(true);
                this.catchUp_linear2.setClickable(true);
                if (!Util.AppID.equals("2")) this.play_pause_.setClickable(true);
                this.play_pause_btn.setBackgroundResource(R.drawable.catchupenabled);
            }

            // The stored flag is trimmed before the case-insensitive comparison, so " 1 " counts
            // as a favorite while "0" or "" does not.
            boolean favorite = utility.stringCompareIgnoreCase(current_channel.favorite_channel.trim(), "1");

            if (favorite) {
                // AppID 2 uses the image button background; the others show the favorite state on
                // the checkbox.
                if (!Util.AppID.equals("2")) this.favorite_checkbox.setChecked(true);
                else this.favorite_btn.setBackgroundResource(R.drawable.fav_checked);
            } else {
                if (!Util.AppID.equals("2")) this.favorite_checkbox.setChecked(false);
                else this.favorite_btn.setBackgroundResource(R.drawable.fav_unchecked);
            }

            // For AppID "1" and "4", focus is moved from whatever held it to the catch-up layout,
            // so remote navigation starts there and its listener highlights the play/pause frame.
            if (Util.AppID.equals("1") || Util.AppID.equals("4")){
                View V = thisActivity.getCurrentFocus();
                if (V != null) V.clearFocus();
                this.catchUp_linear.requestFocusFromTouch();
            }
        } else {
            this.osd_buttons.setVisibility(GONE);
        }
    }

    /** Add or remove the current channel from favorites */
    public void checkAsFavorite(){
        // The empty string argument is ignored by doInBackground; a new task instance is needed
        // because each AsyncTask can run only once.
        new saveFavorite().execute("");
    }

    /**
     * Asynctask saveFavorite toggles the favorite state of the current channel,
     * stores it in the database and sends it to the server
     */
    public class saveFavorite extends AsyncTask<String, String, String> {

        /**
         * Stays -1 until doInBackground chooses 0 or 1; onPostExecute only changes the UI for
         * those two values.
         */
        private int favorite_channel=-1;

        protected void onPreExecute() {
        }

        protected String doInBackground(String... args) {
            Thread.currentThread().setName("saveFavorite");
            // A flag starting with "1" becomes 0 (removed), and anything else, including "0" or
            // empty, becomes 1 (added).
            if (ExoPlayerActivity.getCurrentPlayingChannel().favorite_channel.startsWith("1")){
                favorite_channel = 0;
            }else{
                favorite_channel = 1;
            }
            // The database and the in-memory channel are updated before the server call, so a
            // failed web request, which is caught below, still leaves the local change in place.
            DatabaseQueries.updateFavoriteChannel(ExoPlayerActivity.getCurrentPlayingChannel().channel_number, favorite_channel);
            ExoPlayerActivity.getCurrentPlayingChannel().favorite_channel = ""+favorite_channel;
            String responseOutput = null;
            try {
                MakeWebRequests.updateFavoriteChannel(ExoPlayerActivity.getCurrentPlayingChannel().channel_number, favorite_channel);
                responseOutput = Util.RESPONSE_OK;
            } catch (NullPointerException e) {
                responseOutput = Util.RESPONSE_NULL;
            } catch (Exception e) {
                responseOutput = Util.RESPONSE_NULL;
            }
            return responseOutput;
        }


        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread; the check skips the widget updates and toast
            // once the activity is closing.
            if (!thisActivity.isFinishing()) {
                if (favorite_channel == 1) {
                    // AppID "2" shows the state through the image button background, and the
                    // others through the checkbox, matching the views looked up in
                    // onFinishInflate.
                    if (Util.AppID.equals("2"))favorite_btn.setBackgroundResource(R.drawable.fav_checked);
                    else favorite_checkbox.setChecked(true);
                    Toast.makeText(thisActivity, thisActivity.getString(R.string.setToFavorites), Toast.LENGTH_SHORT).show();
                } else if (favorite_channel == 0) {
                    if (Util.AppID.equals("2"))favorite_btn.setBackgroundResource(R.drawable.fav_unchecked);
                    else favorite_checkbox.setChecked(false);
                    Toast.makeText(thisActivity, thisActivity.getString(R.string.removedFromFavorites), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Asynctask RefreshOSDData loads the EPG of the current channel and sets
     * the current and next programs to the text views current_txt and next_txt
     */
    private class RefreshOSDData extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Task-level fields that carry the parsed times from the response callback into the
         * runnables that later set the text views.
         */
        private ServerResponseObject<EpgObject> channel_epg;
        private String current_program_start_hour, current_program_end_hour, current_program_start_minutes, current_program_end_minutes;
        private String next_program_start_hour, next_program_end_hour, next_program_start_minutes, next_program_end_minutes;
        private double progress_bar_start, progress_bar_end;

        Calendar current_program_start = Calendar.getInstance();
        Calendar current_program_end = Calendar.getInstance();
        Calendar next_program_start = Calendar.getInstance();
        Calendar next_program_end = Calendar.getInstance();
        /**
         * Programme start and end strings must match this pattern; a mismatch throws
         * ParseException, which the catch in onResponse absorbs.
         */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        @Override
        protected Integer doInBackground(Integer... arg0) {
            // doInBackground only starts an asynchronous request and returns 0 at once; the
            // response is handled later in the listener, not in onPostExecute.
            log.i("OsdBox RefreshOSDData doInBackground" );

            // Base request parameters from MakeWebRequests, extended with the number of the
            // channel captured in setupOsdData.
            HashMap<String, String> parameters2 = MakeWebRequests.httpRequestParameters1();
            parameters2.put("channelNumber", ""+current_channel.channel_number);
            // Responses may be served from cache for up to 12 * 60 * 60 = 43200 seconds, that is
            // 12 hours.
            AndroidNetworking.post(Server.AppHost+"/apiv2/channels/event")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(parameters2)
                    .setTag("OneChannelsEPG")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(12 * 60 * 60, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("OneChannelsEPG timeTakenInMillis : " + timeTakenInMillis);
                            log.i("OneChannelsEPG bytesSent : " + bytesSent);
                            log.i("OneChannelsEPG bytesReceived : " + bytesReceived);
                            log.i("OneChannelsEPG isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            GsonBuilder GsonB = new GsonBuilder();
                            Type categories = new TypeToken<ServerResponseObject<EpgObject>>(){}.getType();
                            // Gson maps the JSON into a ServerResponseObject whose response_object
                            // list holds the channel's programmes, with the current one first and
                            // the next one second.
                            channel_epg = GsonB.create().fromJson(String.valueOf(response), categories);

                            log.i("EPG per 1 kanal:" + response);

                            // The server timestamp is stored globally before the finishing check,
                            // so it is kept even if the activity is closing.
                            Global.server_timestamp = channel_epg.timestamp;

                            if (!thisActivity.isFinishing()) {
                                // An empty list or a null first entry leaves both programme lines
                                // blank, as setupOsdData cleared them.
                                if (channel_epg.response_object.size()<=0 || channel_epg.response_object.get(0)==null){
                                    return;
                                }
                                try {
                                    // >> CURRENT PROGRAM
                                    /** set Calendar and then format */
                                    current_program_start.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programstart));
                                    current_program_end.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programend));

                                    // set hours to text view
                                    current_program_start_hour = current_program_start.get(Calendar.HOUR_OF_DAY)+"";
                                    // The current programme's hour is not zero-padded while its
                                    // minutes are, so a start at 9:05 reads "9:05".
                                    current_program_end_hour = current_program_end.get(Calendar.HOUR_OF_DAY)+"";
                                    // set minutes to text view
                                    current_program_start_minutes = (current_program_start.get(Calendar.MINUTE)<10) ? "0"+current_program_start.get(Calendar.MINUTE) : current_program_start.get(Calendar.MINUTE)+"";
                                    current_program_end_minutes = (current_program_end.get(Calendar.MINUTE)<10) ? "0"+current_program_end.get(Calendar.MINUTE) : current_program_end.get(Calendar.MINUTE)+"";

                                    // The text is set through runOnUiThread, so the views are
                                    // touched on the UI thread whichever thread delivers the
                                    // response.
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            current_txt.setText(current_program_start_hour+":"+current_program_start_minutes+"-"+
                                                    current_program_end_hour + ":"+current_program_end_minutes+" "+
                                                    channel_epg.response_object.get(0).title);
                                        }
                                    });

                                    progress_bar_start = current_program_start.getTimeInMillis();
                                    progress_bar_end = current_program_end.getTimeInMillis();

                                    // An end before the start, such as a programme that parses to
                                    // end earlier than it begins, resets both progress values to
                                    // 0.
                                    if (progress_bar_end - progress_bar_start < 0){
                                        progress_bar_start = 0;
                                        progress_bar_end = 0;
                                    }
                                    // << CURRENT PROGRAM

                                    // NEXT PROGRAM >>
                                    if (channel_epg.response_object.size()>1 && channel_epg.response_object.get(1)!=null){
                                        /** set Calendar and then format */
                                        next_program_start.setTime(simpleDateFormat.parse(channel_epg.response_object.get(1).programstart));
                                        next_program_end.setTime(simpleDateFormat.parse(channel_epg.response_object.get(1).programend));


                                        // set hours to text view
                                        next_program_start_hour = (next_program_start.get(Calendar.HOUR_OF_DAY)<10) ? "0"+next_program_start.get(Calendar.HOUR_OF_DAY) : next_program_start.get(Calendar.HOUR_OF_DAY)+"";
                                        next_program_end_hour = (next_program_end.get(Calendar.HOUR_OF_DAY)<10) ? "0"+next_program_end.get(Calendar.HOUR_OF_DAY) : next_program_end.get(Calendar.HOUR_OF_DAY)+"";
                                        // set minutes to text view
                                        next_program_start_minutes = (next_program_start.get(Calendar.MINUTE)<10) ? "0"+next_program_start.get(Calendar.MINUTE) : next_program_start.get(Calendar.MINUTE)+"";
                                        next_program_end_minutes = (next_program_end.get(Calendar.MINUTE)<10) ? "0"+next_program_end.get(Calendar.MINUTE) : next_program_end.get(Calendar.MINUTE)+"";

                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                next_txt.setText(next_program_start_hour + ":" + next_program_start_minutes + "-" +
                                                        next_program_end_hour + ":" + next_program_end_minutes + " " +
                                                        channel_epg.response_object.get(1).title);
                                            }
                                        });
                                    }

                                } catch (Exception e) {
                                    // Any parse or index failure is only printed; lines already
                                    // posted to the UI stay as they are.
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onError(ANError anError) {
                            log.i("Error : " + anError.toString());
                            // A non-zero error code comes with a server body worth logging;
                            // otherwise only the error detail is logged.
                            if (anError.getErrorCode() != 0) {
                                log.i("onError errorCode : " + anError.getErrorCode());
                                log.i("onError errorBody : " + anError.getErrorBody());
                                log.i("onError errorDetail : " + anError.getErrorDetail());
                            } else {
                                log.i("onError errorDetail : " + anError.getErrorDetail());
                            }
                            if (!thisActivity.isFinishing()) {
                                // Drops the parsed EPG and shows the fallback "programs of" text
                                // with the channel title in place of the current programme.
                                channel_epg = null;
                                current_txt.setText(thisActivity.getString(R.string.programsof) + " " + current_channel.title);
                            }
                        }
                    });
            return 0;
        }
    }

    /**
     * Runnable starts RefreshOSDData to load the EPG shown on the OSD*/
    private Runnable RefreshOSDData_2 = new Runnable() {

        @Override
        public void run() {
            // Each run creates a new task, since an AsyncTask instance can only execute once.
            new RefreshOSDData().execute(0);
        }
    };

    /**
     * Asynctask Dismiss_OSD_display hides the OSD layout with a fade-out animation*/
    protected class Dismiss_OSD_display extends
            AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // No real background work is done; the task exists so that onPostExecute hides the box
            // on the UI thread.
            log.i("OsdBox Dismiss_OSD_display doInBackground" );
            Thread.currentThread().setName("DismissOSD");
            return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
            if (!thisActivity.isFinishing()) {
                // Fades out the whole box, not just the inner osd layout.
                Util.setViewGoneWithAnimation(completeOSD, standart_fade_out_animation);
                // The case-insensitive match on "osd" covers the "OSD" set in toggleOSD, and the
                // marker is only reset if another view has not taken its place meanwhile.
                if (utility.stringCompareIgnoreCase(ExoPlayerActivity.openedView, "osd")) {
                    ExoPlayerActivity.openedView = "none";
                }
            }
        }
    }
    /** Runnable starts Dismiss_OSD_display to hide the OSD*/
    protected Runnable Dismiss_OSD_display = new Runnable() {

        @Override
        public void run() {
            new Dismiss_OSD_display().execute(0);
        }
    };

}
