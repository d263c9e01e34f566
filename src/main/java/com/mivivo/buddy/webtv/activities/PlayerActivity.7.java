package com.mivivo.buddy.webtv.activities;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.leanback.widget.HorizontalGridView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.CatchUpRuler.CatchUpRuler;
import com.mivivo.buddy.webtv.CatchUpRuler.RuleView;
import com.mivivo.buddy.webtv.CatchUpRuler.ScrollByTouch;
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.PrironoController;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.TwoWayChannelAdapter;
import com.mivivo.buddy.webtv.adapters.TwoWayGridView;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.exoplayer_activities.ChannelCarouselAdapter1;
import com.mivivo.buddy.webtv.exoplayer_activities.ChannelClickEvent;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.EventCatchUp;
import com.mivivo.buddy.webtv.web.HelloWorldEvent1;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;
import com.prirono.android.client.OctoStatic;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener {


    public TwoWayGridView channels_gridview;
    public GridView wide_channels_gridview;
    private HorizontalGridView new_channel_carousel;//ChannelCarouselAdapter1
    private Gallery ChannelGallery;
    private ChannelCarouselAdapter1 channel_carousel_adapter;
    private ArrayList<TVChannelObject> channels;
    private boolean show_new_carousel;
    public ListView genresList;
    public ImageView genre;
    private TextView date_;


    public CustomVideoView surface_view;
    public LinearLayout osd;
    public LinearLayout grid_view_menu_layout;
    CatchUpRuler catch_up_osd;

    public Handler handler;
    private Animation slide_left_right_animation, slide_right_left_animation, shrink, grow, standart_fade_in_animation, standart_fade_out_animation;

    private ImageView logo_view;

    public static int current_category_id;
    private int side_bar_category_id;

    private PrironoController prirono_controller;

    public static boolean is_adult_content = true;

    public GestureDetector gestureDetector;
    public  DisplayMetrics metrics;
    private int widthPixelScreen;
    private Dialog password_prompt_dialog;

    public static Activity this_activity;


    /**
     * doInBackground only names the thread. The work is done in onPostExecute on the UI thread,
     * and it is skipped while the activity is finishing so views of a closing activity are not
     * animated.
     */
    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSD");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {
                Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }

    /**
     * Sends the "live tv" screen view off the UI thread. It is started only when a carousel click
     * changes the channel.
     */
    public class SendScreenLog extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("SleepTask");
            SendAnalyticsLogs.logScreenView("live tv", Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), current_txt.getText().toString(), "player default");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    private void loadAnimations() {
        standart_fade_in_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_in_anim);
        standart_fade_out_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_out_anim);
        slide_left_right_animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_right);
        slide_right_left_animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_left);
        grow = AnimationUtils.loadAnimation(this, R.anim.grow);
        grow.setInterpolator(new DecelerateInterpolator());
        shrink = AnimationUtils.loadAnimation(this, R.anim.shrink);
        shrink.setInterpolator(new DecelerateInterpolator());
    }


    private void initializeStateVariables() {
        // The static reference and the flags below are reset each time the activity is
        // initialised. Adult channels are shown unless the stored preference turns them off.
        this_activity = this;
        is_adult_content = Global.shared_preference.getBoolean(BraradexCacheKey.ADULT_CHANNEL, true);
        progress_dialog = null;
        wide_channels_gridview.setNumColumns(7);
        current_category_id = 0;
        side_bar_category_id = 0;
        date_.setText(Util.dd_MMMM_yyy.format(Calendar.getInstance().getTime()));
        // we first load the mago logo in the menu
        if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-"), "-")) {
            logo_view.setImageResource(R.drawable.logo_menu_mago);
        } else {
            try {
                String logo_url = Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-");
                // The substring keeps the leading slash, and File(parent, child) still resolves it
                // under the files directory. A URL without any "/" makes lastIndexOf return -1, so
                // substring throws and the catch falls back to the built-in logo.
                String logo_url1 = logo_url.substring(logo_url.lastIndexOf("/"));
                File file2 = new File(getApplicationContext().getFilesDir(), logo_url1);
                Bitmap bitmap2 = BitmapFactory.decodeFile(file2.getAbsolutePath());
                BitmapDrawable logo_image = new BitmapDrawable(getResources(), bitmap2);
                logo_view.setImageDrawable(logo_image);
            } catch (Exception e) {
                log.i("@@ logo_menu_mago" + R.drawable.logo_menu_mago);
                logo_view.setImageResource(R.drawable.logo_menu_mago);
            }
        }
        // The Prirono system is initialised last, after the views and logo are set up.
        prirono_controller = new PrironoController(this);// controls the connection to prirono
        prirono_controller.initPrironoSystem();
    }

    private void initalizeAdapters() {
        // Only one channel view is populated: the new carousel from channels, or both grid views
        // from a fresh database query filtered by is_adult_content.
        if (show_new_carousel) {
            channel_carousel_adapter = new ChannelCarouselAdapter1(this, channels);
            new_channel_carousel.setAdapter(channel_carousel_adapter);
        } else {
            TwoWayChannelAdapter two_way_channel_adapter = new TwoWayChannelAdapter(PlayerActivity.this, R.layout.channel_item, DatabaseQueries.getAllObjectChannels(is_adult_content), channels_gridview);
            TwoWayChannelAdapter wide_channel_adapter = new TwoWayChannelAdapter(PlayerActivity.this, R.layout.menu_channel_item, DatabaseQueries.getAllObjectChannels(is_adult_content), channels_gridview);
            channels_gridview.setAdapter(two_way_channel_adapter);
            wide_channels_gridview.setAdapter(wide_channel_adapter);
        }
    }


    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // getRunningTasks(1) returns at most the top task. An empty list is treated as still in
        // the foreground.
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    public void displayEpg(View view) {
        Util.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);
        Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
        grid_view_menu_layout.setVisibility(View.GONE);
        if (genresList != null) {
            genresList.setVisibility(View.GONE);
        }
        // AppID "2" opens the mobile EPG, which is not passed the current category. The other EPG
        // receives the current category id.
        if (Util.AppID.equals("2")) {
            Intent intent = new Intent();
            intent.setClass(this, EpgMobileActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, EpgActivity.class);
            intent.putExtra(Util.CURRENT_CATEGORY_ID, current_category_id);
            startActivity(intent);
        }
    }

    public void displayInfo(View view) {
        Util.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);
        Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
        grid_view_menu_layout.setVisibility(View.GONE);

        if (genresList != null) {
            genresList.setVisibility(View.GONE);
        }
        Intent intent = new Intent();
        intent.setClass(this, InfoActivity.class);
        // REORDER_TO_FRONT brings an existing InfoActivity forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }
    public static ProgressDialog progress_dialog_init;
    public static ProgressDialog progress_dialog;

    public void doPlayPause(View view) {
        osdCatchp=true;
        EventBus.getDefault().post(new EventCatchUp("event"));
        progress_dialog_init = new ProgressDialog(this);
        if (progress_dialog_init == null || !progress_dialog_init.isShowing()) {
            progress_dialog_init.setMessage(getString(R.string.loadingCatchUp));
            progress_dialog_init.setCancelable(true);
            progress_dialog_init.show();
        }

        // The button toggles the catch-up ruler: a second press hides it. Opening it also hides
        // the OSD and slides the genre list away.
        if(catch_up_osd.getVisibility()==View.VISIBLE) {
            catch_up_osd.setVisibility(View.GONE);
        }
        else {
            EventBus.getDefault().post(new EventCatchUp("event"));
            osd.setVisibility(View.GONE);
            Util.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
            if (Util.AppID.equalsIgnoreCase("2")) {
                if (genresList.getVisibility() == View.VISIBLE) {
                    genresList.startAnimation(slide_right_left_animation);
                    slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            genresList.setVisibility(View.GONE);
                            // The genre icon is dimmed to show that the list is closed.
                            genre.setAlpha(0.25f);
                        }
                    });
                }
            }
            // Removing the callback before posting leaves a single pending dismissal and restarts
            // the 12 s countdown.
            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
            catch_up_osd.requestFocus();
        }

    }

    public void checkAsFavorite(View view) {
        // Restarting the 5 s dismissal keeps the OSD visible while the favourite is being saved.
        handler.removeCallbacks(Dismiss_OSD_display);
        handler.postDelayed(Dismiss_OSD_display, 5000L);
        new saveFavorite().execute("");
    }


    /**
     * time is a delay in milliseconds. Calling this again replaces the pending close rather than
     * adding a second one.
     */
    private void closePlayerActivityAfterSpecificTime(int time) {
        setClosePlayerPromptDialog();

        handler.removeCallbacks(ClosePlayerActivity);
        handler.postDelayed(ClosePlayerActivity, time);

    }


    /**
     * Same pattern as Dismiss_OSD_display, but it hides the catch-up ruler instead of the OSD.
     */
    private class Dismiss_OSD_CatchUp extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSDCatchUp");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {
                Util.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return gestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A swipe counts only when it covers more than a fifth of the screen width: on a 1920
            // px screen a 400 px swipe gives 4.8 and switches, while a 300 px swipe gives 6.4 and
            // is ignored. A leftward swipe passes 1 and a rightward swipe passes 0.
            if (e2.getX() < e1.getX() && ((float) widthPixelScreen) / (e1.getX() - e2.getX()) < 5.0f) {
                new SwitchChannelWithSwipe(1).execute(0);

            } else if (e2.getX() > e1.getX() && ((float) widthPixelScreen) / (e2.getX() - e1.getX()) < 5.0f) {
                new SwitchChannelWithSwipe(0).execute(0);
            }
        } catch (Exception e) {
        }
        // Returning false leaves the fling unconsumed, and any exception while switching is
        // swallowed so a gesture never crashes the player.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        log.i("@@ long press");
        if (osd != null && osd.getVisibility() == View.VISIBLE) {
            Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
            toggleTwoWayChannelListMenu();
        }
        if (grid_view_menu_layout != null && ChannelGallery != null && osd != null) {
            if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
                grid_view_menu_layout.setVisibility(View.GONE);
            } else if (ChannelGallery.getVisibility() == View.VISIBLE) {

                refreshGenreListLayout();
                ChannelGallery.setVisibility(View.GONE);
            }
        }
        // shortPress stays false while the password dialog is open.
        if (password_prompt_dialog != null && password_prompt_dialog.isShowing()) {
            shortPress = false;

        } else {
            shortPress = true;
        }

        // The channel list opens only when neither the gallery nor the catch-up ruler is showing.
        if (ChannelGallery.getVisibility() != View.VISIBLE && catch_up_osd.getVisibility() == View.GONE) {
            toggleTwoWayChannelListMenu();
            refreshGenreListLayout();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    Date startDate;
    Date endDate;
    public boolean shortPress;
    private Handler handler3;

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (grid_view_menu_layout != null && ChannelGallery != null && osd != null && ChannelGallery != null) {
            if (grid_view_menu_layout.getVisibility() != View.VISIBLE && ChannelGallery.getVisibility() != View.VISIBLE) {
                // The catch-up ruler only opens after catch-up mode has been entered through
                // doPlayPause and while no channel list or carousel is covering the screen.
                // Outside catch-up mode, a tap toggles the normal OSD.
                if (osdCatchp  && catch_up_osd.getVisibility() != View.VISIBLE && ChannelGallery.getVisibility() != View.VISIBLE && new_channel_carousel.getVisibility() != View.VISIBLE) {
                    Util.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
                    if (genresList != null && genresList.getVisibility() == View.VISIBLE) {
                        genresList.startAnimation(slide_right_left_animation);
                        slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                genresList.setVisibility(View.GONE);
                                genre.setAlpha(0.25f);
                            }
                        });
                    }


                    endDate = new Date();
                    endDate.getTime();

                    // startDate may still be null, and then the ruler scroll is left unchanged.
                    // Otherwise it scrolls three units per elapsed minute, so 10 minutes gives 30.
                    if (startDate != null) {
                        long diff = endDate.getTime() - startDate.getTime();
                        long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                        RuleView.setScaleScroll(elapsedMinutes * 3);
                    }

                    // The scroll flag is reset so the next ruler movement is not taken as a touch
                    // scroll.
                    ScrollByTouch.scrollByTouch = false;
                    catch_up_osd.requestFocus();
                    handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                    handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);

                } else if (!osdCatchp) {
                    toggleOSD(true);
                }
            }
        }

        return true;
    }

    // this function resize the genre listview height ...according to osd and channel carousel....
    public void refreshGenreListLayout() {
        if (Util.AppID.equals("2")) {
            if (ChannelGallery.getVisibility() == View.VISIBLE) {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPI(PlayerActivity.this, 220), metrics.heightPixels - ChannelGallery.getLayoutParams().height));
            } else if (osd.getVisibility() == View.VISIBLE) {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPI(this, 220), metrics.heightPixels - osd.getHeight()));
            } else if (new_channel_carousel.getVisibility() == View.VISIBLE) {
                // The carousel height is reserved with 20% extra: a 100 px dimension takes 120 px
                // off the screen height.
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPI(this, 220), metrics.heightPixels - (int) (getResources().getDimension(R.dimen.channel_carousel_height) * 1.2)));
            } else {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPI(this, 220), LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void onEvent(ChannelClickEvent msg) {
        log.i("EXOPLAYERACTIVITY onEvent position: " + msg.getChannelNumber());
        toggleTwoWayChannelListMenu();
        int position = msg.getChannelNumber();
        // The event's channel number is an index into channels, so an out-of-range value throws
        // here.
        TVChannelObject selected_channel = channels.get(position);
        TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
        if (new_channel_carousel.getVisibility() == View.VISIBLE) {
            new_channel_carousel.setVisibility(View.GONE);
        }
        if (selected_channel != null && current_channel != null) {
            // Selecting the channel that is already playing does nothing, and in that case no
            // screen view is logged.
            if (selected_channel.id != current_channel.id) {
                // The prompt is skipped only when a non-empty entered password matches pin. Every
                // other case plays the channel with the prompt flag set.
                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !PasswordActivity.password_entered.equals("")) {
                    if (Util.AppID.equals("2")) {

                        if (genresList.getVisibility() == View.VISIBLE) {
                            // The text passed here describes how the channel was selected,
                            // including the side-bar category when the genre list is open.
                            new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "Carousel click and genres list " + side_bar_category_id, false));

                        } else {
                            new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "Carousel click", false));

                        }
                    } else {
                        new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "Carousel click", false));
                    }
                } else {// here prompt_dialog is true...
                    if (Util.AppID.equals("2")) {

                        if (genresList.getVisibility() == View.VISIBLE) {
                            new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "Carousel click and genres list " + side_bar_category_id, true));

                        } else {
                            new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "Carousel click", true));

                        }
                    } else {
                        new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "Carousel click", true));
                    }

                }

                SendScreenLog sendScreenLog = new SendScreenLog();
                sendScreenLog.execute(position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity finishes only in the terminate callback, after the
        // stream player is closed and Prirono has shut down.
        shutdownPrirono();
    }

    private void shutdownPrirono() {
        prirono_controller.closeStreamPlayer();
        OctoStatic.terminate(new Runnable() {
            @Override
            public void run() {
                PlayerActivity.this.finish();
            }
        });
    }
    String timeStart;
    int channelNumber;

    public void onEvent(HelloWorldEvent1 event) {
        timeStart = event.getMessage1();
        // Falls back to channel 1 when no playing channel has been stored.
        channelNumber = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);

        // Every event also restarts the 12 s catch-up OSD timeout, which keeps the ruler on screen
        // while it is being used.
        handler3.removeCallbacks(Dismiss_OSD_CatchUp);
        handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
        Log.d("elio", "" + ScrollByTouch.scrollByTouch);

        handler3.removeCallbacks(playCatchUpStream);
        // This debounces catch-up requests: each event cancels the pending start, so the stream
        // begins only 1.5 s after the last event in a burst.
        handler3.postDelayed(playCatchUpStream, 1500);
    }

    private Runnable playCatchUpStream;

    private boolean osdCatchp;
    private String pin;
    private Runnable Dismiss_OSD_display;
    private Runnable Dismiss_OSD_CatchUp;
    private Runnable ClosePlayerActivity;
    /**
     * Holds the channel to play, text describing how it was selected, and whether the password
     * prompt must be shown first.
     */
    public class CustomVideoViewChangeChannel {
        protected TVChannelObject channel;
        protected String access_way;
        protected Boolean show_prompt_dialog;


        public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
            this.channel = channel;
            this.access_way = access_way;
            this.show_prompt_dialog = show_prompt_dialog;

        }

    }

    private boolean isNull(Object object) {
        if (object == null) {

            return true;
        }
        return false;
    }
}
