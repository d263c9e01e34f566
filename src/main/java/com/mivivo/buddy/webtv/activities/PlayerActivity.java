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

/**
 * This is the full-screen player. It also receives gesture callbacks through the
 * GestureDetector.OnGestureListener interface.
 */
public class PlayerActivity extends CustomActivity implements
		GestureDetector.OnGestureListener {

	public static boolean	is_adult_content	= true;
	private final int		ALL_CATEGORIES		= 0;
	public static Activity	this_activity;

	public static double	progress_bar_start;
	public static double	progress_bar_end;
	public static int		progress_in_progress_bar;

	/**
	 * This is written on the GetServerTime background thread and read in its onPostExecute, and
	 * AsyncTask makes the background writes visible to onPostExecute.
	 */
	public Calendar			server_time_utc		= Calendar.getInstance();
	private TextView		play_pause_;
	private TextView		current_txt;
	private TextView		next_txt;
	CatchUpRuler			catch_up_ruler;
	CatchUpRuler			catch_up_osd;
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
	private HorizontalGridView		new_channel_carousel;
	private ChannelCarouselAdapter1	channel_carousel_adapter;
	public ListView					genresList;
	public ImageView				genre;
	public TwoWayGridView			channels_gridview;
	public GridView					wide_channels_gridview;
	private LocalImageAdapter		cover_image_adapter;
	public static ProgressBar	          channel_progress_bar;
	public static ProgressBar	          channel_progress_bar2;
	private int						side_bar_category_id, side_bar_position;
	public static int				current_category_id;
	public ListView					side_bar;
	public LinearLayout				grid_view_menu_layout;
	public DisplayMetrics			metrics;
	public Handler					handler;
	public int lastPos;
	private AlertDialog.Builder 	close_player_alert;
	private TextView				close_player_message;

	private boolean 				show_new_close_player_dialog;

	public Button					last_channel_icon;
	private List<ChannelCategoryObject> category_list;

	List<TVChannelObject>			channel_list;
	String							adult_channel_access_way;
	private ImageView				adult_channel_icon;
	private TextView				adult_channel_name;
	private ServerResponseObject<EpgObject>	channel_epg;
	public  int                     lastItemPosition;
	private boolean                 show_new_channel_menu, show_new_carousel;
	int		channelNumber;
	private PrironoController		prirono_controller;
	private ImageView				logo_view;
	private ImageView				pause_image_view;
	private TVChannelObject			first_channel;
	private TVChannelObject			get_channel_object;
	public View						updateview;

	private Animation				grow;
	private Animation				shrink;
	private Animation				slide_left_right_animation;
	private Animation				slide_right_left_animation;
	private Animation				standart_fade_in_animation;
	private Animation				standart_fade_out_animation;

	/**
	 * Each call returns a new Paint with white, centred, anti-aliased text. setTextSize takes raw
	 * pixels, so the size of 20 is not scaled for screen density.
	 */
	private Paint mainMenuFontStyle(Typeface tibo_font) {
		Paint p = new Paint();
		p.setTypeface(tibo_font);
		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(20);
		p.setAntiAlias(true);
		return p;
	}


	/**
	 * This reads current_txt and the stored last channel name off the UI thread. The channel name
	 * falls back to the empty default when nothing has been stored.
	 */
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


	/**
	 * doInBackground does no work here; the task exists so that hiding the OSD happens in
	 * onPostExecute on the UI thread.
	 */
	private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			Thread.currentThread().setName("DismissOSD");
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// If the activity is finishing, the fade-out and the genre list refresh are both
			// skipped.
			if (!isFinishing()) {
				Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
				refreshGenreListLayout();
			}
		}
	}

	
	/**
	 * This works the same way as Dismiss_OSD_display but hides the catch-up OSD instead.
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

	/**
	 * Sends the live TV exit log for the given title, and catches any exception so a failed log
	 * call cannot end the background thread with an error.
	 */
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


	class GetServerTime extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			Thread.currentThread().setName("GetServerTime");
			try {
					// Both branches set server_time_utc from the device clock, and only the
					// returned result string differs.
					server_time_utc.setTime(Calendar.getInstance().getTime());
					return Util.RESPONSE_OK;
			} catch (Exception e) {
				server_time_utc.setTime(Calendar.getInstance().getTime());
				return Util.RESPONSE_ERROR;
				
			}
		}
		@Override
		protected void onPostExecute(String response) {
			// onPostExecute runs on the UI thread after the background work, and by then the
			// activity may be closing, so the views are left alone in that case.
			if (isFinishing())
				return;
			// The clock and date views are only updated when the result is RESPONSE_OK.
			if (utility.stringCompareIgnoreCase(response, Util.RESPONSE_OK)) {
				// Date.toString() uses the fixed layout "EEE MMM dd HH:mm:ss zzz yyyy", so
				// characters 11 to 15 are the "HH:mm" part, for example "14:07".
				time.setText(Calendar.getInstance().getTime().toString().substring(11,16));
				year.setText(Util.dd_MMM_yyy.format(server_time_utc.getTime()));
			}
		}
	}


	private static View last_view;
	private Runnable sendlogRunnable;
	private boolean close_player = true;
	 private EventBus bus = EventBus.getDefault();
	 private boolean adult_zone;
	 private TVChannelObject adult_channel;
	 private TVChannelObject adult_channel_to_play;
	 private String channelname;
	 private String pin = "";
	 private int last_channel_event = 0;
	 private Handler handler2 = new Handler();
	 private Runnable playCatchUpStream;
	 private Handler handler3 = new Handler();
	 private boolean osdCatchp = false;
	 private int swipe_Min_Distance = 100;
	 public boolean shortPress = false;
	 public int last_height;
	 public int last_width;
	 public GestureDetector gestureDetector;
	 private ArrayList<TVChannelObject> channels;
	 private int widthPixelScreen;
	 private int height;
	 private Point ScreenSize;

	 /**
	  * SimpleDateFormat is not thread-safe, so this instance should only be used from one thread.
	  */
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

	 private Runnable GetServerTime;
	 private Runnable RefreshOSDData_2;
	 private Runnable Dismiss_OSD_display;
	 private Runnable Dismiss_OSD_CatchUp;
	 private Runnable UpdateProgressBar;
	 private Runnable swithChannelWithNumber;
	 private Runnable ClosePlayerActivity;

	 String timeStart;

	 Date startDate;
	 Date endDate;

	 public PlayerActivity() {
		 // Each Runnable builds a new AsyncTask on every run because an AsyncTask instance can be
		 // executed only once, so these Runnables can be posted over and over.
		 GetServerTime = new Runnable() {
			 @Override
			 public void run() {
				 new GetServerTime().execute(new String[] {""});
			 }
		 };
		 RefreshOSDData_2 = new Runnable() {
			 @Override
			 public void run() {
				 // The OSD data is not refreshed while the channel gallery is on screen.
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
		 // The catch-up screen log is sent in the try, and the finally block makes sure the
		 // play-or-rearm step still runs if that execute call throws.
		 playCatchUpStream = new Runnable() {
			 @Override
			 public void run() {
				 try {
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

	 @Override 
	 public void onDestroy(){
		 EventBus.getDefault().unregister(this);
		 super.onDestroy();
		 // The progress dialogs are static, so they outlive this instance. Setting them to null
		 // after dismissing keeps them from holding on to a destroyed activity.
		 if (progress_dialog != null && progress_dialog.isShowing()) {
			 progress_dialog.dismiss();
			 progress_dialog = null;
		 }

		 if (progress_dialog2 != null && progress_dialog2.isShowing()) {
			 progress_dialog2.dismiss();
			 progress_dialog2 = null;
		 }

		 if (surface_view != null){

			 // The log Runnable is removed before playback stops, so nothing queued on handler2
			 // runs against a stopped view. Setting surface_view to null afterwards makes later
			 // null checks skip it.
			 handler2.removeCallbacks(sendlogRunnable);
			 surface_view.stopPlayback();
			 surface_view = null;
		 }

		 if (password_prompt_dialog != null
				 && password_prompt_dialog.isShowing()) {
			 password_prompt_dialog.dismiss();
			 Thread.currentThread().setName("Live");
			 password_prompt_dialog = null;
		 }

		 // The old close prompt is only dismissed here when the new close dialog is not in use.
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

	 /**
	  * Pausing dismisses every dialog. It sends the live TV exit log only when a channel is
	  * playing and that channel has a title.
	  */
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

	 /**
	  * EventBus registration is done here, and onPause, onStop and onDestroy each unregister.
	  */
	 @Override
	 public void onStart(){
		 super.onStart();
		 EventBus.getDefault().register(this);
	 }

	 /**
	  * onStop ends with finish(), so leaving the screen closes the player instead of keeping it in
	  * the back stack.
	  */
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
}
