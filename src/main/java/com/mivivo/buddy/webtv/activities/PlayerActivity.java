/*
 * Runs a live-TV player screen. It picks a starting channel from stored preferences and the
 * channel database, and PlayChannel turns each requested channel into a stream URL, adding an
 * optional token and auth suffix, before handing it to CustomVideoView or to PrironoController.
 * Remote keys, touch gestures, the gallery or carousel, the category side bar and the EPG,
 * channel-menu and password activities all route channel changes through
 * CustomVideoViewChangeChannel and PlayChannel, which also gates pin-protected channels behind a
 * PIN prompt. The on-screen display, programme progress, number entry, catch-up ruler and
 * inactivity shutdown run as Handler-posted runnables that each start a fresh AsyncTask. State is
 * shared through activity fields, static fields read by other screens, and
 * Global.shared_preference keys such as LAST_CHANNEL_VIEWED and PLAYING_CHANNEL.
 */
package com.mivivo.buddy.webtv.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.leanback.widget.HorizontalGridView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.CatchUpRuler.CatchUpRuler;
import com.mivivo.buddy.webtv.CatchUpRuler.ScrollByTouch;
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.PrironoController;
import com.mivivo.buddy.webtv.adapters.LiveTvGalleryImageAdapter;
import com.mivivo.buddy.webtv.adapters.LocalImageAdapter;
import com.mivivo.buddy.webtv.adapters.TwoWayGridView;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.EpgObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.exoplayer_activities.ChannelCarouselAdapter1;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import de.greenrobot.event.EventBus;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;
import com.mivivo.buddy.webtv.LiveTvChannelMenu.LiveTvChannelMenuActivity;
import com.mivivo.buddy.webtv.LiveTvChannelMenu.LiveTvChannelMenuFragment;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import java.io.File;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import com.mivivo.buddy.webtv.JosefinSansText.JosefinSansTextRegular;
import com.mivivo.buddy.webtv.adapters.TwoWayChannelAdapter;
import com.mivivo.buddy.webtv.CatchUpRuler.RuleView;
import java.util.concurrent.TimeUnit;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import com.mivivo.buddy.webtv.exoplayer_activities.ChannelClickEvent;
import com.mivivo.buddy.webtv.web.EventCatchUp;
import com.mivivo.buddy.webtv.web.HelloWorldEvent1;
import com.prirono.android.client.OctoStatic;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.database.objects.CatchUpStreamObject;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import java.util.concurrent.Executors;

/**
 * The activity is its own GestureDetector.OnGestureListener: the detector built in onCreate
 * receives every touch from onTouchEvent and calls back onFling, onLongPress and onSingleTapUp
 * here, which switch channels or toggle the overlays.
 */
@SuppressLint({ "DefaultLocale","NewApi" })
public class PlayerActivity extends CustomActivity implements
		GestureDetector.OnGestureListener {

	// Read from the ADULT_CHANNEL preference in initializeStateVariables, defaulting to true, and
	// passed to the channel-list and next/previous database queries, so it decides which channels
	// the lists and the up/down navigation can reach.
	public static boolean	is_adult_content	= true;
	// Category id 0 stands for the unfiltered channel list; side-bar and genre positions of 0 or
	// less map to it, and every list query here compares against it to choose between the filtered
	// and unfiltered overload.
	private final int		ALL_CATEGORIES		= 0;
	// Static reference set in initializeStateVariables; ClosePlayerActivityAfterInActivity
	// finishes the activity through it once the inactivity countdown expires.
	public static Activity	this_activity;

	// Programme start and end in milliseconds. PlayChannel sets both to -1 on a switch,
	// RefreshOSDData fills them from the EPG, and UpdateProgressBar stops rescheduling itself
	// while either is still -1.
	public static double	progress_bar_start;
	public static double	progress_bar_end;
	// Percentage of the current programme that has elapsed; written by RefreshOSDData, clamped to
	// 0..100 by UpdateProgressBar before it reaches the progress bar.
	public static int		progress_in_progress_bar;

	// Filled by GetServerTime from the device clock and used for the date label on the OSD.
	public Calendar			server_time_utc		= Calendar.getInstance();
	private TextView		play_pause_;
	private TextView		current_txt;
	private TextView		next_txt;
	CatchUpRuler			catch_up_ruler;
	// Catch-up timeline ruler; it is shown by the play/pause button, by Enter or a tap while
	// osdCatchp is set, and hidden again by Dismiss_OSD_CatchUp after 12 seconds without input.
	CatchUpRuler			catch_up_osd;
	// These dialogs are static, so each lifecycle callback dismisses a showing dialog and clears
	// the reference to avoid holding a dialog across instances.
	public static ProgressDialog	progress_dialog_init;
	public static ProgressDialog    progress_dialog;
	public static ProgressDialog    progress_dialog2;
	private Dialog                  close_player_prompt_dialog;
	private Dialog                  password_prompt_dialog;

	public CustomVideoView		    surface_view;
	private TextView				switcher;
	private LinearLayout			switcher_layout;
	private TextView				channel_number;
	private TextView				channel_name;
	private ImageView				channel_icon_;
	private TextView				time;
	private TextView				date_;
	private ImageButton				play_pause_btn;
	private ImageButton				favorite_btn;
	private CheckBox				favorite_checkbox;
	private Button					enter_btn;
	private Button ok_btn;
	private TextView				year;
	private Gallery					ChannelGallery;
	public LiveTvGalleryImageAdapter	ChannelGalleryAdapter;
	public LinearLayout             osd;
	public LinearLayout				osd_buttons;
	// Only one of the two channel pickers is used: new_channel_carousel when show_new_carousel is
	// set, otherwise the older ChannelGallery with its zoom animation.
	private HorizontalGridView		new_channel_carousel;
	private ChannelCarouselAdapter1	channel_carousel_adapter;
	public ListView					genresList;
	public ImageView				genre;
	public TwoWayGridView			channels_gridview;
	public GridView					wide_channels_gridview;
	private LocalImageAdapter		cover_image_adapter;
	public static ProgressBar	          channel_progress_bar;
	public static ProgressBar	          channel_progress_bar2;
	// Category chosen in the side bar or genre list and its list position; the id is copied into
	// current_category_id when a channel is actually picked, and the position is restored when the
	// menus reopen.
	private int						side_bar_category_id, side_bar_position;
	// Static category filter used by next/previous navigation and every list rebuild; the EPG
	// activity receives it as an extra.
	public static int				current_category_id;
	public ListView					side_bar;
	public LinearLayout				grid_view_menu_layout;
	public DisplayMetrics			metrics;
	// Main-thread handler for the OSD auto-hide, EPG refresh, progress updates, number entry and
	// inactivity timers; each user is scheduled with removeCallbacks followed by post so that only
	// one copy is pending.
	public Handler					handler;
	public int lastPos;
	private AlertDialog.Builder 	close_player_alert;
	private TextView				close_player_message;

	// Chosen in onCreate from the SDK level: true uses the AlertDialog built by
	// setClosePlayerAlert, false uses the custom close_player_prompt_dialog, and lifecycle cleanup
	// only touches the custom dialog.
	private boolean 				show_new_close_player_dialog;

	public Button					last_channel_icon;
	private List<ChannelCategoryObject> category_list;

	List<TVChannelObject>			channel_list;
	String							adult_channel_access_way;
	private ImageView				adult_channel_icon;
	private TextView				adult_channel_name;
	private ServerResponseObject<EpgObject>	channel_epg;
	public  int                     lastItemPosition;
	// show_new_channel_menu sends the menu key to LiveTvChannelMenuActivity instead of the
	// in-layout grid menu.
	private boolean                 show_new_channel_menu, show_new_carousel;
	int		channelNumber;
	private PrironoController		prirono_controller;
	private ImageView				logo_view;
	private ImageView				pause_image_view;
	// First channel from the database; initializeActivity falls back to it, and the PIN dialog's
	// next button uses its number when LAST_CHANNEL_VIEWED is unset.
	private TVChannelObject			first_channel;
	// Channel looked up by PlayCatchUpStream from PLAYING_CHANNEL; the catch-up URL only starts
	// when this lookup succeeded.
	private TVChannelObject			get_channel_object;
	public View						updateview;

	private Animation				grow;
	private Animation				shrink;
	private Animation				slide_left_right_animation;
	private Animation				slide_right_left_animation;
	private Animation				standart_fade_in_animation;
	private Animation				standart_fade_out_animation;

	// Builds a white, centred, anti-aliased 20 px Paint in the given typeface;
	// refreshTwoWayGridView calls it while building the grid adapter.
	private Paint mainMenuFontStyle(Typeface tibo_font) {
		Paint p = new Paint();
		p.setTypeface(tibo_font);
		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(20);
		p.setAntiAlias(true);
		return p;
	}


	// Sends a screen-view analytics event for catch-up, pairing the last channel name from
	// preferences with the current programme text shown on the OSD.
	public class SendScreenLogCatchUp extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			Thread.currentThread().setName("SleepTask");

			SendAnalyticsLogs.logScreenView("Catch Up", 
					Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), 
					current_txt.getText().toString(),"player default");	
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}
	}


	// doInBackground only names the worker thread; the real work is in onPostExecute on the UI
	// thread, which fades the OSD out and resizes the genre list now that the OSD no longer takes
	// screen height.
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

	
	// Same pattern as Dismiss_OSD_display but for the catch-up ruler; handler3 posts it 12 seconds
	// after the last key press, catch-up event or tap.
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

	// Sends the live-TV exit analytics event for the given channel title off the UI thread; a
	// failure is only printed so leaving the player is not blocked.
	private class StopLivetvLog extends AsyncTask<String, String, String> {

		private String  title;

		public StopLivetvLog(String aTitle){
			this.title = aTitle;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Thread.currentThread().setName("Stop Live tv");
			try{
				SendAnalyticsLogs.logExit("live tv", 
						title, "player default");
			} catch(Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}


	// Fills server_time_utc from the device clock; the catch branch does the same and only changes
	// the result code, so the labels are updated only on RESPONSE_OK.
	class GetServerTime extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			Thread.currentThread().setName("GetServerTime");
			try {
					server_time_utc.setTime(Calendar.getInstance().getTime());
					return Util.RESPONSE_OK;
			} catch (Exception e) {
				server_time_utc.setTime(Calendar.getInstance().getTime());
				return Util.RESPONSE_ERROR;
				
			}
		}
		@Override
		protected void onPostExecute(String response) {
			if (isFinishing())
				return;
			if (utility.stringCompareIgnoreCase(response, Util.RESPONSE_OK)) {
				// Date.toString() has the form EEE MMM dd HH:mm:ss zzz yyyy, so characters 11 to
				// 15 are the HH:mm part shown as the clock.
				time.setText(Calendar.getInstance().getTime().toString().substring(11,16));
				year.setText(Util.dd_MMM_yyy.format(server_time_utc.getTime()));
			}
		}
	}


	// Item view enlarged by the last gallery selection, kept so the next selection can restore its
	// normal size first.
	private static View last_view;
	private Runnable sendlogRunnable;
	// Inactivity flag: ClosePlayerActivityAfterInActivity waits while it is true, and the close
	// dialog's button clears it to keep the player running.
	private boolean close_player = true;
	 private EventBus bus = EventBus.getDefault();
	 // True only while the user has passed the PIN for a protected channel; PlayChannel sets it to
	 // whether the new channel is protected, so moving to an unprotected channel leaves the zone.
	 private boolean adult_zone;
	 // adult_channel_to_play and adult_channel_access_way remember the protected channel that
	 // triggered the PIN prompt, so onResume can start it once the right PIN returns.
	 private TVChannelObject adult_channel;
	 private TVChannelObject adult_channel_to_play;
	 private String channelname;
	 // Stored PIN, loaded by CheckPassword just before PasswordActivity opens; the entered value
	 // comes back through PasswordActivity.password_entered and is compared with this in onResume
	 // and the navigation handlers.
	 private String pin = "";
	 // Channel number of the last switch that reached playback; the OSD texts are cleared and
	 // redrawn only when the new channel number differs from it.
	 private int last_channel_event = 0;
	 // handler2 carries only the send-log runnable; handler3 carries the catch-up ruler timeout
	 // and the debounced catch-up playback.
	 private Handler handler2 = new Handler();
	 private Runnable playCatchUpStream;
	 private Handler handler3 = new Handler();
	 // Catch-up mode flag: doPlayPause sets it, PlayChannel clears it, and while it is set Enter
	 // and taps open the catch-up ruler instead of the normal OSD.
	 private boolean osdCatchp = false;
	 private int swipe_Min_Distance = 100;
	 // Gate for key navigation inside the PIN dialog: its up/down/enter handling runs only while
	 // this is false, and onLongPress sets it true unless the dialog is showing.
	 public boolean shortPress = false;
	 public int last_height;
	 public int last_width;
	 public GestureDetector gestureDetector;
	 // Channel list for the current category, rebuilt by initializeActivity, SetupChannelGallery
	 // and setupCarousel; carousel click positions and title lookups index into it.
	 private ArrayList<TVChannelObject> channels;
	 // Screen width from SetupChannelGallery, used by onFling to scale the swipe threshold to the
	 // display.
	 private int widthPixelScreen;
	 private int height;
	 private Point ScreenSize;

	 // Pattern of the programmestart and programmeend strings in EPG replies, parsed by
	 // RefreshOSDData.
	 SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	 private Button			info_btn;
	 private LinearLayout	info_btn_linear;
	 private LinearLayout	epg_btn_lienar;
	 private LinearLayout	favorite_focus;
	 private LinearLayout	epg_focus;
	 private LinearLayout	info_focus;
	 private LinearLayout	play_pause_focus;

	 private Button 		epg_btn;
	 ViewGroup parent;

	 // Each runnable starts a brand-new task, because an AsyncTask instance can be executed only
	 // once; posting the same runnable again therefore reruns the work.
	 private Runnable GetServerTime;
	 private Runnable RefreshOSDData_2;
	 private Runnable Dismiss_OSD_display;
	 private Runnable Dismiss_OSD_CatchUp;
	 private Runnable UpdateProgressBar;
	 private Runnable swithChannelWithNumber;
	 private Runnable ClosePlayerActivity;

	 String timeStart;

	 // startDate is set when a catch-up stream starts; endDate is taken when the ruler reopens,
	 // and the whole minutes between them move the ruler.
	 Date startDate;
	 Date endDate;

	 // Builds the runnables once per activity instance so the same objects can be passed to
	 // removeCallbacks to cancel pending copies before reposting.
	 public PlayerActivity() {
		 GetServerTime = new Runnable() {
			 @Override
			 public void run() {
				 new GetServerTime().execute(new String[] {""});
			 }
		 };
		 // Skips the EPG refresh while the gallery is visible, so the OSD data is reloaded only
		 // when the OSD itself is in use.
		 RefreshOSDData_2 = new Runnable() {
			 @Override
			 public void run() {
				 if (ChannelGallery.getVisibility() != View.VISIBLE) {
					 new RefreshOSDData().execute(new Integer[] {0});
				 }
			 }
		 };
		 Dismiss_OSD_display = new Runnable() {
			 @Override
			 public void run() {
				 new Dismiss_OSD_display().execute(new Integer[] {0});
			 }
		 };
		 Dismiss_OSD_CatchUp = new Runnable() {
			 @Override
			 public void run() {
				 new Dismiss_OSD_CatchUp().execute(new Integer[] {0});
			 }
		 };
		 UpdateProgressBar = new Runnable() {
			 @Override
			 public void run() {
				 new UpdateProgressBar().execute(new Integer[] {0});
			 }
		 };
		 swithChannelWithNumber = new Runnable() {
			 @Override
			 public void run() {
				 new SwitchChannelWithNumber().execute(new Integer[] {0});
			 }
		 };
		 ClosePlayerActivity = new Runnable() {
			 @Override
			 public void run() {
				 new ClosePlayerActivityAfterInActivity().execute(new Integer[] {0});
			 }
		 };
		 sendlogRunnable = new Runnable() {
			 @Override
			 public void run() {
			 }
		 };
		 // Debounced catch-up start, posted 1500 ms after the last ruler event; it always sends
		 // the screen log first.
		 playCatchUpStream = new Runnable() {
			 @Override
			 public void run() {
				 try {
					 // The finally block runs the play-or-rearm step even if starting the log task
					 // throws.
					 new SendScreenLogCatchUp().execute(new Integer[] {0});
				 } finally {
					 // a scroll not made by touch only re-arms the flag instead of playing
					 if (ScrollByTouch.scrollByTouch) {
						 new PlayCatchUpStream().execute(new String[0]);
					 } else if (!ScrollByTouch.scrollByTouch) {
						 ScrollByTouch.scrollByTouch = true;
					 }
				 }
			 }
		 };
	 }

	 // Unregisters from the EventBus before teardown so no event reaches a half-destroyed
	 // activity, then stops playback, shuts the Prirono side down and dismisses any dialog still
	 // showing.
	 @Override 
	 public void onDestroy(){
		 EventBus.getDefault().unregister(this);
		 super.onDestroy();
		 if (progress_dialog != null && progress_dialog.isShowing()) {
			 progress_dialog.dismiss();
			 progress_dialog = null;
		 }

		 if (progress_dialog2 != null && progress_dialog2.isShowing()) {
			 progress_dialog2.dismiss();
			 progress_dialog2 = null;
		 }

		 if (surface_view != null){

			 handler2.removeCallbacks(sendlogRunnable);
			 surface_view.stopPlayback();
			 surface_view = null;
		 }
		 // shutdownPrirono also finishes the activity from its terminate callback.
		 if (prirono_controller != null) shutdownPrirono();

		 if (password_prompt_dialog != null
				 && password_prompt_dialog.isShowing()) {
			 password_prompt_dialog.dismiss();
			 Thread.currentThread().setName("Live");
			 password_prompt_dialog = null;
		 }

		 // The custom close dialog exists only on the older path, so cleanup skips it when the
		 // AlertDialog variant is in use.
		 if (!show_new_close_player_dialog) {
			 if (close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()) {
				 close_player_prompt_dialog.dismiss();
				 close_player_prompt_dialog = null;
			 }
		 }

		 if (progress_dialog_init != null
				 && progress_dialog_init.isShowing()) {
			 progress_dialog_init.dismiss();
			 progress_dialog_init = null;
		 }
	 }

	 // Dismisses every dialog that is showing and logs the exit for the channel on screen; the
	 // null checks allow pausing before any channel has been set.
	 @Override
	 protected void onPause() {
		 EventBus.getDefault().unregister(this);
		 super.onPause();
		 if (progress_dialog != null && progress_dialog.isShowing()) {
			 progress_dialog.dismiss();
			 progress_dialog = null;
		 }

		 if (progress_dialog2 != null && progress_dialog2.isShowing()) {
			 progress_dialog2.dismiss();
			 progress_dialog2 = null;
		 }


		 if (!show_new_close_player_dialog ) {
			 if(close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()){
				 close_player_prompt_dialog.dismiss();
				 close_player_prompt_dialog = null;
			 }
		 }

		 if (progress_dialog_init != null
				 && progress_dialog_init.isShowing()) {
			 progress_dialog_init.dismiss();
			 progress_dialog_init = null;

		 }

		 if (password_prompt_dialog != null
				 && password_prompt_dialog.isShowing()) {
			 password_prompt_dialog.dismiss();
			 Thread.currentThread().setName("Live");
			 password_prompt_dialog = null;
		 }


		 if (surface_view != null)
		 {
			 if (surface_view.getCurrentPlayingChannel()!=null && surface_view.getCurrentPlayingChannel().title!=null) {
				 log.i("@@surface view is not null");
				 new StopLivetvLog(surface_view.getCurrentPlayingChannel().title).execute(new String[] {""});
			 }
		 }
	 }

	 // Registering here pairs with the unregister calls in onPause, onStop and onDestroy; onResume
	 // re-registers only when the bus does not already hold this activity.
	 @Override
	 public void onStart(){
		 super.onStart();
		 EventBus.getDefault().register(this);
	 }

	 // Finishes the activity at the end, so leaving the screen ends the player instead of keeping
	 // it in the back stack; a fresh launch repeats the whole initialisation.
	 @Override
	 protected void onStop() {
		 EventBus.getDefault().unregister(this);
		 super.onStop();
		 EventBus.getDefault().unregister(this);

		 if (progress_dialog != null && progress_dialog.isShowing()) {
			 progress_dialog.dismiss();
			 progress_dialog = null;
		 }

		 if (progress_dialog2 != null && progress_dialog2.isShowing()) {
			 progress_dialog2.dismiss();
			 progress_dialog2 = null;
		 }

		 if (!show_new_close_player_dialog) {
			 if (close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()) {
				 close_player_prompt_dialog.dismiss();
				 close_player_prompt_dialog = null;
			 }
		 }

		 if (progress_dialog_init != null && progress_dialog_init.isShowing()) {
			 progress_dialog_init.dismiss();
			 progress_dialog_init = null;
		 }

		 if (password_prompt_dialog != null
				 && password_prompt_dialog.isShowing()) {
			 password_prompt_dialog.dismiss();
			 Thread.currentThread().setName("Live");
			 password_prompt_dialog = null;
		 }
		 System.gc();
		 finish();
	 }

	
	// Reacts to whichever activity the RUNNING_ACTIVITY preference names as the one just left: the
	// PIN screen, the EPG, the channel menu or the mobile EPG. Each branch turns that screen's
	// static result into a PlayChannel request.
	@Override
	public void onResume() {
		log.i("--pumpkin onResume playerActivity");
		// Returning from the PIN screen; password_entered holds the typed PIN or one of the words
		// "exit", "previous" or "next" that the PIN screen leaves there.
		if(utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), PasswordActivity.class.getSimpleName())){
			if(!utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")){
				// Correct PIN: start the protected channel remembered by PlayChannel without a
				// second prompt and mark the adult zone, so later protected-to-protected moves
				// skip the prompt.
				if((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered)&& !PasswordActivity.password_entered.equals(""))){
					new 
					PlayChannel().execute(new CustomVideoViewChangeChannel(adult_channel_to_play, adult_channel_access_way, false));				
					adult_zone=true;
					toggleOSD(false);
					Toast.makeText(this, getString(R.string.passwordcorrect), Toast.LENGTH_SHORT).show();	
				
				}else if(utility.stringCompareIgnoreCase(PasswordActivity.password_entered,"previous")){
					TVChannelObject prev_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, false, is_adult_content);
					if(prev_channel == null){
						prev_channel = surface_view.getCurrentPlayingChannel();
					}
					// The prompt flag is false when the entered PIN matches the stored one or the
					// target is not protected; PlayChannel only shows the prompt for protected
					// channels anyway.
					if((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered)&& PasswordActivity.password_entered != "") || (!utility.stringCompareIgnoreCase(prev_channel.pin_protected,"true"))){
						new 
						PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN",false));
					}else{
						new 
						PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN",true));
					}
					
					// The log pairs the previous name from preferences with the new title, and
					// only then is the preference overwritten, so the order of these two lines
					// matters.
					new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),prev_channel.title).execute(0);
					
			        Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,prev_channel.title);
				}else if(utility.stringCompareIgnoreCase(PasswordActivity.password_entered,"next")){
					if(grid_view_menu_layout.getVisibility() != View.VISIBLE){
						if(surface_view.getCurrentPlayingChannel() != null){
							TVChannelObject next_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, true, is_adult_content); 
							if(next_channel == null){
								next_channel = surface_view.getCurrentPlayingChannel();
							}
							
							if((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered)&& PasswordActivity.password_entered != "") || (!utility.stringCompareIgnoreCase(next_channel.pin_protected,"true"))){
								new 
								PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP",false));
							}else{
								new 
								PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP",true));
							}
							new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"keypad",Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),next_channel.title).execute(0);
							
							Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,next_channel.title);
						}
					}
				}else{
					Toast.makeText(this, getString(R.string.passwordwrong), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(this, PasswordActivity.class);
					intent.putExtra(Util.PASSWORD_DIALOG_TITLE, getString(R.string.password));
					startActivity(intent);
				}
			}else{
				// "exit" backs out of the protected channel: with nothing played before, the
				// player closes; otherwise the previous channel becomes current again and is
				// written back to the preferences.
				if(utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")){
					log.i("Exit", "password");
					if(surface_view.getPreviousPlayingChannel() == null){
						log.i("onResume surface_view.getPreviousPlayingChannel() == null ");
						finish();
					}else{
						log.i("onResume surface_view.getPreviousPlayingChannel() != null ");
						surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
						new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"keypad",Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),surface_view.getCurrentPlayingChannel().title).execute(0);
						
						Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,surface_view.getCurrentPlayingChannel().title);
						
						Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL ,surface_view.getCurrentPlayingChannel().channel_number);
						Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED,""+surface_view.getCurrentPlayingChannel().channel_number);
						if(!show_new_carousel)
							toggleTwoWayChannelListMenu();
					}
				}
			}
			surface_view.requestFocus();
		}else if(utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""),EpgActivity.class.getSimpleName())){
			if(EpgActivity.clicked_channel != null){
				log.i("#! pin, PassAct.pin_entered, ",pin+" ,  "+PasswordActivity.password_entered);
				log.i("#! surface_view_channel, epg_channel,  adult",surface_view.getCurrentPlayingChannel().pin_protected+" ,  "+ EpgActivity.clicked_channel.pin_protected+", "+ adult_zone);
				TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
				if(current_channel != null && EpgActivity.clicked_channel != null){
					if(current_channel.id != EpgActivity.clicked_channel.id){
						if((utility.stringCompareIgnoreCase(current_channel.pin_protected, "true") && (utility.stringCompareIgnoreCase(EpgActivity.clicked_channel.pin_protected,"true")) && adult_zone)){
						
							new 
							PlayChannel().execute(new CustomVideoViewChangeChannel(EpgActivity.clicked_channel, "EPG_CLICK",false));
						}else{
							new 
							PlayChannel().execute(new CustomVideoViewChangeChannel(EpgActivity.clicked_channel, "EPG_CLICK",true));
						}
					}
				}
				// Records the list position of the clicked channel by title so the gallery can
				// reopen there; with duplicate titles the last match wins.
				for(int x = 0; x < channels.size();x++){
					if(EpgActivity.clicked_channel.title.equals(channels.get(x).title)){
						Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, x);
						surface_view.setCurrentPlayingChannel(channels.get(x));
					}
				}			
			}		
		}else if(utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), LiveTvChannelMenuActivity.class.getSimpleName())){
			// -1 means nothing was clicked in the channel menu; the value is reset right after
			// reading so a later resume does not replay the same choice.
			if(LiveTvChannelMenuFragment.clicked_channel != -1){
				TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
				TVChannelObject clicked_ch = DatabaseQueries.getChannelByNumber(LiveTvChannelMenuFragment.clicked_channel);
				LiveTvChannelMenuFragment.clicked_channel = -1;
				if(current_channel != null && clicked_ch != null){
					if(current_channel.id != clicked_ch.id){
						if((utility.stringCompareIgnoreCase(current_channel.pin_protected, "true") && (utility.stringCompareIgnoreCase(clicked_ch.pin_protected,"true")) && adult_zone)){
							new 
							PlayChannel().execute(new CustomVideoViewChangeChannel(clicked_ch, "Channel_menu",false));
						}else{
							new 
							PlayChannel().execute(new CustomVideoViewChangeChannel(clicked_ch, "Channel_menu",true));
						}
					}
				}
			}		
		}else if(utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgMobileActivity.class.getSimpleName())){
			if(EpgMobileActivity.clicked_channel != null){
				TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
				if(current_channel != null && EpgMobileActivity.clicked_channel != null){
			
					if((utility.stringCompareIgnoreCase(current_channel.pin_protected, "true") && (utility.stringCompareIgnoreCase(EpgMobileActivity.clicked_channel.pin_protected,"true")) && adult_zone)){
						new 
						PlayChannel().execute(new CustomVideoViewChangeChannel(EpgMobileActivity.clicked_channel, "EPG_CLICK",false));
					}else{
						new 
						PlayChannel().execute(new CustomVideoViewChangeChannel(EpgMobileActivity.clicked_channel, "EPG_CLICK",true));
					}
			}
			for(int x = 0; x < channels.size();x++){
				if(EpgMobileActivity.clicked_channel.title.equals(channels.get(x).title)){
					Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, x);
				}
			}			
		}
		}
		// Focus returns to the gallery both before and after super.onResume, and the bus is
		// re-registered here because onPause unregistered it.
		ChannelGallery.requestFocus();
		super.onResume();
		if (!bus.isRegistered(this))
			bus.register(this);
		ChannelGallery.requestFocus();
		
	}
	
	
	
	
	
	/**
	 * Lifecycle
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// The no-title feature must be requested before setContentView; the layout differs between
		// app id 4 and the others.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		if (Util.AppID.equalsIgnoreCase("4")) {
			setContentView(R.layout.player_tv_activity);// this one is for TV app
		} else {
			setContentView(R.layout.player_activity);// for mobile
		}

        // Lets network and disk calls run on the main thread without StrictMode penalties.
        if(Build.VERSION.SDK_INT > 9) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);	
        }
        
        ScreenSize = new Point();
        
        // Feature switches from the SDK level: above 18 uses the HorizontalGridView carousel,
        // above 19 the separate channel-menu activity, above 20 the AlertDialog close prompt. For
        // example, SDK 19 gets the new carousel but the old menu and old dialog.
        show_new_carousel = com.google.android.exoplayer2.util.Util.SDK_INT > 18;
        show_new_close_player_dialog = com.google.android.exoplayer2.util.Util.SDK_INT>20;
        show_new_channel_menu = com.google.android.exoplayer2.util.Util.SDK_INT>19;
        new_channel_carousel = (HorizontalGridView) findViewById(R.id.new_channel_carousel);
        // The carousel is made 1.2 times the channel_carousel_height dimension;
        // refreshGenreListLayout subtracts the same 1.2 factor when sizing the genre list.
        new_channel_carousel.getLayoutParams().height = (int) (1.2 * getResources().getDimension(R.dimen.channel_carousel_height));
        new_channel_carousel.setItemAnimator(new DefaultItemAnimator());
		catch_up_osd = (CatchUpRuler) findViewById(R.id.catch_up_osd);
		// Only app id 2 has the genre button and list; other layouts leave genresList and genre
		// null, which the later null checks rely on.
		if (Util.AppID.equals("2")) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.genre_group);
			genre = (ImageView) findViewById(R.id.genre);
			genre.setVisibility(View.VISIBLE);			
			genresList = (ListView) findViewById(R.id.genre_list);

			final CategoryAdapter category_adapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());
		
			genresList.setAdapter(category_adapter);
			height = genresList.getHeight();
			// Tapping the genre icon hides the OSD, shows the channel picker and slides the list
			// in at the saved side-bar position; tapping again slides it out.
			genre.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if(genresList.getVisibility() == View.GONE){
						osd.setVisibility(View.GONE);
						toggleTwoWayChannelListMenu();
						genresList.startAnimation(slide_left_right_animation);
						genresList.setVisibility(View.VISIBLE);
						refreshGenreListLayout();
						genre.setAlpha(1.0f);
						category_adapter.setSelectedIndex(side_bar_position);
						genresList.setSelection(side_bar_position);
					}else{
						
						genresList.startAnimation(slide_right_left_animation);
						// the list is hidden once the slide-out animation has finished
						slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationStart(Animation animation){}
							public void onAnimationRepeat(Animation animation) {}
							public void onAnimationEnd(Animation animation) {
								genresList.setVisibility(View.GONE);
								genre.setAlpha(0.25f);
							}
						});
					}
				}
			});
			// Picking a genre reloads the menu channels for that category, makes it the active
			// category and rebuilds the carousel starting from its first item.
			genresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View v,int category_position, long arg3) {
					osd.setVisibility(View.GONE);
					toggleTwoWayChannelListMenu();
					category_adapter.setSelectedIndex(category_position);
					refreshGenreListLayout();
					// Position 0 or less is treated as all categories, id 0.
					if(category_position <= 0){
						
						refreshMainMenuChannels(0);
						side_bar_category_id = 0;
					}else{
						
						refreshMainMenuChannels( category_adapter.getItem(category_position).id);
						side_bar_category_id = category_adapter.getItem(category_position).id;
					}
						side_bar_position = category_position;
						current_category_id = side_bar_category_id;
						setupCarousel();
						ChannelGallery.setSelection(0);
				}
			});
		}
		// Passes this activity as listener, so onTouchEvent forwards touches into the gesture
		// callbacks below.
		gestureDetector = new GestureDetector(this,this);
		
		
		handler = new Handler();
		
		handler2.removeCallbacks(sendlogRunnable);
		handler2.postDelayed(sendlogRunnable, 60000); 
  		
		Thread.currentThread().setName("Live");
		// mkdir creates only the last path element and returns false without failing when the
		// directory exists or cannot be made.
		File directory = new File(Environment.getExternalStorageDirectory().toString()+"/MediaBox/images");
		directory.mkdir();
		 
		 ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(this,channels);
		current_category_id = 0;
		ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
		// SetupChannelGallery does its work in onPostExecute, so the gallery adapter and screen
		// metrics are ready only after onCreate returns.
		new SetupChannelGallery().execute("");
		// Restores the saved gallery position; any failure resets both the selection and the
		// stored position to 0.
		try{
			if(Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0)!=0)
				ChannelGallery.setSelection(Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0));
		}catch (Exception e) {
			ChannelGallery.setSelection(0);
			Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_POSITION,0);
			e.printStackTrace();
		}

		// Its onPreExecute runs synchronously here and binds every view, so code after this line
		// can use the view fields.
		new initializeActivity().execute(0);
		PrironoController prirono = new PrironoController(getApplicationContext());
		prirono.initPrironoSystem();
		
		super.onCreate(savedInstanceState);
	}
	
	// Rebuilds the channel list for current_category_id and attaches it to whichever picker is
	// active; the old-gallery path also reinstalls the gallery listeners.
	public void setupCarousel(){
		if(show_new_carousel){
			
			// The new carousel gets a fresh adapter; its selection is driven from
			// ChannelGalleryAdapter's playing position elsewhere.
			channels =  (current_category_id==ALL_CATEGORIES)? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
			channel_carousel_adapter = new ChannelCarouselAdapter1(this, channels);
			new_channel_carousel.setAdapter(channel_carousel_adapter);
		}else{
			ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
			channels =  (current_category_id==ALL_CATEGORIES)? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
			if(ChannelGallery != null){
				ChannelGallery = null;
				ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
				ChannelGalleryAdapter = null;
			}
			ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(this,channels);
			ChannelGallery.setAdapter(ChannelGalleryAdapter);
			ChannelGallery.requestFocus();
			ChannelGallery.requestFocusFromTouch();
			// Resets the last-viewed name to the text "no channel", so the next switch log reports
			// that as the previous channel.
			Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, "no channel");
			setupCarouselListeners();
		}
	}
	
	// Sends one channel-change analytics event from a background thread with the previous channel,
	// the way it was triggered (keypad, swipe, number, menu) and the new channel.
	public class SendLog extends AsyncTask<Integer, Integer, Integer> {
		String method;
		long channel_playtime;
		String current_channel;
		String prev_channel;

		SendLog(String prevChannel, String aMethod, long aPlaytime, String currChannel) {
			this.method = aMethod;
			this.channel_playtime = aPlaytime;
			this.current_channel = currChannel;
			this.prev_channel = prevChannel;
			
		}

		
		@Override
		protected void onPostExecute(Integer result) {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Thread.currentThread().setName("SleepTask");
			SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel, method, channel_playtime, current_channel, "player default");
			return 0;
		}
	}
	
	// Parameter object for PlayChannel: the target channel, a label for how the change was
	// triggered, and whether a PIN prompt may be shown if the target is protected.
	public class CustomVideoViewChangeChannel{
		protected TVChannelObject channel;
		protected String access_way;
		protected Boolean show_prompt_dialog;
		public CustomVideoViewChangeChannel(TVChannelObject channel,String access_way,Boolean show_prompt_dialog){
			this.channel = channel;
			this.access_way = access_way;
			this.show_prompt_dialog = show_prompt_dialog;
		}
	}


	// Live-TV variant of the screen-view log, sent after a channel is picked from the gallery or
	// carousel.
	public class SendScreenLog extends AsyncTask<Integer,Integer,Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			Thread.currentThread().setName("SleepTask");

			SendAnalyticsLogs.logScreenView("live tv", Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), current_txt.getText().toString(), 
					"player default");

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}
	}



	// Zooms the selected gallery item and restores the previously zoomed one; the view and sizes
	// are remembered in last_view, last_channel_icon, last_width and last_height for the next
	// call.
	public void setupCarouselAnimation(AdapterView<?> parent, View v, int position, long id,String method) {

		int ChannelPlayingPos	= ChannelGalleryAdapter.getPlayingChannelPosition();
		int ChannelSelectedPos	= ChannelGallery.getSelectedItemPosition();
		int LayoutWidth			= v.getWidth();
		int LayoutHeight		= v.getHeight();

		log.i("@@ carousel listener 2 : pos: " + ChannelPlayingPos+ "----"  + ChannelSelectedPos);  

		log.i("@@ position "+position);



		//icon and name of the selected item
		final 	Button channel_icon   				= (Button)v.findViewById(R.id.channel_icon);
		final 	JosefinSansTextRegular channel_name	= (JosefinSansTextRegular) v.findViewById(R.id.channel_name);
		int icon_width = channel_icon.getLayoutParams().width;
		int icon_height = channel_icon.getLayoutParams().height;

		log.i("@@ width "+icon_width);
		log.i("@@ height "+icon_height);


		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screen_width = metrics.widthPixels;

		// Apps 1 and 4 use fixed widths of 200 and 280 px with heights from integer resources. On
		// the first selection last_view is null; the resulting exception is caught and only the
		// zoom is applied.
		if(Util.AppID.equals("1") || Util.AppID.equals("4")){

			try {
				//Restore normal size of the previous view
				last_view.setLayoutParams(new Gallery.LayoutParams(200, getResources().getInteger(R.integer.livetv_old_carosuel_row_height)));
				last_channel_icon.setLayoutParams(new LinearLayout.LayoutParams(icon_width, icon_height));
			} catch (Exception e) {
				e.printStackTrace();
			}

			//Apply zoom in layout
			v.setLayoutParams(new Gallery.LayoutParams(280, getResources().getInteger(R.integer.livetv_old_carosuel_row_height_focused)));
			// The icon grows by 1.2: an icon laid out at 100 by 80 becomes 120 by 96.
			channel_icon.setLayoutParams(new LinearLayout.LayoutParams((int)(1.2*icon_width),(int)(1.2*icon_height)));
		}
		if(Util.AppID.equals("2")){

			log.i("setupCarouselAnimation widthPixels: "+ screen_width);
			// App id 2 resizes only when the selected position changed, growing the item by a step
			// chosen from the screen width: 100 px at 2000 or wider, 55 from 1400 to 1999, 35
			// below.
			if(lastPos != position)
			{
				try {
					//Restore size of the previous view
					last_view.setLayoutParams(new Gallery.LayoutParams(LayoutWidth, LayoutHeight));
				} catch (Exception e) {
					e.printStackTrace();
				}

				
					if(screen_width >= 2000){ //check on full HD
						v.setLayoutParams(new Gallery.LayoutParams(LayoutWidth+100, LayoutHeight+100));
					}	
					else if(screen_width>=1400 && screen_width<2000){ //check on HD
						v.setLayoutParams(new Gallery.LayoutParams(LayoutWidth+55, LayoutHeight+55));
					}else{ //check Mobile
						log.i("setupCarouselAnimation mobile else");
						v.setLayoutParams(new Gallery.LayoutParams(LayoutWidth+35, LayoutHeight+35));

					}

			}

		}
		// Stored after resizing so the next selection knows which view to shrink.
		last_view 		  =		v;
		lastPos				  =     position; 
		last_channel_icon =		channel_icon;
		last_width 		  =		icon_width; 
		last_height       =		icon_height;

		ChannelGallery.requestFocus();
		ChannelGallery.requestFocusFromTouch();
	}


	// Listeners are attached only to the old gallery; the new carousel reports clicks through
	// ChannelClickEvent on the EventBus instead.
	public void setupCarouselListeners() {

		if (!show_new_carousel) {
			this.ChannelGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					log.i("@@ carousel listener");

					// The gallery hides as soon as a channel is clicked, before the switch starts.
					if(ChannelGallery.getVisibility()==View.VISIBLE){
						ChannelGallery.setVisibility(View.GONE);
					}
					if(grid_view_menu_layout!=null && ChannelGallery !=null && osd!=null
							&& !(grid_view_menu_layout.getVisibility() == View.VISIBLE || ChannelGallery.getVisibility() ==View.VISIBLE)){
					}


					// The clicked position is resolved through the adapter, which holds the list
					// set by the last gallery rebuild.
					TVChannelObject channel_clicked = ((LiveTvGalleryImageAdapter) ChannelGallery.getAdapter()).getItem(position);
					TVChannelObject channel_current = surface_view.getCurrentPlayingChannel();
					// Clicking the channel already playing does nothing, and no screen log is
					// sent.
					if (channel_clicked != null && channel_current != null && channel_clicked.id != channel_current.id) {

						// No prompt is requested when the entered PIN matches; with app id 2 and
						// the genre list open, the category id is appended to the access label so
						// PlayChannel can switch category after playback starts.
						if(utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered.equals("")==false){
							if(Util.AppID.equals("2") && genresList.getVisibility()==View.VISIBLE)
								new PlayChannel().execute(new CustomVideoViewChangeChannel(channel_clicked,"Carousel click and genres list "+ side_bar_category_id,false));
							else
								new PlayChannel().execute(new CustomVideoViewChangeChannel(channel_clicked,"Carousel click",false));
						}
						else {
							if(Util.AppID.equals("2") && genresList.getVisibility()==View.VISIBLE)
								new PlayChannel().execute(new CustomVideoViewChangeChannel(channel_clicked,"Carousel click and genres list "+ side_bar_category_id,true));
							else
								new PlayChannel().execute(new CustomVideoViewChangeChannel(channel_clicked,"Carousel click",true));
						}
						new SendScreenLog().execute(position);
					}
				}
			});


			// Returns true, so key events that reach the focused gallery are consumed by this
			// listener and are not passed on to the gallery's own key handling.
			this.ChannelGallery.setOnKeyListener(new View.OnKeyListener(){
				@Override
				public boolean onKey (View v, int keyCode, KeyEvent event) {
					log.i("@@ carousel listener 1");
					return true;
				}
			});


			// Every selection change, including the one set programmatically after a switch, runs
			// the zoom animation.
			ChannelGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				private int pos = Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION,0);
				@SuppressLint("ResourceAsColor")
				@Override
				public void onItemSelected(AdapterView<?> viewgroup, View arg1,
						int arg2, long arg3) {
					setupCarouselAnimation(viewgroup, arg1, arg2, arg3,"onItemSelect");
				}


				@Override
				public void onNothingSelected(AdapterView<?> arg0) {


				}	
			});
		}

	}



	// Fills the wide menu grid with the channels of the given category and moves its selection to
	// the first item; the parameter shadows the static field without changing it.
	private void refreshMainMenuChannels(int current_category_id) {
		// Creating a two way grid view channel adapter to show channel listing
		channel_list = current_category_id == ALL_CATEGORIES ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);

		TwoWayChannelAdapter wide_channel_adapter = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, channel_list,channels_gridview);
		if (wide_channel_adapter != null){
			wide_channels_gridview.setAdapter(wide_channel_adapter);
			wide_channels_gridview.setSelection(0);
		}
	}

	// Rebuilds the two-way grid for the given category and, unlike refreshMainMenuChannels, also
	// stores it as the active category.
	private void refreshTwoWayGridView(int current_category_id) {
		// Creating a two way grid view channel adapter to show channel listing
		cover_image_adapter= new LocalImageAdapter(this);



		Typeface tibo_font = Typeface.createFromAsset(getAssets(), "MyriadPro-Light.ttf");
		getResources();
		this.current_category_id = current_category_id;
		mainMenuFontStyle(tibo_font);
		channel_list = current_category_id == ALL_CATEGORIES ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);

		TwoWayChannelAdapter two_way_channel_adapter = new TwoWayChannelAdapter(this, R.layout.channel_item, channel_list,channels_gridview);
		if (two_way_channel_adapter != null){
			channels_gridview.setAdapter(two_way_channel_adapter);
		}
	}


	// Shows whichever picker is active at the playing channel's position, which both pickers take
	// from ChannelGalleryAdapter, and hands focus to it; the new-carousel path also hides the
	// catch-up ruler.
	private void toggleTwoWayChannelListMenu(){
		if (!show_new_carousel) {
			ChannelGallery.setSelection(ChannelGalleryAdapter.getPlayingChannelPosition());
			Util.setViewVisibleWithAnimation(ChannelGallery, standart_fade_in_animation);
			setupCarouselListeners();
			ChannelGallery.requestFocus();
		}else{
			new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getPlayingChannelPosition());
			Util.setViewVisibleWithAnimation(new_channel_carousel, standart_fade_in_animation);
			catch_up_osd.setVisibility(View.GONE);

			setupCarouselListeners();
			new_channel_carousel.requestFocus();
			new_channel_carousel.requestFocusFromTouch();
		}
	}



	// On older systems toggles the in-layout grid menu and reinstalls its listeners each time it
	// opens; otherwise starts the channel-menu activity without history, and onResume reads its
	// result.
	private void toggleMainMenu(){
		if (!show_new_channel_menu) {
			if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
				grid_view_menu_layout.setVisibility(View.GONE);
			} else {
				grid_view_menu_layout.setVisibility(View.VISIBLE);
				side_bar.requestFocus();
				wide_channels_gridview.requestFocus();
				side_bar.setSelection(side_bar_position);

				refreshMainMenuChannels(current_category_id);
				setEventListeners();
			}
		} else {
			Intent i = new Intent(this, LiveTvChannelMenuActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(i);	
		}

	}

	// Fills and shows the on-screen display for the playing channel, with the button row when
	// asked; nothing happens while a picker is visible or nothing is playing.
	private void toggleOSD(boolean with_osd_buttons){
		if(surface_view != null && surface_view.getCurrentPlayingChannel()!=null 
				&& ChannelGallery.getVisibility()!=View.VISIBLE && new_channel_carousel.getVisibility()!=View.VISIBLE){

			// Outside the adult zone a protected channel is never described on the OSD; the view's
			// current channel is replaced by the one stored under PLAYING_CHANNEL.
			if (utility.stringCompareIgnoreCase(surface_view.getCurrentPlayingChannel().pin_protected, "true") && !adult_zone) {
				log.i("@@ninja turtles");
				TVChannelObject channel = DatabaseQueries.getChannelByNumber(Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 100));
				surface_view.setCurrentPlayingChannel(channel);
			}

			channel_name.setText(channelname = surface_view.getCurrentPlayingChannel().title);
			channel_number.setText(""+surface_view.getCurrentPlayingChannel().channel_number);

			// Live channels have no catch-up, so the play/pause button is made unclickable and
			// given the disabled image.
			if (surface_view.getCurrentPlayingChannel().channel_mode.equalsIgnoreCase("live")) {
				play_pause_btn.setClickable(false);
				if(!Util.AppID.equals("2"))
					play_pause_.setClickable(false);
				play_pause_btn.setBackgroundResource(R.drawable.catchupdisabled);
			}
			else {
				play_pause_btn.setClickable(true);
				if(!Util.AppID.equals("2"))
					play_pause_.setClickable(true);
				play_pause_btn.setBackgroundResource(R.drawable.catchupenabled);
			}
			// Removing before posting keeps at most one clock update and one EPG refresh queued,
			// however often the OSD is toggled.
			handler.removeCallbacks(GetServerTime);
			handler.post(GetServerTime);

			handler.removeCallbacks(RefreshOSDData_2);
			handler.post(RefreshOSDData_2);

			//Channel Icon Action
			Drawable d;
			// Channel icons are read from app-private files named from the icon URL; a missing
			// file or undecodable image falls back to the placeholder.
			try (java.io.InputStream in = openFileInput(TVChannelObject.getFilename(surface_view.getCurrentPlayingChannel().icon_url))) {
				d = Drawable.createFromStream(in, "Image");
				if(d==null){
					channel_icon_.setBackgroundResource(R.drawable.placeholder);
				}else{
					channel_icon_.setBackground(d);
				}
			} catch (Exception e) {
				channel_icon_.setBackgroundResource(R.drawable.placeholder);
				e.printStackTrace();
			}

			// With buttons the favourite state is drawn from the channel's favorite_channel value,
			// equal to "1" after trimming, as a checkbox in apps 1 and 4 or as an image elsewhere.
			if (with_osd_buttons) {
				osd_buttons.setVisibility(View.VISIBLE);

				if (utility.stringCompareIgnoreCase(surface_view.getCurrentPlayingChannel().favorite_channel.trim(), "1")){
					if(Util.AppID.equals("1") || Util.AppID.equals("4"))
						favorite_checkbox.setChecked(true);
					else
						favorite_btn.setBackgroundResource(R.drawable.fav_checked);
				}
				else {
					if(Util.AppID.equals("1") || Util.AppID.equals("4"))
						favorite_checkbox.setChecked(false);
					else
						favorite_btn.setBackgroundResource(R.drawable.fav_unchecked);
				}


				// Clearing focus first makes the play/pause button take focus even when another
				// view held it.
				View current = getCurrentFocus();
				if (current != null) current.clearFocus();
				play_pause_btn.requestFocusFromTouch();
			}
			else {
				log.i("@@ lilly 6");
				osd_buttons.setVisibility(View.GONE);
			}

			// A protected channel outside the adult zone gets no OSD: it is hidden now and the
			// dismiss task is queued with no delay.
			if (utility.stringCompareIgnoreCase(surface_view.getCurrentPlayingChannel().pin_protected, "true") && !adult_zone) {
				log.i("@@ lilly 2");
				osd.setVisibility(View.GONE);
				handler.removeCallbacks(Dismiss_OSD_display);
				handler.postDelayed(Dismiss_OSD_display, 0);
			}
			else {
				// Showing the OSD hides the catch-up ruler and arms the 5 second auto-hide; when
				// already visible only the timer restarts.
				if (osd.getVisibility() != View.VISIBLE) {
					log.i("@@ lilly 30");
					Util.setViewVisibleWithAnimation(osd, standart_fade_in_animation);
					refreshGenreListLayout();
					
					if (catch_up_osd.getVisibility() == View.VISIBLE) {
						catch_up_osd.setVisibility(View.GONE);
					}


					handler.removeCallbacks(Dismiss_OSD_display);
					handler.postDelayed(Dismiss_OSD_display, 5000);
				}
				else {
					log.i("@@ lilly 1");
					handler.removeCallbacks(Dismiss_OSD_display);
					handler.postDelayed(Dismiss_OSD_display, 5000);
				}
			}
		}
	}
	
	
	// Handles remote keys in priority order: back, arrow keys over the OSD buttons, menu, enter
	// (split by catch-up mode), arrows over the catch-up ruler, left/right to open the picker,
	// then digits, up/down and page keys. Every key first restarts the 12 second catch-up
	// auto-hide.
	@Override
	public boolean onKeyDown(final int key_code, KeyEvent event) {
		boolean handled = false;
		// restart the auto-hide timer of the catch-up OSD on every key press
		handler3.removeCallbacks(Dismiss_OSD_CatchUp);
		handler3.postDelayed(Dismiss_OSD_CatchUp,12000);
		// Back closes the topmost overlay first: grid menu, gallery, carousel, catch-up ruler,
		// OSD, genre list; only when none is open does it log the exit and finish.
		if (key_code == KeyEvent.KEYCODE_BACK) {
			// If the views were never bound, back simply closes the player.
			if (grid_view_menu_layout == null || osd == null
					|| ChannelGallery == null || new_channel_carousel == null) {
				
				StopLivetvLog logStoplivetv = new StopLivetvLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
						""));
				logStoplivetv.execute("");
				finish();
			} else if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
				grid_view_menu_layout.setVisibility(View.GONE);
			}
			else if (ChannelGallery.getVisibility() == View.VISIBLE) {
				Util.setViewGoneWithAnimation(ChannelGallery,
						standart_fade_out_animation);
				ChannelGallery.setVisibility(View.GONE);
				refreshGenreListLayout();
				
			} else if (new_channel_carousel.getVisibility() == View.VISIBLE){
				Util.setViewGoneWithAnimation(new_channel_carousel, standart_fade_out_animation);
				new_channel_carousel.setVisibility(View.GONE);
				refreshGenreListLayout();
			}else if (catch_up_osd.getVisibility() == View.VISIBLE) {
				Util.setViewGoneWithAnimation(catch_up_osd,
						standart_fade_out_animation);
				return true;
			}

			else if (osd.getVisibility() == View.VISIBLE) {
				Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
				
				refreshGenreListLayout();
			} else if (genresList != null
					&& genresList.getVisibility() == View.VISIBLE) {
				genresList.setVisibility(View.GONE);
				genre.setAlpha((float) 0.25);
				genresList.setSelection(side_bar_position);
			}
			else {
				StopLivetvLog StoplivetvLog = new StopLivetvLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
						""));
				StoplivetvLog.execute("");
				finish();
			}
			handled = true;
		} else if (osd.getVisibility() == View.VISIBLE && osd_buttons.getVisibility() == View.VISIBLE
				&& (key_code == KeyEvent.KEYCODE_DPAD_RIGHT || key_code == KeyEvent.KEYCODE_DPAD_LEFT)) {
			handler.removeCallbacks(Dismiss_OSD_display);
			handler.postDelayed(Dismiss_OSD_display, 5000);
			handled = super.onKeyDown(key_code, event);
		} else if (key_code == KeyEvent.KEYCODE_MENU) {
			
			// Menu hides every overlay before toggling the channel menu.
			if (ChannelGallery != null && osd != null
					&& grid_view_menu_layout != null) {
				if (ChannelGallery.getVisibility() == View.VISIBLE) {
					Util.setViewGoneWithAnimation(ChannelGallery,
							standart_fade_out_animation);
				}
				if (catch_up_osd.getVisibility() == View.VISIBLE){
					Util.setViewGoneWithAnimation(catch_up_osd,
							standart_fade_out_animation);
				}
				if (new_channel_carousel.getVisibility() == View.VISIBLE){
					Util.setViewGoneWithAnimation(new_channel_carousel,
							standart_fade_out_animation);
				}
				if (osd.getVisibility() == View.VISIBLE) {
					Util.setViewGoneWithAnimation(osd,
							standart_fade_out_animation);
				}
				
				toggleMainMenu();
			}
			handled = true;
		} else if (osdCatchp == false
				&& (key_code == KeyEvent.KEYCODE_DPAD_CENTER || key_code == KeyEvent.KEYCODE_ENTER)) {
			if (grid_view_menu_layout != null && ChannelGallery != null && osd != null
					&& grid_view_menu_layout.getVisibility() != View.VISIBLE
					&& ChannelGallery.getVisibility() != View.VISIBLE) {
				log.i("@@ air balloon");
				toggleOSD(true);
			}
			handled = true;
		} else if (osdCatchp == true && (key_code == KeyEvent.KEYCODE_DPAD_CENTER || key_code == KeyEvent.KEYCODE_ENTER)
					&& catch_up_osd.getVisibility()!= View.VISIBLE) {
			Util.setViewVisibleWithAnimation(catch_up_osd,
					standart_fade_in_animation);

			if (genresList.getVisibility() == View.VISIBLE) {
				
				
				genresList.startAnimation(slide_right_left_animation);
				slide_right_left_animation.setAnimationListener(new Animation.AnimationListener(){
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						genresList.setVisibility(View.GONE);
						genre.setAlpha((float) 0.25);
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationStart(Animation arg0) {
						
					}
					
				});
			}
			// The ruler is moved 3 units per whole minute elapsed: 10 minutes after startDate it
			// scrolls by 30.
			endDate = new Date();
			endDate.getTime();
			if (startDate!=null){
			
				long diff = endDate.getTime() - startDate.getTime();
				long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
				
				RuleView.setScaleScroll(3*minutes);
			}
			// Marks the next ruler scroll as not made by touch, so playCatchUpStream re-arms the
			// flag instead of starting a stream for it.
			ScrollByTouch.scrollByTouch = false;
			catch_up_osd.requestFocus();
			handled = true;
		} else if (catch_up_osd.getVisibility() == View.VISIBLE && (key_code == KeyEvent.KEYCODE_DPAD_LEFT
				|| key_code == KeyEvent.KEYCODE_DPAD_RIGHT
				|| key_code == KeyEvent.KEYCODE_DPAD_DOWN
				|| key_code == KeyEvent.KEYCODE_DPAD_UP)) {
			handled = super.onKeyDown(key_code, event);
		} else if (key_code == KeyEvent.KEYCODE_DPAD_LEFT) {
			  
			if (ChannelGallery.isShown()) {
				setupCarouselListeners();
				ChannelGallery.requestFocus();
		    }
			else if (new_channel_carousel.isShown()){
				setupCarouselListeners();
				new_channel_carousel.requestFocus();
				return super.onKeyDown(key_code, event);
				
			}
			log.i(" # dpad ", "left 1");
			if (osd != null && osd_buttons != null
					&& grid_view_menu_layout != null) {
				log.i(" # dpad ", "right 2");
				if (grid_view_menu_layout.getVisibility() != View.VISIBLE
						&& (osd_buttons.getVisibility() != View.VISIBLE || osd.getVisibility() != View.VISIBLE) && 
						ChannelGallery.getVisibility() != View.VISIBLE && catch_up_osd.getVisibility() == View.GONE) {
					osd.setVisibility(View.GONE);
					log.i(" # dpad ", "right 3");
					refreshGenreListLayout();
					
					toggleTwoWayChannelListMenu();
				}
			}
			handled = true;
		} else if (key_code == KeyEvent.KEYCODE_DPAD_RIGHT) {
			
			
			if (ChannelGallery.isShown()) {
				setupCarouselListeners();
				ChannelGallery.requestFocus();
		    }
			else if (new_channel_carousel.isShown()){
				setupCarouselListeners();
				new_channel_carousel.requestFocus();
				return super.onKeyDown(key_code, event);			
			}
			log.i(" # dpad ", "right 1");
			if (osd != null && osd_buttons != null
					&& grid_view_menu_layout != null) {
				log.i(" # dpad ", "right2");
				if (grid_view_menu_layout.getVisibility() != View.VISIBLE
						&& (osd_buttons.getVisibility() != View.VISIBLE || osd
								.getVisibility() != View.VISIBLE)
						&& ChannelGallery.getVisibility() != View.VISIBLE
						&& catch_up_osd.getVisibility()==View.GONE) {
					osd.setVisibility(View.GONE);
					log.i(" # dpad ", "right3");
					
					refreshGenreListLayout();
					toggleTwoWayChannelListMenu();
				}
			}
			handled = true;
		} else {
			if (ChannelGallery != null && osd != null
					&& switcher_layout != null && grid_view_menu_layout != null
					&& surface_view != null) {
				// Remaining keys are handled only after the core views have been bound.
				switch (key_code) {
				// number keys build up the channel number in the switcher
				case KeyEvent.KEYCODE_0:
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_9:
					if (ChannelGallery.getVisibility() == View.VISIBLE) {
						Util.setViewGoneWithAnimation(ChannelGallery,
								standart_fade_out_animation);
					}
					else if (osd.getVisibility() == View.VISIBLE) {
						Util.setViewGoneWithAnimation(osd,
								standart_fade_out_animation);
					} 
					else if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
						grid_view_menu_layout.setVisibility(View.GONE);

					}

					if (switcher_layout.getVisibility() != View.VISIBLE)
						switcher_layout.setVisibility(View.VISIBLE);
					// KEYCODE_0 to KEYCODE_9 are 7 to 16, so key_code - 7 is the digit. Up to four
					// digits build up; a fifth press starts over, so after 1234 pressing 5 shows
					// 5.
					if (switcher.getText().toString().length() >= 4) {
						switcher.setText(String.valueOf(key_code - 7));
					} else {
						switcher.setText(switcher.getText().toString()
								+ String.valueOf(key_code - 7));
					}
					// Each digit restarts the 2.5 second wait, so typing 1 then 2 quickly switches
					// once, to channel 12.
					switchChannelWithNumberControl();
					return true;
				// Up plays the next channel in the current category, staying on the current one
				// when there is no next; the prompt flag is false when the PIN matches or the
				// target is unprotected.
				case KeyEvent.KEYCODE_DPAD_UP:
					if (grid_view_menu_layout.getVisibility() != View.VISIBLE
							&& surface_view.getCurrentPlayingChannel() != null) {
						
						TVChannelObject channel_to_launch = DatabaseQueries
								.getNextChannel(surface_view
										.getCurrentPlayingChannel().channel_number,
										current_category_id, true,is_adult_content);
						if (channel_to_launch == null)
							channel_to_launch = surface_view
									.getCurrentPlayingChannel();

						if ((utility.stringCompareIgnoreCase(pin,
								PasswordActivity.password_entered) && PasswordActivity.password_entered != "")
								|| !utility.stringCompareIgnoreCase(channel_to_launch.pin_protected,
										"true")) {
							new PlayChannel()
									.execute(new CustomVideoViewChangeChannel(
											channel_to_launch, "KEYCODE_DPAD_UP",false));

							
						} else {
							new PlayChannel()
									.execute(new CustomVideoViewChangeChannel(
											channel_to_launch, "KEYCODE_DPAD_UP",true));
							ChannelGallery.setVisibility(View.GONE);
							
						}
						
						// The log uses the stored previous name before it is overwritten with the
						// new title.
						SendLog logging = new SendLog(Global.shared_preference.getString(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								""),"keypad",Global.shared_preference.getInt
								(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME,
								0), channel_to_launch.title);
						logging.execute(0);
						Global.shared_preference.setValue(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								channel_to_launch.title);
					}
					return true;
				// Down mirrors up with the previous channel but also requires the catch-up ruler
				// to be hidden.
				case KeyEvent.KEYCODE_DPAD_DOWN:
					log.i("@@ dpad down");
					if (grid_view_menu_layout.getVisibility() != View.VISIBLE
							&& catch_up_osd.getVisibility() == View.GONE
							&& surface_view.getCurrentPlayingChannel() != null){
						
						TVChannelObject channel_to_launch = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number,
								current_category_id, false,is_adult_content);
						
						if (channel_to_launch == null)
							channel_to_launch = surface_view
									.getCurrentPlayingChannel();
					
						if ((utility.stringCompareIgnoreCase(pin,
								PasswordActivity.password_entered) && PasswordActivity.password_entered != "")
								||!utility.stringCompareIgnoreCase(channel_to_launch.pin_protected,
										"true")) {
							new PlayChannel()
									.execute(new CustomVideoViewChangeChannel(
											channel_to_launch,
											"KEYCODE_DPAD_DOWN",false));
						} else {
							new PlayChannel()
									.execute(new CustomVideoViewChangeChannel(
											channel_to_launch,
											"KEYCODE_DPAD_DOWN",true));
							ChannelGallery.setVisibility(View.GONE);
						}
						
						SendLog logging = new SendLog(Global.shared_preference.getString(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								""),"keypad",Global.shared_preference.getInt
								(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME,
								0), channel_to_launch.title);
						logging.execute(0);
						
						Global.shared_preference.setValue(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								channel_to_launch.title);
					}
					return true;
				// Page up behaves like up and is logged with the same KEYCODE_DPAD_UP label; it
				// hides the gallery at once instead of fading it.
				case KeyEvent.KEYCODE_PAGE_UP:
					if (ChannelGallery.getVisibility() == View.VISIBLE) {
						ChannelGallery.setVisibility(View.GONE);
					}
					
					if (grid_view_menu_layout.getVisibility() != View.VISIBLE
							&& surface_view.getCurrentPlayingChannel() != null) {
						TVChannelObject channel_to_launch = DatabaseQueries
								.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number,
										current_category_id, true,is_adult_content);
						if (channel_to_launch == null)
							channel_to_launch = surface_view.getCurrentPlayingChannel();

						if ((utility.stringCompareIgnoreCase(pin,
								PasswordActivity.password_entered) && PasswordActivity.password_entered != "")
								|| !utility.stringCompareIgnoreCase(channel_to_launch.pin_protected,
										"true")) {
							new PlayChannel().execute(new CustomVideoViewChangeChannel(
									channel_to_launch, "KEYCODE_DPAD_UP",false));

							
						} else {
							new PlayChannel().execute(new CustomVideoViewChangeChannel(
									channel_to_launch, "KEYCODE_DPAD_UP", true));
							
							ChannelGallery.setVisibility(View.GONE);

						}
						
						SendLog logging = new SendLog(Global.shared_preference.getString(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								""),"keypad",Global.shared_preference.getInt
								(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME,
								0), channel_to_launch.title);
						logging.execute(0);
										
						Global.shared_preference.setValue(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								channel_to_launch.title);
					}
					return true;

				// Page down behaves like down, fading the gallery out first.
				case KeyEvent.KEYCODE_PAGE_DOWN:
					if (ChannelGallery.getVisibility() == View.VISIBLE) {
						Util.setViewGoneWithAnimation(ChannelGallery,
								standart_fade_out_animation);

					}
					
					if (grid_view_menu_layout.getVisibility() != View.VISIBLE
							&& surface_view.getCurrentPlayingChannel() != null) {
						TVChannelObject channel_to_launch = DatabaseQueries
								.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number,
										current_category_id, false,is_adult_content);
						if (channel_to_launch == null)
							channel_to_launch = surface_view.getCurrentPlayingChannel();

						if ((utility.stringCompareIgnoreCase(pin,
								PasswordActivity.password_entered) && PasswordActivity.password_entered != "")
								|| !utility.stringCompareIgnoreCase(channel_to_launch.pin_protected,
										"true")) {
							new PlayChannel()
									.execute(new CustomVideoViewChangeChannel(
											channel_to_launch, "KEYCODE_DPAD_DOWN",false));

							
						} else {
							new PlayChannel()
									.execute(new CustomVideoViewChangeChannel(
											channel_to_launch, "KEYCODE_DPAD_DOWN", true));
							
							ChannelGallery.setVisibility(View.GONE);

						}
						
						SendLog logging = new SendLog(Global.shared_preference.getString(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								""),"keypad",Global.shared_preference.getInt
								(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME,
								0), channel_to_launch.title);
						logging.execute(0);
						
						Global.shared_preference.setValue(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								channel_to_launch.title);
					}
					return true;

				// F11 toggles the favourite and F12 opens the EPG; both then fall through to the
				// default key handling.
				case KeyEvent.KEYCODE_F11:
					checkAsFavorite(info_btn);
					break;
				case KeyEvent.KEYCODE_F12:
					displayEpg(epg_btn);
					break;
				default:
					break;
				}
			}
			handled = super.onKeyDown(key_code, event);
		}

		return handled;
	}

	/***************************************************************************************************************************/

	private class CheckPassword extends AsyncTask<String, String, String>
	{
		/**
		 * Loads the stored PIN into the pin field in the background, then opens PasswordActivity;
		 * onResume compares the value that screen leaves in password_entered with this pin when
		 * the player comes back.
		 */
		@Override
		protected String doInBackground(String... arg0)
		{



			Thread.currentThread().setName("CheckPassword");
			if (Global.shared_preference.isSet(BraradexCacheKey.PIN) == true)
			{
				pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread after the pin is loaded, so the comparison in onResume never
			// sees a stale value from before this call.
			Intent user_login_window = new Intent();
			user_login_window.setClass(PlayerActivity.this, PasswordActivity.class);
			user_login_window.putExtra(Util.PASSWORD_DIALOG_TITLE, PlayerActivity.this.getString(R.string.password));
			PlayerActivity.this.startActivity(user_login_window);
		}
	}

	/***************************************************************************************************************************/

	public void setPasswordPromptDialog()
	{
		// Builds the PIN prompt once per activity, from initializeActivity, before the first
		// PlayChannel; showPasswordPromptDialog only fills and shows it. Next and previous buttons
		// let the user skip the blocked channel without entering the PIN.
		password_prompt_dialog = new Dialog(this);
		password_prompt_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		password_prompt_dialog.setContentView(R.layout.password_prompt_dialog);
		enter_btn = (Button) password_prompt_dialog.findViewById(R.id.enter_btn);
		adult_channel_icon = (ImageView) password_prompt_dialog.findViewById(R.id.adult_channel_icon);
		adult_channel_name = (TextView) password_prompt_dialog.findViewById(R.id.adult_channel_name);
		ImageView nxt_channel= (ImageView) password_prompt_dialog.findViewById(R.id.next_channel);
		ImageView prev_channel= (ImageView) password_prompt_dialog.findViewById(R.id.prev_channel);

		nxt_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {
					// Navigation starts from the LAST_CHANNEL_VIEWED preference, which PlayChannel
					// sets to the blocked channel before showing this dialog; without a stored
					// value the first channel's number is used.
					TVChannelObject next_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + first_channel.channel_number)),
							current_category_id, true, is_adult_content);
					if (next_channel == null) {
						next_channel = surface_view.getCurrentPlayingChannel();
					}

					if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) == true && PasswordActivity.password_entered != "")
							|| utility.stringCompareIgnoreCase(next_channel.pin_protected, "true") == false) {
						new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "password_prompt_next_channel", false));
					} else {
						new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "password_prompt_next_channel", true));
					}
					new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
							"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
				}
			}
		});

		prev_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {
					TVChannelObject prev_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")),
							current_category_id, false, is_adult_content);
					if (prev_channel == null) {
						prev_channel = surface_view.getCurrentPlayingChannel();
					}

					if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) == true && PasswordActivity.password_entered != "")
							|| utility.stringCompareIgnoreCase(prev_channel.pin_protected, "true") == false) {
						new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "password_prompt_prev_channel", false));
					} else {
						new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "password_prompt_prev_channel", true));
					}
					new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
							"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), prev_channel.title).execute(0);
				}
			}
		});


		// Enter closes the dialog and starts CheckPassword, which opens the PIN screen.
		enter_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				password_prompt_dialog.dismiss();
				Thread.currentThread().setName("Live");
				new CheckPassword().execute("");
			}
		});
		// Not cancelable, so back is handled by the key listener below and can restore the
		// previous channel.
		password_prompt_dialog.setCancelable(false);
		password_prompt_dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
			{
				log.i("PlayerActivity  password_prompt_dialog.setOnKeyListener  event: " + event);
				// Back closes the player when nothing was played before; otherwise it restores the
				// previous channel as current and writes it to the name, playing and last-viewed
				// preferences.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					// change to prev channel
					if (surface_view != null && surface_view.getPreviousPlayingChannel() == null)
					{
						log.i("PlayerActivity  password_prompt_dialog.setOnKeyListener KEYCODE_BACK ");
						finish();
					}
					else
					{
						if (password_prompt_dialog.isShowing() == true)
							password_prompt_dialog.dismiss();

						if (ChannelGallery.isShown() == true)
						{
							surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
						}

						surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
						Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, surface_view.getCurrentPlayingChannel().title);
						Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL, surface_view.getCurrentPlayingChannel().channel_number);
						Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + surface_view.getCurrentPlayingChannel().channel_number);
						surface_view.requestFocus();
						Thread.currentThread().setName("Live");
					}

				}
				else
				{

					// After a long press set shortPress, the arrow and enter keys in the dialog
					// are ignored and only back remains.
					if (shortPress == false)
					{
						// The single & evaluates both operands but yields the same result as &&;
						// only key-down presses move to the next channel.
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP & event.getAction() == KeyEvent.ACTION_DOWN)
						{

							if (surface_view != null && surface_view.getCurrentPlayingChannel() != null)
							{
								if (password_prompt_dialog.isShowing() == true)
									password_prompt_dialog.dismiss();
								TVChannelObject next_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, true, is_adult_content);
								if (next_channel == null)
								{
									next_channel = surface_view.getCurrentPlayingChannel();
								}

								if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) == true && PasswordActivity.password_entered != "") || utility.stringCompareIgnoreCase(next_channel.pin_protected, "true") == false)
								{
									new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", false));
								}
								else
								{
									new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", true));
								}
								new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
										"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
							}

						}
						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN & event.getAction() == KeyEvent.ACTION_DOWN)
						{
							log.i("current playing channel: ",""+ surface_view.getCurrentPlayingChannel().channel_number);
							if (surface_view != null && surface_view.getCurrentPlayingChannel() != null)
							{
								if (password_prompt_dialog.isShowing() == true)
									password_prompt_dialog.dismiss();
								TVChannelObject prev_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, false, is_adult_content);
								if (prev_channel == null)
								{
									prev_channel = surface_view.getCurrentPlayingChannel();
								}

								if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) == true && PasswordActivity.password_entered != "") || utility.stringCompareIgnoreCase(prev_channel.pin_protected, "true") == false)
								{
									new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN", false));
								}
								else
								{
									new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN", true));
								}
								new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
										"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), prev_channel.title).execute(0);
							}
						}
						else if (keyCode == KeyEvent.KEYCODE_ENTER & event.getAction() == KeyEvent.ACTION_DOWN || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER & event.getAction() == KeyEvent.ACTION_UP))
						{
							// Enter acts on key-down and the centre key on key-up, then the flow
							// is the same as the enter button.
							password_prompt_dialog.dismiss();
							Thread.currentThread().setName("Live");
							new CheckPassword().execute("");
						}
					}
				}
				return true;
			}
		});
	}

	/***************************************************************************************************************************/

	public void setClosePlayerPromptDialog()
	{

		// Builds the custom close prompt on older systems and the AlertDialog otherwise;
		// ClosePlayerActivityAfterInActivity shows whichever exists.
		if (show_new_close_player_dialog == false)
		{
			close_player_prompt_dialog = new Dialog(this, R.style.PasswordDialog);
			close_player_prompt_dialog.setCancelable(false);
			close_player_prompt_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			close_player_prompt_dialog.setContentView(R.layout.close_player_prompt_dialog);
			ok_btn = (Button) close_player_prompt_dialog.findViewById(R.id.yes_btn);

			close_player_message = (TextView) close_player_prompt_dialog.findViewById(R.id.close_player_message);

			ok_btn.setFocusable(true);
			ok_btn.requestFocus();
			close_player_message.setText(getString(R.string.closeplayerdesc));

			// The button clears close_player, which ends the wait loop early; the task then rearms
			// the timer instead of closing, and the dialog is hidden rather than dismissed so it
			// can be shown again.
			ok_btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					close_player = false;
					close_player_prompt_dialog.hide();
				}
			});
		}
		else
		{
			setClosePlayerAlert();
		}

	}

	/***************************************************************************************************************************/

	public void setClosePlayerAlert()
	{
        // The single button, labelled with the cancel string, clears close_player so the waiting
        // task keeps the player open; the builder is kept and show() creates a dialog each time.
        close_player_alert = new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(getString(R.string.closeplayerdesc))
                .setIcon(R.drawable.braradex_logo_icon).setTitle(R.string.closeplayer)
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        close_player = false;
                    }
                }).setCancelable(false);

	}
    
	// Wires the OSD buttons, the grid menu and the category side bar; it runs after
	// initializeActivity and again each time the old grid menu opens, replacing earlier listeners.
	private void setEventListeners() {

        // In apps 1 and 4 focus is shown by colouring the container around the button; the colour
        // is restored to Color.argb(1, 0, 0, 0), an alpha of 1 out of 255, when focus leaves.
        play_pause_btn.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
	        		if(Util.AppID.equals("1") || Util.AppID.equals("4") ) {
	        	        play_pause_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));

	        	    }
	        	} else {
	        		if(Util.AppID.equals("1") || Util.AppID.equals("4") ) {
	        	        play_pause_focus.setBackgroundColor(Color.argb(1, 0, 0, 0));
	        	    }
	        	}				
			}
		});
        
        
        epg_btn.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
	        		if(Util.AppID.equals("1") || Util.AppID.equals("4") ) {
	        	        epg_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));
	        	    }

	        	} else {
	        		if(Util.AppID.equals("1") || Util.AppID.equals("4") ) {
	        	        epg_focus.setBackgroundColor(Color.argb(1, 0, 0, 0));
	        	    }
	        	}				
			}
		});
        
        info_btn.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
	        		if(Util.AppID.equals("1") || Util.AppID.equals("4") ) {
	        	        info_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));
	        	    }

	        	} else {
	        		if(Util.AppID.equals("1") || Util.AppID.equals("4") ) {
	        	        info_focus.setBackgroundColor(Color.argb(1, 0, 0, 0));
	        	    }
	        	}				
			}
		});
        
        if(Util.AppID.equals("1") || Util.AppID.equals("4")) {
        	favorite_checkbox.setOnFocusChangeListener( new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
	        	        favorite_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));
	        	    } else {
	        	        favorite_focus.setBackgroundColor(Color.argb(1, 0, 0, 0));
	        	    }
				}
			});
        } else {
        	// On other layouts focusing the favourite button only restarts the 5 second OSD
        	// auto-hide.
        	favorite_btn.setOnFocusChangeListener( new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
		        		
					if(hasFocus) {
	        			handler.removeCallbacks(Dismiss_OSD_display);
		        		handler.postDelayed(Dismiss_OSD_display, 5000);
		        	} 
				}
			});
        }
        
        // Touching EPG moves focus to it and opens the EPG on ACTION_DOWN; later events of the
        // same touch are not consumed.
        epg_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				final int action = arg1.getAction();
				boolean handled = false;
				
				epg_btn.requestFocus();
				epg_btn.requestFocusFromTouch();
				
				if(action == MotionEvent.ACTION_DOWN) {
			    	displayEpg(epg_btn);
			    	handled = true;
				}			
				return handled;		
			}
		});
        
        info_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				final int action = arg1.getAction();
				boolean handled = false;
				
				if(action == MotionEvent.ACTION_DOWN) {
			    	// Info opens on the first touch event only.
			    	displayInfo(info_btn);
			    	handled = true;
				}			
				return handled;		
			}
		});
        
        // favorite_btn is bound only for app id 2, so the touch handler is attached only when the
        // view exists.
        if (favorite_btn != null) {
	        favorite_btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					final int action = arg1.getAction();
					boolean handled = false;
					
					if(action == MotionEvent.ACTION_DOWN) {
						checkAsFavorite(favorite_btn);
				    	handled = true;
					}			
					return handled;		
				}
			});
        }
     
        // When the grid gains focus under these conditions, the saved side-bar row is marked
        // selected again so the category stays highlighted.
        wide_channels_gridview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
 			public void onFocusChange(View v, boolean hasFocus) {
 				if(hasFocus) {
 					log.i("Wide channels"+(wide_channels_gridview.getSelectedItemPosition()));
 					if(wide_channels_gridview.getSelectedItemPosition() != 0 && wide_channels_gridview.getVisibility() != View.VISIBLE){
	 					if(side_bar_position > 0) {
							side_bar.setSelection(side_bar_position);
							if(side_bar.getChildAt(side_bar_position) != null) {
								side_bar.getChildAt(side_bar_position).setSelected(true);
							}
    					} else {
							side_bar.setSelection(0);
    						side_bar.getChildAt(0).setSelected(true);
    					}
 					}

 				}
 			}
 		});
         
        wide_channels_gridview.setOnKeyListener(new View.OnKeyListener() {

 	        // counts left/right releases on the first column before focus moves to the side bar
 	        int cnt = 0;
			// Leaving the first column for the side bar takes two left-key releases there: the
			// first sets cnt to 1 and the second moves focus. Any other key release resets cnt to
			// 0, or to 1 when the selection is in the first column.
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;

				// Column index from the flat position: with 7 columns, position 14 gives 14 % 7 =
				// 0, the first column.
				int gridview_element_position = wide_channels_gridview.getSelectedItemPosition() % wide_channels_gridview.getNumColumns();
				
				if(gridview_element_position == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP && cnt == 1) {
					side_bar.requestFocus();
					wide_channels_gridview.clearFocus();
					if(side_bar_position > 0) {
						side_bar.setSelection(side_bar_position);
						if(side_bar.getChildAt(side_bar_position) != null) {
							side_bar.getChildAt(side_bar_position).setSelected(true);
						}
					} else {
							side_bar.setSelection(0);
						side_bar.getChildAt(0).setSelected(true);
					}
					cnt = 0;
				} else if (gridview_element_position == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)&& event.getAction() == KeyEvent.ACTION_UP) {
					cnt++;
				} else if(event.getAction() == KeyEvent.ACTION_UP) {
					cnt = 0;
					if (gridview_element_position == 0) {
						cnt = 1;
					} 
				}

				return handled;
			}
		});
         
        // Choosing a channel in the menu makes the side-bar category active, rebuilds the grid and
        // carousel, plays the channel if different from the current one and closes the menu.
        wide_channels_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
				
				log.i("Category Id -"+side_bar_category_id);
				current_category_id = side_bar_category_id;
				refreshTwoWayGridView(side_bar_category_id);
				setupCarousel();
				final TVChannelObject selected_channel = ((TwoWayChannelAdapter) wide_channels_gridview.getAdapter()).getItem(position);
				final TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
				if (selected_channel != null && current_channel != null && selected_channel.id != current_channel.id) {
					
				    if(utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && 
				    		!"".equals(PasswordActivity.password_entered)) {
					new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "MENU", false));
				    } else {
				    	new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "MENU", true));
				    }


				} 
				
				// These lines run right after PlayChannel is started and read the current channel
				// from the view at that moment.
				ChannelGalleryAdapter.setChannelPosition(surface_view.getCurrentPlayingChannel());
				ChannelGallery.setSelection(ChannelGalleryAdapter.getPlayingChannelPosition());
				new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getPlayingChannelPosition());
				grid_view_menu_layout.setVisibility(View.GONE);

				if(grid_view_menu_layout != null && ChannelGallery != null && osd != null
						&& grid_view_menu_layout.getVisibility() != View.VISIBLE && ChannelGallery.getVisibility() != View.VISIBLE) {
				}

				new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "menu", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), selected_channel.title).execute(0);
			}
		});
         
        

		// The adapter lists every category; its position maps to the category id used for
		// filtering, with position 0 standing for all.
		final CategoryAdapter category_adapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());
		side_bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int category_position, long arg3) {
				
				v.requestFocus();
				v.requestFocusFromTouch();

				if(category_position <= 0) {
					refreshMainMenuChannels(0);
					side_bar_category_id = 0;
				} else {
					refreshMainMenuChannels(category_adapter.getItem(category_position).id);
					side_bar_category_id = category_adapter.getItem(category_position).id;
				}

				side_bar_position =	category_position;
			}
		});

		// Enter in the side bar loads the highlighted category into the grid without moving focus;
		// right moves focus to the grid; down clears the grid's focus.
		side_bar.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				
				if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {

					ListView categories_listview = (ListView) view;
					int category_position = categories_listview.getSelectedItemPosition();

					side_bar_position = category_position;
					
					if(category_position <= 0) {
						refreshMainMenuChannels(0);
						side_bar_category_id = 0;
					} else {
						refreshMainMenuChannels(category_adapter.getItem(category_position).id);
						side_bar_category_id = category_adapter.getItem(category_position).id;
					}
					handled = true;
				} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					wide_channels_gridview.requestFocus();
					handled = true;
				} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					wide_channels_gridview.clearFocus();
				}

				return handled;
			}
		});
		
		// Each install resets the side bar to the first row, position 0.
		side_bar.setAdapter(category_adapter);
		side_bar.requestFocus();
		side_bar.setSelection(0);
		side_bar_position = 0;
     }
	 
	// Blocks a protected channel behind the PIN dialog: app id 2 goes straight to the PIN screen,
	// the others show this dialog with the channel's icon and title and hide the OSD.
	private void showPasswordPromptDialog(TVChannelObject adult_channel, String from) {
		
		log.i("--- Position --->"+Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0)+"--FROM-->"+from);
		if(Util.AppID.equals("2")) {

			new CheckPassword().execute("");
		} else {
						
			// The icon file is read the same way as in toggleOSD, with the placeholder for a
			// missing or unreadable file.
			try (java.io.InputStream in = this.openFileInput(TVChannelObject.getFilename(adult_channel.icon_url))) {
	    		Drawable adult_channel_image = Drawable.createFromStream(in, "Image");
	    		if(adult_channel_image == null) {
	    			adult_channel_icon.setBackgroundResource(R.drawable.placeholder);
	    		} else {
	    			adult_channel_icon.setBackground(adult_channel_image);
	    		}
			} catch(Exception e) {
	    		adult_channel_icon.setBackgroundResource(R.drawable.placeholder);
	    	}
			
			adult_channel_name.setText(adult_channel.title);
						
			log.i("**ne dialog");

			
			enter_btn.requestFocus();
			enter_btn.requestFocusFromTouch();
			
			// The dialog is shown only once: a second protected switch while it is open just
			// updates the icon and title.
			if(password_prompt_dialog != null && !password_prompt_dialog.isShowing()) {
				log.i("**ne password_prompt_dialog");
	        	password_prompt_dialog.show();
	    		toggleOSD(false);
	    		Thread.currentThread().setName("PinDialog");
			}
		}
	}

	/** Handling the Switching Channel Number **/
    private void switchChannelWithNumberControl() {
		// Restarting the delay on every digit means only the last pause of 2.5 seconds triggers
		// the switch.
		handler.removeCallbacks(swithChannelWithNumber);
		handler.postDelayed(swithChannelWithNumber, 2500);
    }

    // Binds every view from the current layout; app id 2 uses the suffixed ids and has no
    // play_pause_ label or focus containers, so those fields stay null there.
    private void findAllViews() {	
		surface_view = (CustomVideoView) findViewById(R.id.surface_view);
		channels_gridview = (TwoWayGridView) findViewById(R.id.channels_gridview);
		wide_channels_gridview =  (GridView) findViewById(R.id.wide_channels_gridview);
		side_bar = (ListView) findViewById(R.id.side_bar);
        grid_view_menu_layout = (LinearLayout) findViewById(R.id.grid_view_menu_layout);
		pause_image_view = (ImageView) findViewById(R.id.pause_image_view);
		switcher_layout = (LinearLayout) findViewById(R.id.switcher_layout);
		
		date_ = (TextView) findViewById(R.id.date_);
		switcher = (TextView) findViewById(R.id.switcher);
		
		logo_view = (ImageView) findViewById(R.id.tibo_logo);
       
		if(Util.AppID.equals("2")) {
    	
			osd = (LinearLayout) findViewById(R.id.osd2);
	        osd_buttons = (LinearLayout)findViewById(R.id.osd_buttons2);
			play_pause_btn = (ImageButton) findViewById(R.id.play_pause_btn2);
			epg_btn = (Button) findViewById(R.id.epg_btn2);
	        info_btn = (Button) findViewById(R.id.info_btn2);
	        favorite_btn = (ImageButton) findViewById(R.id.favorite_image);
	        
			channel_icon_ = (ImageView) findViewById(R.id.channel_icon_2);	
	        channel_name = (TextView) findViewById(R.id.channel_name2);
	        channel_number = (TextView) findViewById(R.id.channel_number2);
	        time = (TextView) findViewById(R.id.time2);
	        year = (TextView) findViewById(R.id.year2);

	        current_txt = (TextView) findViewById(R.id.current_txt2);
	        next_txt = (TextView) findViewById(R.id.next_txt2);
	        channel_progress_bar = (ProgressBar) findViewById(R.id.channel_progress_bar_2);
		
		} else {
        
			osd = (LinearLayout) findViewById(R.id.osd);
	        osd_buttons = (LinearLayout)findViewById(R.id.osd_buttons);
	        play_pause_ = (TextView) findViewById(R.id.play_pause_);
			play_pause_btn = (ImageButton) findViewById(R.id.play_pause_btn);
			epg_btn = (Button) findViewById(R.id.epg_btn);
	        info_btn = (Button) findViewById(R.id.info_btn);
	        favorite_checkbox = (CheckBox) findViewById(R.id.favorite_checkbox);
	        
			play_pause_focus = (LinearLayout) findViewById(R.id.play_pause_focus);
			epg_focus = (LinearLayout) findViewById(R.id.epg_focus);
			info_focus = (LinearLayout) findViewById(R.id.info_focus);
			favorite_focus = (LinearLayout) findViewById(R.id.favorite_focus);
			
			channel_icon_ = (ImageView) findViewById(R.id.channel_icon_);	
	        channel_name = (TextView) findViewById(R.id.channel_name);
	        channel_number = (TextView) findViewById(R.id.channel_number);
	        time = (TextView) findViewById(R.id.time);
	        year = (TextView) findViewById(R.id.year);
	        date_ = (TextView) findViewById(R.id.date_);
	        current_txt = (TextView) findViewById(R.id.current_txt);
	        next_txt = (TextView) findViewById(R.id.next_txt);
	        channel_progress_bar = (ProgressBar) findViewById(R.id.channel_progress_bar);
		}
        // The second progress bar is bound outside the branch and is reset on every switch
        // together with the first.
        channel_progress_bar2 = (ProgressBar) findViewById(R.id.channel_progress_bar2);
	}

    // Loads the shared animations; grow and shrink use a decelerating interpolator, and grow is
    // used when hiding the pause image.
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


    // Sets the static state read by other code, configures the menu grid and date label, loads the
    // logo and starts the Prirono system; it needs findAllViews to have run.
    private void initializeStateVariables() {
        this_activity = this;
        is_adult_content = Global.shared_preference.getBoolean(BraradexCacheKey.ADULT_CHANNEL, true);
        progress_dialog = null;
        // Seven columns is the number the grid key listener divides by to find the first column.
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
                // The file name is the URL tail from the last slash with the slash kept: for
                // a/b/logo.png it is /logo.png, which File joins under the app files directory.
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

    // Attaches the first adapters to whichever picker this device uses; the two old grids both
    // start with every channel, ignoring the category.
    private void initalizeAdapters() {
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


    // Returns true when the top task belongs to another package; initializeActivity uses it to
    // avoid a toast while the app is in the background.
    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    // Hides the gallery, OSD, menu and genre list before opening the EPG, the mobile one for app
    // id 2; the full EPG also receives the current category.
    public void displayEpg(View view) {
        Util.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);
        Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
        grid_view_menu_layout.setVisibility(View.GONE);
        if (genresList != null) {
            genresList.setVisibility(View.GONE);
        }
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

    // Clears the overlays the same way, then brings the info screen to the front, reusing an
    // existing instance.
    public void displayInfo(View view) {
        Util.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);
        Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
        grid_view_menu_layout.setVisibility(View.GONE);

        if (genresList != null) {
            genresList.setVisibility(View.GONE);
        }
        Intent intent = new Intent();
        intent.setClass(this, InfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    // Enters catch-up mode: sets osdCatchp, posts EventCatchUp, shows a cancelable loading dialog,
    // then toggles the catch-up ruler, and on opening hides the OSD and slides the genre list
    // away.
    public void doPlayPause(View view) {
        osdCatchp=true;
        EventBus.getDefault().post(new EventCatchUp("event"));
        progress_dialog_init = new ProgressDialog(this);
        if (progress_dialog_init == null || !progress_dialog_init.isShowing()) {
            progress_dialog_init.setMessage(getString(R.string.loadingCatchUp));
            progress_dialog_init.setCancelable(true);
            progress_dialog_init.show();
        }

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
                            genre.setAlpha(0.25f);
                        }
                    });
                }
            }
            // The ruler auto-hides 12 seconds after opening unless a key or catch-up event
            // restarts the timer.
            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
            catch_up_osd.requestFocus();
        }

    }

    // Restarts the 5 second OSD timer so the OSD stays while the toggle runs, then toggles the
    // favourite in the background.
    public void checkAsFavorite(View view) {
        handler.removeCallbacks(Dismiss_OSD_display);
        handler.postDelayed(Dismiss_OSD_display, 5000L);
        new saveFavorite().execute("");
    }


    // Builds the close prompt and restarts the inactivity timer; PlayChannel calls this after
    // every switch, so each channel change postpones the shutdown.
    private void closePlayerActivityAfterSpecificTime(int time) {
        setClosePlayerPromptDialog();

        handler.removeCallbacks(ClosePlayerActivity);
        handler.postDelayed(ClosePlayerActivity, time);

    }


    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // All touches go through the gesture detector; its return value is reported as handled.
        return gestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    // A horizontal fling longer than a fifth of the screen switches channel: on a 1920 px wide
    // screen, a swipe over 384 px to the left plays the next channel and one to the right the
    // previous. Errors are ignored.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            if (e2.getX() < e1.getX() && ((float) widthPixelScreen) / (e1.getX() - e2.getX()) < 5.0f) {
                new SwitchChannelWithSwipe(1).execute(0);

            } else if (e2.getX() > e1.getX() && ((float) widthPixelScreen) / (e2.getX() - e1.getX()) < 5.0f) {
                new SwitchChannelWithSwipe(0).execute(0);
            }
        } catch (Exception e) {
        }
        return false;
    }

    // A long press hides the OSD and opens the picker, closes the grid menu or gallery, sets
    // shortPress unless the PIN dialog is showing, and opens the picker when neither the gallery
    // nor the ruler is up.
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
        if (password_prompt_dialog != null && password_prompt_dialog.isShowing()) {
            shortPress = false;

        } else {
            shortPress = true;
        }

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

    // A tap reopens the catch-up ruler in catch-up mode, scrolling it by the elapsed play time as
    // Enter does; outside catch-up mode it shows the OSD with buttons. Taps with a menu or gallery
    // open do nothing.
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (grid_view_menu_layout != null && ChannelGallery != null && osd != null && ChannelGallery != null) {
            if (grid_view_menu_layout.getVisibility() != View.VISIBLE && ChannelGallery.getVisibility() != View.VISIBLE) {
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


                    // The ruler scrolls 3 units per whole minute since startDate, the same rule as
                    // the Enter key.
                    endDate = new Date();
                    endDate.getTime();

                    if (startDate != null) {
                        long diff = endDate.getTime() - startDate.getTime();
                        long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                        RuleView.setScaleScroll(elapsedMinutes * 3);
                    }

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
        // Keeps the genre list, 220 dp wide, above whichever bottom overlay is shown: with a 1080
        // px screen and a 150 px carousel dimension, the list is 1080 - 180 = 900 px high. metrics
        // must already be set by SetupChannelGallery.
        if (Util.AppID.equals("2")) {
            if (ChannelGallery.getVisibility() == View.VISIBLE) {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPI(PlayerActivity.this, 220), metrics.heightPixels - ChannelGallery.getLayoutParams().height));
            } else if (osd.getVisibility() == View.VISIBLE) {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPI(this, 220), metrics.heightPixels - osd.getHeight()));
            } else if (new_channel_carousel.getVisibility() == View.VISIBLE) {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPI(this, 220), metrics.heightPixels - (int) (getResources().getDimension(R.dimen.channel_carousel_height) * 1.2)));
            } else {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPI(this, 220), LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    // Channel picked in the new carousel, delivered by the EventBus; the value named channel
    // number is used as an index into channels, and the switch follows the same prompt and label
    // rules as a gallery click.
    public void onEvent(ChannelClickEvent msg) {
        log.i("EXOPLAYERACTIVITY onEvent position: " + msg.getChannelNumber());
        toggleTwoWayChannelListMenu();
        int position = msg.getChannelNumber();
        // Indexes the list built by the last carousel rebuild, so the event must come from the
        // same list.
        TVChannelObject selected_channel = channels.get(position);
        TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
        if (new_channel_carousel.getVisibility() == View.VISIBLE) {
            new_channel_carousel.setVisibility(View.GONE);
        }
        if (selected_channel != null && current_channel != null) {
            if (selected_channel.id != current_channel.id) {
                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !PasswordActivity.password_entered.equals("")) {
                    if (Util.AppID.equals("2")) {

                        if (genresList.getVisibility() == View.VISIBLE) {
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

    // Closes the Prirono stream player and finishes the activity from the terminate callback.
    private void shutdownPrirono() {
        prirono_controller.closeStreamPlayer();
        OctoStatic.terminate(new Runnable() {
            @Override
            public void run() {
                PlayerActivity.this.finish();
            }
        });
    }

    // Ruler moved to a new catch-up start time: the time and the playing channel number are stored
    // for PlayCatchUpStream, the ruler timeout restarts and playback is delayed so fast scrolling
    // starts only one stream.
    public void onEvent(HelloWorldEvent1 event) {
        timeStart = event.getMessage();
        channelNumber = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);

        handler3.removeCallbacks(Dismiss_OSD_CatchUp);
        handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
        Log.d("elio", "" + ScrollByTouch.scrollByTouch);

        // Each event pushes the start back by 1500 ms; only the last position held that long is
        // played.
        handler3.removeCallbacks(playCatchUpStream);
        handler3.postDelayed(playCatchUpStream, 1500);
    }

    private boolean isNull(Object object) {
        if (object == null) {

            return true;
        }
        return false;
    }

    // Inactivity shutdown: shows the close prompt, waits up to 30 seconds for the user to answer,
    // then either stops and finishes the player or rearms the timer.
    private class ClosePlayerActivityAfterInActivity extends AsyncTask<Integer, Integer, Integer> {
        private long time1, time2;

        @Override
        protected void onPreExecute() {
            // Show close player dialog
            if (!PlayerActivity.this.isFinishing()) {
                if (!show_new_close_player_dialog && close_player_prompt_dialog != null && !close_player_prompt_dialog.isShowing()) {
                    close_player_prompt_dialog.show();
                } else if (show_new_close_player_dialog && close_player_alert != null) {
                    close_player_alert.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("SleepTask");
            time1 = System.currentTimeMillis();
            // Polls the clock in the background until close_player is cleared by the dialog or 30
            // whole seconds have passed.
            do {
                time2 = System.currentTimeMillis();
            } while (close_player && (((time2 - time1) / 1000) < 30));
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!PlayerActivity.this.isFinishing()) {
                // Still set means nobody answered: playback stops, the custom dialog is hidden,
                // the activity finishes and the exit is logged.
                if (close_player) {
                    log.i("@@is closing 1");
                    // Turn off the player
                    if (surface_view.isPlaying()) surface_view.stopPlayback();
                    log.i("@@is closing");
                    // Close dialog
                    if (!show_new_close_player_dialog && close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()) {
                        close_player_prompt_dialog.hide();
                    }
                    // Finish activity
                    this_activity.finish();
                    SendAnalyticsLogs.logExit("live tv", surface_view.getCurrentPlayingChannel().title, "player default");
                } else {
                    close_player = true;
                    // Schedule the next inactivity check, 30 seconds before the configured timeout
                    closePlayerActivityAfterSpecificTime(Global.shared_preference.getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000 - 30000);
                }
            }
        }
    }

    // Requests the catch-up stream for the channel and start time stored by the last ruler event
    // and plays it; startDate marks when the catch-up began so the ruler can later be advanced.
    public class PlayCatchUpStream extends AsyncTask<String, String, String> {
        String url_stream;
        int status;
        ServerResponseObject<CatchUpStreamObject> catchupResponse;

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setName("PlayCatchUpStream");
            try {
                // Get the channel object
                DatabaseQueries database_queries = new DatabaseQueries();
                get_channel_object = database_queries.getChannelByNumber(Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1));
                // Web request
                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
                // The body carries the common request parameters plus the channel number and start
                // time taken from the ruler event.
                parameters.put("channelNumber", "" + channelNumber);
                parameters.put("timestart", "" + timeStart);
                log.i("getCatchUpStream : channelNumber " + channel_number + " day : 2131886496");
                ANRequest request = AndroidNetworking.post(Server.AppHost + "/apiv2/channels/catchup_stream")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(parameters)
                        .setTag("CatchUpStream")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                log.i("CatchUpStream timeTakenInMillis : " + timeTakenInMillis);
                                log.i("CatchUpStream bytesSent : " + bytesSent);
                                log.i("CatchUpStream bytesReceived : " + bytesReceived);
                                log.i("CatchUpStream isFromCache : " + isFromCache);
                            }
                        });
                // The request runs synchronously, which is allowed because this is the task's
                // background thread.
                ANResponse<JSONObject> response = request.executeForJSONObject();
                // Parse the response if the request succeeded
                if (response.isSuccess()) {
                    GsonBuilder gson = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject<CatchUpStreamObject>>() {
                    }.getType();
                    catchupResponse = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                    // Check the data is correct
                    log.i("CatchUpStream response:" + catchupResponse);
                    // When several entries come back, the loop keeps the last stream URL.
                    if (catchupResponse != null && catchupResponse.response_object.size() > 0) {
                        System.out.println("my catch up try : "+catchupResponse);
                        // Read response
                        for (CatchUpStreamObject catchUpStream : catchupResponse.response_object) {
                            url_stream = catchUpStream.streamurl;
                            System.out.println("status code stream url  : "+catchUpStream.streamurl);

                        }
                    } // end of if
                } // end of if
                else {
                    //error
                    log.i("Error : " + response.getError().toString());
                    channel_epg = null;
                }
            } catch (Exception e) {
                channel_epg = null;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Playback starts only if both the channel lookup and the URL succeeded; startDate is
            // reset either way.
            if (get_channel_object != null && url_stream != null) {
                surface_view.start(get_channel_object, url_stream, "MAIN_MENU");
            }
            startDate = new Date();
            startDate.getTime();
        }
    }

    // Central channel switch: the background step resolves the URL and the adult-zone state, the
    // UI step decides whether to play or prompt, updates the pickers and rearms the inactivity
    // timer. Every channel change in this activity ends here.
    public class PlayChannel extends AsyncTask<CustomVideoViewChangeChannel, String, String> {
        TVChannelObject channel;
        CustomVideoViewChangeChannel param;
        TVChannelObject current_channel;
        String access_way;
        Boolean show_prompt_dialog;
        String channel_url;
        int pos;
        ServerResponseObject<String> token;
        @Override
        protected String doInBackground(CustomVideoViewChangeChannel... params) {
            log.i("PLAYERACTIVITY PlayChannel doInBackground");
            Thread.currentThread().setName("PlayChannel");
            // Dismiss progress dialog
            if (progress_dialog != null && progress_dialog.isShowing())
                progress_dialog.dismiss();
            // Get reference of new channel, and access info

            log.i("Player activity params[0]: " + params[0]);
            log.i("Player activity channel: " + params[0].channel);
            log.i("Player activity channel.encryption1: " + params[0].channel.encryption);
            param = params[0];
            channel = param.channel;
            log.i("PlayerActivity channel.encryption2: " + channel.encryption);
            log.i("PlayerActivity channel.token2: "+channel.token);

            access_way = param.access_way;
            show_prompt_dialog = param.show_prompt_dialog;
            channel_url = channel.stream_url;
            // Define the current channel
            if (surface_view != null && surface_view.getCurrentPlayingChannel() != null)
                current_channel = surface_view.getCurrentPlayingChannel();

            // A token value whose first character is 1 means the channel needs a token from
            // token_url; the reply's extra_data is appended to the stream URL, and on failure an
            // empty extra part is used.
            if(channel.token.trim().toLowerCase(Locale.getDefault()).toCharArray()[0] == '1') {
                try {
                    HashMap<String, String> param = MakeWebRequests.httpRequestParameters1();
                    ANRequest request = AndroidNetworking.post(channel.token_url)
                            .setUserAgent(System.getProperty("http.agent"))
                            .addBodyParameter(param)
                            .setTag("getToken")
                            .setPriority(Priority.HIGH)
                            .build()
                            .setAnalyticsListener(new AnalyticsListener() {
                                @Override
                                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                    log.i( "getToken timeTakenInMillis : " + timeTakenInMillis);
                                    log.i( "getToken bytesSent : " + bytesSent);
                                    log.i( "getToken bytesReceived : " + bytesReceived);
                                    log.i( "getToken isFromCache : " + isFromCache);
                                }
                            });
                    ANResponse<JSONObject> response = request.executeForJSONObject();
                    if (response.isSuccess()) {
                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<String>>() {
                        }.getType();
                        token = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                        log.i("@@tokeni eshte: "+token.response_object.get(0));
                        channel_url = channel_url + token.extra_data.trim();
                    }
                        else {
                        //error
                        log.i("Error : " + response.getError().toString());
                        token = new ServerResponseObject<>();
                        token.extra_data = "";

                        }
                } catch (Exception e) {
                    token = new ServerResponseObject<>();
                    token.extra_data = "";

                 e.printStackTrace();
                }
                // With encryption set to 1 the auth value is appended with && when a token path
                // was taken and with ? otherwise, so stream/x?t=a becomes
                // stream/x?t=a&&auth=value.
                if (channel.encryption.equals("1"))
                    channel_url = channel_url + "&&auth=" + Util.Auth();
            }else {
                // Update the url stream with auth value
                if (channel.encryption.equals("1"))
                    channel_url = channel_url + "?auth=" + Util.Auth();
            }


            // Outside the adult zone a protected target is remembered for the PIN flow; otherwise
            // adult_zone becomes whether the target is protected.
            if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone) {
                // Change previous adult channel to new channel
                adult_channel = channel;
                adult_channel_to_play = channel;
                adult_channel_access_way = access_way;
            } else {
                adult_zone = utility.stringCompareIgnoreCase(channel.pin_protected, "true");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            log.i("PlayerActivity playchannel current_channel: " + current_channel + " channel: " + channel);
            // Any switch leaves catch-up mode, so Enter and taps go back to the normal OSD.
            osdCatchp = false;
            // Only switch if the channel changed or is pin protected
            if (current_channel == null || ((current_channel != null) && (current_channel.id != channel.id)) || (utility.stringCompareIgnoreCase(channel.pin_protected, "true"))) {
                if (new_channel_carousel.getVisibility() == View.VISIBLE)
                    new_channel_carousel.setVisibility(View.GONE);

                if (!PlayerActivity.this.isFinishing()) {
                    // Hide pause symbol
                    Util.setViewGoneWithAnimation(pause_image_view, grow);
                    // Dismiss password prompt dialog if is opened
                    if (password_prompt_dialog != null && password_prompt_dialog.isShowing())
                        password_prompt_dialog.dismiss();
                    // Dismiss dialog
                    if (progress_dialog != null && progress_dialog.isShowing())
                        progress_dialog.dismiss();
                    if (surface_view != null) {
                        if(Util.AppID.equals("2")) {
                            if(genresList.getVisibility() == View.VISIBLE)
                                genresList.setVisibility(View.GONE);
                        }

                        // The label is "Carousel click and genres list " (31 characters) followed
                        // by the category id, so substring(31) of "Carousel click and genres list
                        // 12" gives 12, which becomes the active category.
                        if(access_way.contains("Carousel click and genres list")) {
                            pos = Integer.parseInt(access_way.substring(31));
                            log.i("POS ", "" + pos);
                            current_category_id = (pos);
                            refreshMainMenuChannels(current_category_id);
                            setupCarousel();
                        }
                        Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL_Icon_Number, channel.channel_number);
                        log.i("pin protected->" + channel.pin_protected + ", " +
                                "adult_zone " + adult_zone + ", show_prompt_dialog " + show_prompt_dialog);
                        // Open channel
                        surface_view.setCurrentPlayingChannel(channel);
                        // The channel becomes current before the prompt, so the PIN flow and the
                        // OSD refer to it; the prompt is shown only for protected channels outside
                        // the adult zone when the caller allows it.
                        if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone && show_prompt_dialog) {
                            log.i("**ne password" + channel.title);
                            // Show prompt dialog
                            Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);
                            showPasswordPromptDialog(channel, "PlayChannel");
                        } else {
                            // Reset entered PIN
                            PasswordActivity.password_entered = "";
                            // Set programme progress bar to zero, lets user know that something is
                            // happening and dismiss progress dialog if needed
                            channel_progress_bar.setIndeterminate(false);
                            // Both programme bars restart at 0 of 100 and the -1 markers stop
                            // progress updates until the EPG for the new channel arrives.
                            channel_progress_bar.setMax(100);
                            channel_progress_bar.setProgress(0);
                            // Set programme progress bar to zero, lets user know that something is
                            // happening and dismiss progress dialog if needed
                            channel_progress_bar2.setIndeterminate(false);
                            channel_progress_bar2.setMax(100);
                            channel_progress_bar2.setProgress(0);
                            progress_in_progress_bar = 0;
                            progress_bar_start = -1;
                            progress_bar_end = -1;
                            // Check current and new channel to see if channel title and current/next
                            // programme public values must be reset
                            if (last_channel_event != channel.channel_number) {
                                // Changing to a different channel number clears the programme
                                // texts and redraws the OSD without buttons, which also triggers a
                                // fresh EPG request.
                                current_txt.setText("");
                                next_txt.setText("");
                                toggleOSD(false);
                            }

                            // if the new channel is Normal Url stream
                            if (channel.is_prirono == 0) {
                                // Plain streams start through the video view unless the URL is
                                // empty; is_prirono 1 suspends the view and lets the Prirono
                                // controller play into it.
                                if (channel_url == null || utility.stringCompareIgnoreCase(channel_url, "")) {
                                    Toast.makeText(PlayerActivity.this, getString(R.string.videonostreamerror), Toast.LENGTH_LONG).show();
                                } else {
                                    // Start playing
                                    surface_view.start(channel, channel_url, access_way);
                                }
                            }
                            // if the new channel is Prirono stream
                            else if (channel.is_prirono == 1) {
                                // Call Prirono Controller to start playing
                                surface_view.suspend();
                                // Playback in the view is suspended first, so the Prirono
                                // controller takes over the same view. An is_prirono value other
                                // than 0 or 1 starts no playback.
                                prirono_controller.playPrironoStream(channel, access_way, surface_view);
                            }
                            // Put the selected channel in center of gallery
                            ChannelGalleryAdapter.setChannelPosition(channel);
                            // The adapter finds the new channel's position, and the view, the
                            // gallery and the carousel are all moved to it.
                            surface_view.setCurrentPlayingChannelPosition(ChannelGalleryAdapter.getChannelPosition());
                            ChannelGallery.setSelection(ChannelGalleryAdapter.getChannelPosition());
                            // Small carousel selection
                            new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getChannelPosition());
                            // Close the progress dialog
                            if (progress_dialog != null && progress_dialog.isShowing())
                                progress_dialog.dismiss();
                            // Remembered so the next switch to the same number keeps the OSD
                            // texts.
                            last_channel_event = channel.channel_number;
                        }
                        // Dismiss dialog
                        if (progress_dialog != null && progress_dialog.isShowing())
                            progress_dialog.dismiss();
                        // Whether played or blocked, the channel number is stored as last viewed,
                        // and the inactivity timer restarts at ACTIVITY_TIMEOUT seconds minus 30:
                        // a timeout of 600 gives a prompt after 570 s and a close 30 s later.
                        Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);
                        // In-activity check
                        closePlayerActivityAfterSpecificTime(Global.shared_preference.getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000 - 30000);
                    }
                }
            }
        }
    }


	// Switches channel after a fling; all work is in onPostExecute on the UI thread, and the
	// number entry is cleared afterwards.
	private class SwitchChannelWithSwipe extends
	AsyncTask<Integer, Integer, Integer> {

		private int dir;

		/**
		 * Constructor of the class
		 * @param direction_to_switch direction of the channel switch (1 for next, 0 for previous).
		 */
		private SwitchChannelWithSwipe(int direction_to_switch) {
			// Set by onFling: 1 for a left swipe, 0 for a right swipe; other values change
			// nothing.
			this.dir = direction_to_switch;
		}


		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {


			Thread.currentThread().setName("ChannelChangeTask1");
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer success) {
			// The two-way grid is hidden first, and no switch happens while the menu is open or
			// nothing is playing.
			if (!isFinishing()) {

				if (channels_gridview.getVisibility() == View.VISIBLE) {
					channels_gridview.setVisibility(View.GONE);
				}

				if (surface_view.getCurrentPlayingChannel() != null
						&& grid_view_menu_layout.getVisibility() != View.VISIBLE) {
					if (this.dir == 1) {
						TVChannelObject next_channel = DatabaseQueries
								.getNextChannel(surface_view
										.getCurrentPlayingChannel().channel_number,
										current_category_id, true, is_adult_content);
						
						if(next_channel == null) { // No more channels in next channel. Stay in current channel
							next_channel = surface_view
									.getCurrentPlayingChannel();
						}
						if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "")
								|| !utility.stringCompareIgnoreCase(next_channel.pin_protected, "true")) {
							new PlayChannel()
							.execute(new CustomVideoViewChangeChannel(
									next_channel, "swipe_left", false));
						} else {
							new PlayChannel()
							.execute(new CustomVideoViewChangeChannel(
									next_channel, "swipe_left", true));
						}

						new SendLog(
								Global.shared_preference
								.getString(
										BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
										""), "swipe", 
										Global.shared_preference.getInt(
												BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME,
												0),
												next_channel.title).execute(0);
						Global.shared_preference.setValue(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								next_channel.title);
					} else if (this.dir == 0) {
						TVChannelObject prev_channel = DatabaseQueries
								.getNextChannel(surface_view
										.getCurrentPlayingChannel().channel_number,
										current_category_id, false, is_adult_content);
						
						if(prev_channel == null) {
							prev_channel = surface_view
									.getCurrentPlayingChannel();
						}
						if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "")
								|| !utility.stringCompareIgnoreCase(prev_channel.pin_protected, "true")) {
							
							new PlayChannel()
							.execute(new CustomVideoViewChangeChannel(
									prev_channel, "swipe_right", false));
						} else {
							new PlayChannel()
							.execute(new CustomVideoViewChangeChannel(
									prev_channel, "swipe_right", true));
						}
						

						new SendLog(
								Global.shared_preference
								.getString(
										BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
										""), "swipe", 
										Global.shared_preference.getInt(
												BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME,
												0),
												prev_channel.title).execute(0);
						Global.shared_preference.setValue(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,
								prev_channel.title);
					}
				}
				// Clears any digits typed before the swipe.
				switcher.setText("");
			}
		}

	}

	/**
	 * This async task changes the channel based on the number of the channel
	 * entered on the remote.
	 * 
	 * 
	 */
	private class SwitchChannelWithNumber extends
	AsyncTask<Integer, Integer, Integer> {

		/**
		 * Runs 2.5 seconds after the last digit: hides the number overlay, looks up the typed
		 * number and plays it. A non-numeric entry or unknown number shows a toast and clears the
		 * digits.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {

			Thread.currentThread().setName("ChannelChangeTask");
			return 0;
		}
	
		@Override
		protected void onPostExecute(final Integer success) {
			if (!isFinishing()) {
				
				switcher_layout.setVisibility(View.GONE);
				TVChannelObject channel = null;
				// parseInt fails for an empty switcher text; that is reported as an invalid
				// channel.
				try {
					channel = DatabaseQueries.getChannelByNumber(Integer
							.parseInt(switcher.getText().toString().trim()));

				} catch (Exception ex) {
					Toast.makeText(PlayerActivity.this,
							getString(R.string.notvalidchannel),
							Toast.LENGTH_LONG).show();
					switcher.setText("");
					return;
				}
				if (channel == null) {
					Toast.makeText(PlayerActivity.this,
							getString(R.string.notvalidchannel),
							Toast.LENGTH_LONG).show();
					switcher.setText("");
					return;
				}
				TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
				if (channel != null && current_channel != null) {
					if (channel.id != current_channel.id) {
						// The prompt flag does not check whether the channel is protected, because
						// PlayChannel prompts only for protected channels.
						if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "")) {
							new PlayChannel()
							.execute(new CustomVideoViewChangeChannel(
									channel, "NUMRA", false));
						} else {
							new PlayChannel()
							.execute(new CustomVideoViewChangeChannel(
									channel, "NUMRA", true));
						}
					}

				}

				// Stores the channel's list position by title so the gallery can reopen there; if
				// the channel is not in the current category nothing is stored.
				for (int x = 0; x < channels.size(); x++) {
					if (channels.get(x).title.equals(channel.title)){
						Global.shared_preference.setValue(
								BraradexCacheKey.LAST_CHANNEL_POSITION, x);
					}
				}
				
				switcher.setText("");
				new SendLog(
						Global.shared_preference.getString(
								BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
								"number",Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), channel.title)
								.execute(0);
			}

		}
	}

	

	/**
	 * Task that updates the progress bar and reschedules itself at fixed intervals.
	 */
	private class UpdateProgressBar extends
	AsyncTask<Integer, Integer, Integer> {

		/**
		 * Set when either programme time is still -1; the bar is then left alone and the task does
		 * not reschedule itself.
		 */
		boolean fail;


		@Override
		protected Integer doInBackground(Integer... params) {


			Thread.currentThread().setName("moveProgress");
			fail = false;
			// The single | evaluates both comparisons, with the same result as ||.
			if (((progress_bar_start == -1) | (progress_bar_end == -1))) {
				fail = true;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(final Integer success) {

			if (!isFinishing()) {
				if (!fail) {
					try {
						log.i(progress_in_progress_bar
								+ "Progress in progress");
						// Values from the EPG can fall outside the bar's range: 130 is shown as
						// 100 and -5 as 0.
						if (progress_in_progress_bar > 100) {
							progress_in_progress_bar = 100;
						} else if (progress_in_progress_bar < 0) {
							progress_in_progress_bar = 0;
						}
					} catch (Exception ee) {
						progress_in_progress_bar = 0;
						ee.printStackTrace();

					}
					try {
						log.i("PROGRESS");
						channel_progress_bar
						.setProgress(progress_in_progress_bar);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Re-applies the stored percentage every 30 seconds; the value itself changes
					// only when RefreshOSDData runs again.
					handler.removeCallbacks(UpdateProgressBar);
					handler.postDelayed(UpdateProgressBar, 30000);
				}
			}

		}
	}

	// Startup sequence: binds views and state on the UI thread, loads the channels and picks the
	// first channel in the background, then wires listeners and adapters and plays that channel.
	private class initializeActivity extends AsyncTask<Integer, Integer, Integer>{
		TVChannelObject playing_channel;
		int channel_to_play;
		ArrayList channelNumbers; 

		@Override
		protected void onPreExecute() {
			// Order matters: initializeStateVariables uses views bound by findAllViews, and the
			// animations must be loaded before any overlay is shown.
			findAllViews();
			initializeStateVariables();
			loadAnimations();

			// A non-cancelable dialog covers the screen until the channel list is loaded.
			progress_dialog_init = new ProgressDialog(PlayerActivity.this);
			progress_dialog_init.setMessage(getString(R.string.downloading));
			progress_dialog_init.setCancelable(false);
			progress_dialog_init.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {


			Thread.currentThread().setName("InitializeActivityTask");
			
			// The list is built for the current category, which is 0 at startup, so all channels
			// are loaded.
			channels = current_category_id == ALL_CATEGORIES ?
					DatabaseQueries.getAllObjectChannels(is_adult_content) :
						DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
			channelNumbers = new ArrayList<Integer>();
			for(int i=0;i<channels.size();i++)
				channelNumbers.add(channels.get(i).channel_number);
			try {
				first_channel = DatabaseQueries
						.getFirstChannel(is_adult_content,0);

				log.i("PlayerActivity initializeActivity " + first_channel);
				log.i("PlayerActivity initializeActivity " + first_channel.channel_number);
				// The last viewed channel is stored as a string, so it is parsed; the default is
				// the first channel's number.
				if (Global.shared_preference
						.isSet(BraradexCacheKey.LAST_CHANNEL_VIEWED)) {
					channel_to_play = Integer.parseInt(Global.shared_preference.getString(
							BraradexCacheKey.LAST_CHANNEL_VIEWED,"" + first_channel.channel_number));
				} else {
					channel_to_play = first_channel.channel_number;
				}
				// A stored number that no longer exists falls back to the first channel.
				if(DatabaseQueries
						.getChannelByNumber(channel_to_play) != null)
					playing_channel = DatabaseQueries
							.getChannelByNumber(channel_to_play);
				else
					playing_channel = first_channel;
				log.i("PlayerActivity initializeActivity pin_protected: " + utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true")
						+ " CHANNEL_NUMBER1: " + GCMinfoActivity.CHANNEL_NUMBER1 + " boolean: " + (utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true") && GCMinfoActivity.CHANNEL_NUMBER1 != null));
				
				
				// A protected channel is not reopened at startup unless the GCMinfoActivity flag
				// requests it, and that flag is cleared once used.
				if((utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true") && !GCMinfoActivity.openScheduledPinProtected) || (playing_channel == null)) {
					playing_channel = first_channel;
				}
				else{
					if(GCMinfoActivity.openScheduledPinProtected) {
						GCMinfoActivity.openScheduledPinProtected = false;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// -1 tells onPostExecute that loading failed, so the toast is shown and no channel
				// is played.
				return -1;
			}
			return 0; 
		}

		@Override
		protected void onPostExecute(final Integer success) {
			if (!isFinishing()) {

				if (progress_dialog_init != null
						&& progress_dialog_init.isShowing()) {
					progress_dialog_init.dismiss();
				}
				if (success == -1) {
					if (!isApplicationSentToBackground(PlayerActivity.this)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.errorgettingchannels)
								+ " #1", Toast.LENGTH_LONG).show();
					}
				} else {
					// After getting to know the first channel, trigger it!
					setEventListeners();
					// The PIN dialog must be built before PlayChannel runs, because a protected
					// start channel shows it straight away; the first play always allows the
					// prompt.
					initalizeAdapters();
					setPasswordPromptDialog();
					new PlayChannel().execute(new CustomVideoViewChangeChannel(
							playing_channel, "MAIN_MENU", true));
				}
			}
		}
	}

	/**
	 * Toggles the favorite status of the currently playing channel locally and on the server.
	 */
	public class saveFavorite extends AsyncTask<String, String, String> {

		/**
		 * Stays -1 until doInBackground decides, so onPostExecute shows no toast when nothing was
		 * toggled.
		 */
		private int favorite_channel = -1;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			Thread.currentThread().setName("saveFavorite");
			// A value starting with "1" counts as favourite and is turned off; anything else is
			// turned on.
			if (surface_view.getCurrentPlayingChannel().favorite_channel.startsWith("1")) {
				favorite_channel = 0;
			} else {
				favorite_channel = 1;
			}
			DatabaseQueries.updateFavoriteChannel(
					surface_view.getCurrentPlayingChannel().channel_number, favorite_channel);
			// The in-memory channel is updated too, so the OSD reflects the new state without
			// reloading from the database.
			surface_view.getCurrentPlayingChannel().favorite_channel = "" + favorite_channel;
			String s;
			// The server update is attempted after the local change; a failure only changes the
			// return code and the local toggle stays.
			try {
				MakeWebRequests.updateFavoriteChannel(
						surface_view.getCurrentPlayingChannel().channel_number, favorite_channel);
				s = Util.RESPONSE_OK;
			} catch (NullPointerException e) {
				s = Util.RESPONSE_NULL;
			} catch (Exception e) {
				s = Util.RESPONSE_NULL;
			}
			return s;
		}

		@Override
		protected void onPostExecute(final String unused) {
			if (!isFinishing()) {
				// Apps 1 and 4 show the state through the checkbox drawn by toggleOSD, so only app
				// id 2 swaps the button image here.
				if (favorite_channel == 1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.setToFavorites),
							Toast.LENGTH_SHORT).show();
					if (Util.AppID.equals("2")) {
						favorite_btn.setBackgroundResource(R.drawable.fav_checked);
					}
				} else if (favorite_channel == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.removedFromFavorites),
							Toast.LENGTH_SHORT).show();
					if (Util.AppID.equals("2")) {
						favorite_btn.setBackgroundResource(R.drawable.fav_unchecked);
					}
				}
			}
		}
	}

    // Adapter for the channel category list
    public class CategoryAdapter extends ArrayAdapter<ChannelCategoryObject>{
        /**
         * Row colour for unselected categories in the app id 2 list.
         */
        private int selectedColor = Color.parseColor("#78696969");
        /**
         * Starts at 0, so the first row is highlighted until setSelectedIndex is called.
         */
        private int selectedIndex;
        private final Context context;
        private int listSize;

        /**
         * The constructor overwrites the activity's shared category_list, which getCount and
         * getView read, so the most recently built adapter decides the rows of every instance.
         */
        public CategoryAdapter(Context context, List<ChannelCategoryObject>list) {
            super(context, R.layout.category_item, list);
            this.context = context;
            category_list = list;
            listSize = (current_category_id == ALL_CATEGORIES) ? DatabaseQueries.getAllObjectChannels(is_adult_content).size() : DatabaseQueries.getAllObjectChannels(current_category_id,is_adult_content).size();
        }
        private class ViewHolder {
            TextView tv;
        }

        /**
         * Redraws the list so the highlight moves to the new row.
         */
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

            // Recycled rows are reused; a row is inflated only when none is passed in, with the
            // mobile layout for app id 2.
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
            // Each row is tagged with its category id.
            convertView.setTag(Integer.valueOf(category_list.get(i).id));

                // Only app id 2 colours rows; the selected one gets the darker background.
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

    // Builds the old-style gallery for the current category and records the screen metrics; all
    // work is in onPostExecute on the UI thread.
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
            channels = (current_category_id == ALL_CATEGORIES) ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id,is_adult_content);

            if(ChannelGallery != null){
                ChannelGallery = null;
                ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
                ChannelGalleryAdapter = null;
            }

            // These metrics and widthPixelScreen are read later by the swipe threshold and the
            // genre list sizing.
            metrics = new DisplayMetrics();
            PlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            widthPixelScreen = metrics.widthPixels;
            int width = metrics.widthPixels;


            // App id 2 sizes the gallery from the screen width: 130 dp high at 2000 px or wider,
            // otherwise width / 11 passed to Util.convertDPI, so 1280 px gives 116.
            if(Util.AppID.equals("2")){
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
                // Other apps take the height from an integer resource.
                ChannelGallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getInteger(R.integer.livetv_old_carosuel_layout_height)));
            }

            ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(PlayerActivity.this, channels);

            ChannelGallery.setAdapter(ChannelGalleryAdapter);

            ChannelGallery.requestFocus();
            ChannelGallery.requestFocusFromTouch();

            // Like setupCarousel, resets the last viewed name to "no channel" and installs the
            // gallery listeners.
            Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,"no channel");
            setupCarouselListeners();
        }
    }

    // Loads the current and next programme for the playing channel, fills the OSD texts and works
    // out how far the current programme has run, then starts the progress updates.
    private class RefreshOSDData extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Each calendar starts at the moment the task is created; serverTime stays at that moment
         * and serves as the current time for the progress.
         */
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
                params1.put("channelNumber", "" + surface_view.getCurrentPlayingChannel().channel_number);
                ANRequest.PostRequestBuilder OnechannelEPG = AndroidNetworking.post(Server.AppHost + "/apiv2/channels/event");
                // The request runs synchronously on its own single-thread executor and allows
                // cached replies up to 43200 seconds (12 hours) old.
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
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject<EpgObject>>() {}.getType();
                    // The reply is stored in the shared channel_epg field, so the progress step
                    // below and later tasks see the latest parsed reply.
                    channel_epg = gsonBuilder.create().fromJson(String.valueOf(makeonechannelEPG.getResult()), collectionType);
                    log.i("EPG per 1 kanal:" + makeonechannelEPG.getResult().toString());
                    // The server timestamp from the reply is kept globally for other screens.
                    Global.server_timestamp = channel_epg.timestamp;
                    if(!isFinishing()) {
                        // Entry 0 is taken as the current programme and entry 1, when present, as
                        // the next one.
                        if (channel_epg.response_object.size() > 0 && channel_epg.response_object.get(0) !=null) {
                            try {
                                current_program_start.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programstart));
                                current_program_end.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programend));
                                current_program_start.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programstart));
                                current_program_end.setTime(simpleDateFormat.parse(channel_epg.response_object.get(0).programend));
                                // Hours and minutes are zero-padded to two digits, so a programme
                                // from 9:05 to 10:30 is shown as "09:05-10:30" followed by its
                                // title.
                                current_program_start_hour = (current_program_start.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + current_program_start.get(Calendar.HOUR_OF_DAY) : "" + current_program_start.get(Calendar.HOUR_OF_DAY);
                                current_program_end_hour   = (current_program_end.get(Calendar.HOUR_OF_DAY) < 10)   ? "0" + current_program_end.get(Calendar.HOUR_OF_DAY)   : "" + current_program_end.get(Calendar.HOUR_OF_DAY);
                                log.i("current_program_start_hour",current_program_start_hour);
                                current_program_start_minutes = (current_program_start.get(Calendar.MINUTE) < 10)   ? "0" + current_program_start.get(Calendar.MINUTE) : "" + current_program_start.get(Calendar.MINUTE);
                                current_program_end_minutes   = (current_program_end.get(Calendar.MINUTE) < 10)   ? "0" + current_program_end.get(Calendar.MINUTE) : "" + current_program_end.get(Calendar.MINUTE);
                                // The text views belong to the UI thread, so every label update is
                                // posted with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        current_txt.setText(String.format("%s:%s-%s:%s %s",current_program_start_hour,current_program_start_minutes,current_program_end_hour,current_program_end_minutes,channel_epg.response_object.get(0).title));
                                    }
                                });

                                progress_bar_start = current_program_start.getTimeInMillis();
                                progress_bar_end = current_program_end.getTimeInMillis();
                                // A programme that ends before it starts gets 0 for both times, so
                                // the progress task will not treat it as unknown.
                                if((progress_bar_end-progress_bar_start) < 0){
                                    progress_bar_start = 0;
                                    progress_bar_end = 0;
                                }
                                // The next programme is read only when a second entry exists.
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
                }
                { // the programme progress is worked out after a reply and after a failed one
                    if (!makeonechannelEPG.isSuccess()) log.i("Error : "+makeonechannelEPG.getError().toString());
                    if(!isFinishing()){
                        if(channel_epg != null) {
                            // Progress is the whole minutes since the programme start over its
                            // whole length in minutes: a 60 minute programme that began 15 minutes
                            // ago gives 15 / 60 = 25 percent.
                            Date endDate = current_program_end.getTime();
                            Date startDate = current_program_start.getTime();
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
                            // A server-supplied progress other than -1 replaces the computed
                            // value; either way the progress task is restarted.
                            if(channel_epg.response_object.get(0).progress != -1){
                                progress = channel_epg.response_object.get(0).progress;
                                progress_in_progress_bar =(int) progress;
                                handler.removeCallbacks(UpdateProgressBar);
                                handler.post(UpdateProgressBar);
                            }else {
                                progress_in_progress_bar =(int) progress;
                                handler.removeCallbacks(UpdateProgressBar);
                                handler.post(UpdateProgressBar);
                            }
                        }else{
                            // Without EPG data the current-programme line shows the "programs of"
                            // text with the channel title.
                            if(surface_view != null && surface_view.getCurrentPlayingChannel() != null) {
                                final String playing_title = surface_view.getCurrentPlayingChannel().title;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        current_txt.setText(getString(R.string.programsof) + " " + playing_title);
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure clears the shared EPG, so the next run without data falls back to
                // the channel-title text.
                channel_epg = null;
                e.printStackTrace();
            }
            return 0;
        }


    }
}
