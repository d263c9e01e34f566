package com.mivivo.buddy.webtv.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.CatchUpRuler.CatchUpRuler;
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.TwoWayGridView;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;
import java.util.ArrayList;

/**
 * 
 * This activity plays the live TV channels. It handles also the changing of the
 * channels and optionally saving a channel in favorites.
 *
 */
public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener {

	/** Arraylist to hold all the channels. */
	private ArrayList<TVChannelObject> channels;

	/** Main surface view to play the videos. */
	public CustomVideoView surface_view;
	
	
	public LinearLayout grid_view_menu_layout;
	
	/** Handler for the progress bar updater. */
	public Handler handler;
	/** This is the sliding menu's progress bar. */
	public static ProgressBar channel_progress_bar;
	public static double progress_bar_start;
	public static double progress_bar_end;
	public static int progress_in_progress_bar;
	public static int current_category_id;
	public static boolean is_adult_content = true;

	
	public static ProgressDialog progress_dialog_init;
	/** Animation for the OSD layout components being faded out. */
	private Animation standart_fade_out_animation;

	/** Linear Layout that keeps the channel switcher layout. */
	private LinearLayout switcher_layout;
	/** Textview where the digits entered on the rc remote are displayed. */
	private TextView switcher;
	/** Text view that displays the channel number of the current playing channel. */
	private TextView channel_number;
	/** Button that toggles the favorite channel status. */
	private ImageButton favorite_btn;

	CatchUpRuler catch_up_osd;

	/** Runnable that dismisses the OSD layout. */
	private Runnable Dismiss_OSD_display;
	private Runnable Dismiss_OSD_CatchUp;
	/** Runnable that is called to update the progress of the program currently playing. */
	private Runnable UpdateProgressBar;
	public LinearLayout osd;
	public TwoWayGridView channels_gridview;
	

	private TVChannelObject first_channel;
	private String pin;

	/**
	 * Holds the arguments for PlayChannel: the channel, how it was reached, and whether to show
	 * the PIN prompt.
	 */
	public class CustomVideoViewChangeChannel {
		protected TVChannelObject channel;
		protected String access_way;
		protected Boolean show_prompt_dialog;

		public CustomVideoViewChangeChannel(TVChannelObject channel,
				String access_way, Boolean show_prompt_dialog) {
			this.channel = channel;
			this.access_way = access_way;
			this.show_prompt_dialog = show_prompt_dialog;
		}
	}


	/**
	 * Switches to the next or previous channel in the current category after a swipe.
	 */
	private class SwitchChannelWithSwipe extends
	AsyncTask<Integer, Integer, Integer> {

		private int dir;

		/**
		 * Constructor of the class
		 * @param direction_to_switch direction of the channel switch (1 for next, 0 for previous).
		 */
		private SwitchChannelWithSwipe(int direction_to_switch) {
			this.dir = direction_to_switch;
		}


		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {


			// The background step only names the thread; lookup and playback happen in
			// onPostExecute on the UI thread.
			Thread.currentThread().setName("ChannelChangeTask1");
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer success) {
			if (!isFinishing()) {

				if (channels_gridview.getVisibility() == View.VISIBLE) {
					channels_gridview.setVisibility(View.GONE);
				}

				// Swipes are ignored while the grid menu is open or nothing is playing; the
				// switcher text is cleared either way.
				if (surface_view.getCurrentPlayingChannel() != null
						&& grid_view_menu_layout.getVisibility() != View.VISIBLE) {
					// 1 moves to the next channel, 0 to the previous one; any other value changes
					// nothing.
					if (this.dir == 1) {
						TVChannelObject next_channel = DatabaseQueries
								.getNextChannel(surface_view
										.getCurrentPlayingChannel().channel_number,
										current_category_id, true, is_adult_content);
						
						// At either end of the list the current channel is replayed rather than
						// wrapping around.
						if(next_channel == null) { // No more channels in next channel. Stay in current channel
							next_channel = surface_view
									.getCurrentPlayingChannel();
						}
						// No PIN prompt when the entered password matches the pin, or when the
						// channel is not pin protected.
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

						// The log call reads LAST_CHANNEL_VIEWED_NAME before the setValue below
						// overwrites it, so it records the channel being left; swapping these two
						// steps would log the new title twice.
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
				// Empty or non-numeric input makes parseInt throw, which shows the same toast as
				// an unknown channel number.
				try {
					channel = DatabaseQueries.getChannelByNumber(Integer
							.parseInt(switcher.getText().toString().trim()));

				} catch (Exception ex) {
					Toast.makeText(PlayerActivity.this,
							getString(R.string.notvalidchannel),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (channel == null) {
					Toast.makeText(PlayerActivity.this,
							getString(R.string.notvalidchannel),
							Toast.LENGTH_LONG).show();
					return;
				}
				TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
				if (channel != null && current_channel != null) {
					// Entering the number of the channel already playing does not restart it, but
					// the position and the log below are still written.
					if (channel.id != current_channel.id) {
						// Unlike swipes, number entry never checks the channel's pin_protected
						// flag; the prompt flag is false only when the entered password matches
						// the pin.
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

				// Stores the index of the channel whose title matches; if titles repeat, the last
				// match wins, and none is stored if none match.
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

		boolean fail;


		@Override
		protected Integer doInBackground(Integer... params) {


			Thread.currentThread().setName("moveProgress");
			fail = false;
			// -1 marks unknown program bounds; on failure nothing is rescheduled, so the periodic
			// updates stop until UpdateProgressBar is posted again.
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
						// Clamps the value to the bar's 0..100 range, e.g. 130 becomes 100 and -5
						// becomes 0.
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

					// Removing pending callbacks first keeps at most one update queued; the next
					// one runs after 30000 ms (30 s).
					handler.removeCallbacks(UpdateProgressBar);
					handler.postDelayed(UpdateProgressBar, 30000);
				}
			}

		}
	}

	/**
	 * Task that dismisses the catch-up OSD layout with a fading animation.
	 */
	private class Dismiss_OSD_CatchUp extends
	AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			Thread.currentThread().setName("DismissOSDCatchUp");
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer success) {
			if (!isFinishing()) {
				Util.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
				refreshGenreListLayout();
			}
		}
	}

	/**
	 * Task that dismisses the OSD layout with a fading animation.
	 */
	private class Dismiss_OSD_display extends
	AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			
			Thread.currentThread().setName("DismissOSD");
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer success) {
			if (!isFinishing()) {

				Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
				refreshGenreListLayout();
				
			}
		}
	}

	/**
	 * Loads the channel list and picks the start channel in the background, then wires up the UI
	 * and starts playback.
	 */
	private class initializeActivity extends AsyncTask<Integer, Integer, Integer>{
		TVChannelObject playing_channel;
		int channel_to_play;
		ArrayList channelNumbers; 

		@Override
		protected void onPreExecute() {

			// Not cancelable, so the user waits until initialization finishes; the dialog is
			// dismissed in onPostExecute.
			progress_dialog_init = new ProgressDialog(PlayerActivity.this);
			progress_dialog_init.setMessage(getString(R.string.downloading));
			progress_dialog_init.setCancelable(false);
			progress_dialog_init.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {


			Thread.currentThread().setName("InitializeActivityTask");
			
			findAllViews();
			initializeStateVariables();
			loadAnimations();
			// Category 0 loads every channel; any other id loads only that category's channels.
			channels = current_category_id == 0 ?
					DatabaseQueries.getAllObjectChannels(is_adult_content) :
						DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
			// Holds the channel numbers in the same order as channels.
			channelNumbers = new ArrayList<Integer>();
			for(int i=0;i<channels.size();i++)
				channelNumbers.add(channels.get(i).channel_number);
			try {
				first_channel = DatabaseQueries
						.getFirstChannel(is_adult_content,0);

				log.i("PlayerActivity initializeActivity " + first_channel);
				log.i("PlayerActivity initializeActivity " + first_channel.channel_number);
				if (Global.shared_preference
						.isSet(BraradexCacheKey.LAST_CHANNEL_VIEWED)) {
					// The last viewed channel is stored as a string; the first channel's number is
					// the fallback.
					channel_to_play = Integer.parseInt(Global.shared_preference.getString(
							BraradexCacheKey.LAST_CHANNEL_VIEWED,"" + first_channel.channel_number));
				} else {
					channel_to_play = first_channel.channel_number;
				}
				// Falls back to the first channel when the stored number no longer matches a
				// channel.
				if(DatabaseQueries
						.getChannelByNumber(channel_to_play) != null)
					playing_channel = DatabaseQueries
							.getChannelByNumber(channel_to_play);
				else
					playing_channel = first_channel;
				log.i("PlayerActivity initializeActivity pin_protected: " + utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true")
						+ " CHANNEL_NUMBER1: " + GCMinfoActivity.CHANNEL_NUMBER1 + " boolean: " + (utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true") && GCMinfoActivity.CHANNEL_NUMBER1 != null));
				
				
				// A pin-protected start channel is replaced by the first channel unless
				// GCMinfoActivity allowed a scheduled open; that permission is cleared below, so
				// it applies to one start only.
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
				// -1 tells onPostExecute to show the error toast instead of starting playback.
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
					// The error toast is suppressed while the app is in the background.
					if (!isApplicationSentToBackground(PlayerActivity.this)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.errorgettingchannels)
								+ " #1", Toast.LENGTH_LONG).show();
					}
				} else {
					// After getting to know the first channel, trigger it!
					setEventListeners();
					initalizeAdapters();
					setPasswordPromptDialog();
					// The start channel is always played with the prompt flag set to true.
					new PlayChannel().execute(new CustomVideoViewChangeChannel(
							playing_channel, "MAIN_MENU", true));
				}
			}
		}
	}

	/**
	 * Sends one channel-change analytics event; the result is not used.
	 */
	public class SendLog extends AsyncTask<Integer, Integer, Integer> {

		String method, prev_channel, current_channel;
		long channel_playtime;

		SendLog(String prevChannel, String aMethod, long aPlaytime,
				String currChannel) {
			this.method = aMethod;
			this.channel_playtime = aPlaytime;
			this.current_channel = currChannel;
			this.prev_channel = prevChannel;
		}


		@Override
		protected Integer doInBackground(Integer... params) {

			Thread.currentThread().setName("SleepTask");
			SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel,
					method, channel_playtime, current_channel, "player default");

			return 0;
		}

		@Override
		protected void onPostExecute(final Integer success) {
		}
	}

	/**
	 * Toggles the favorite status of the currently playing channel locally and on the server.
	 */
	public class saveFavorite extends AsyncTask<String, String, String> {

		/**
		 * Stays -1 if doInBackground never sets it, and then onPostExecute shows no toast.
		 */
		private int favorite_channel = -1;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			Thread.currentThread().setName("saveFavorite");
			// Toggles the flag: a leading '1' becomes 0, any other first character becomes 1.
			if (surface_view.getCurrentPlayingChannel().favorite_channel.toCharArray()[0] == '1') {
				favorite_channel = 0;
			} else {
				favorite_channel = 1;
			}
			// The local database and the in-memory channel are updated before the server call, and
			// a failed server call does not undo them; onPostExecute ignores the returned status.
			DatabaseQueries.updateFavoriteChannel(
					surface_view.getCurrentPlayingChannel().channel_number, favorite_channel);
			surface_view.getCurrentPlayingChannel().favorite_channel = "" + favorite_channel;
			String s;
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
				if (favorite_channel == 1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.setToFavorites),
							Toast.LENGTH_SHORT).show();
					// The favorite button image is swapped only when AppID is "2".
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

	private class StopLivetvLog extends AsyncTask<String, String, String> {

		private String title;

		public StopLivetvLog(String aTitle) {
			this.title = aTitle;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			Thread.currentThread().setName("Stop Live tv");
			// Exceptions from the exit log are caught, so a failed log never affects the caller.
			try {
				SendAnalyticsLogs.logExit("live tv", title,
						"player default");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
