package com.mivivo.buddy.webtv.activities;

import android.os.AsyncTask;
import android.os.Handler;
import androidx.leanback.widget.HorizontalGridView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Gallery;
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
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener{
	private LinearLayout switcher_layout;
	private TextView switcher;	
	
	private Animation standart_fade_in_animation;
	private Animation standart_fade_out_animation;
	private Animation slide_right_left_animation;

	public LinearLayout grid_view_menu_layout;
    
	public ImageView genre;
	
	public ListView genresList;
   
	private int side_bar_position = 0;
	
	
	private Button epg_btn;
	
	private Button info_btn;

	public LinearLayout osd_buttons;
	
	private HorizontalGridView new_channel_carousel;
	
	CatchUpRuler catch_up_osd;
	
	private TextView channel_number;

	public Handler handler;
	
	/**
	 * Static, so every instance shares it. It is passed to getNextChannel for each channel step.
	 */
	public static boolean is_adult_content = true;
	
	private String pin;
	
	Date startDate;
	Date endDate;
	
	private Handler handler3;
	
	private boolean osdCatchp;
	
	private Gallery ChannelGallery;

	public CustomVideoView surface_view;

	private Runnable Dismiss_OSD_display;

	private Runnable Dismiss_OSD_CatchUp;
		
	/**
	 * Static category that limits channel up and down stepping through getNextChannel.
	 */
	public static int current_category_id;
	/**
	 * The background step only names its thread. onPostExecute then hides the catch-up OSD on the
	 * UI thread, unless the activity is finishing.
	 */
	private class Dismiss_OSD_CatchUp extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {
			Thread.currentThread().setName("DismissOSDCatchUp");
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (!isFinishing()){
				Util.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
				refreshGenreListLayout();
			}
		}
	}
	
	
	/**
	 * Same hop to the UI thread as the catch-up task, but for the main OSD.
	 */
	private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {
			Thread.currentThread().setName("DismissOSD");
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (!isFinishing()){
				Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
				refreshGenreListLayout();
			}
		}
	}

	public LinearLayout osd;
	
	/**
	 * Holds the arguments for PlayChannel. access_way records the key that caused the change, and
	 * show_prompt_dialog is true when the pin check did not pass.
	 */
	public class CustomVideoViewChangeChannel{
		protected TVChannelObject channel;
		protected Boolean show_prompt_dialog;
		protected String access_way;
		
		public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way,Boolean show_prompt_dialog){
			this.channel = channel;
			this.access_way = access_way;
			this.show_prompt_dialog = show_prompt_dialog;
		}
	}
	
	/**
	 * Sends the channel-change analytics event off the UI thread, carrying the previous channel,
	 * the method, the playtime and the new channel.
	 */
	public class SendLog extends AsyncTask<Integer, Integer, Integer>{
		
		String prev_channel,current_channel,method;
		long channel_playtime;
		
		SendLog(String prevchannel,String Method,long aLong,String currentchannel){
			method = Method;
			channel_playtime=aLong;
			current_channel = currentchannel;
			prev_channel = prevchannel;
			
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			Thread.currentThread().setName("SleepTask");
			SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel, method, channel_playtime, current_channel, "player default");
			
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(final int key_code, KeyEvent event) {
		boolean handled = false;
		// restart the auto-hide timer of the catch-up OSD on every key press
		handler3.removeCallbacks(Dismiss_OSD_CatchUp);
		handler3.postDelayed(Dismiss_OSD_CatchUp,12000);
		// Back closes one layer per press in this priority: main menu, gallery, carousel, catch-up
		// OSD, OSD, genre list. Only when nothing is open does it log the exit and finish. If any
		// core view is missing, it exits at once.
		if (key_code == KeyEvent.KEYCODE_BACK) {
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
				// Returns directly, so unlike the other layers the genre list layout is not
				// refreshed here.
				return true;
			}

			else if (osd.getVisibility() == View.VISIBLE) {
				Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
				
				refreshGenreListLayout();
			} else if (genresList != null
					&& genresList.getVisibility() == View.VISIBLE) {
				genresList.setVisibility(View.GONE);
				// The genre list is collapsed, its icon is dimmed to 0.25 alpha, and the list
				// selection is restored to side_bar_position.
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
				// The list is hidden only when the slide finishes, so it stays visible while the
				// animation runs.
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
			endDate = new Date();
			endDate.getTime();
			if (startDate!=null){
			
				long diff = endDate.getTime() - startDate.getTime();
				long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
				
				// The scroll is three times the whole minutes since startDate. For example, 20
				// minutes and 50 seconds gives 20 minutes and a scroll of 60. With no startDate,
				// the ruler scale is left unchanged.
				RuleView.setScaleScroll(3*minutes);
			}
			ScrollByTouch.scrollByTouch = false;
			catch_up_osd.requestFocus();
			handled = true;
		} else if (catch_up_osd.getVisibility() == View.VISIBLE && (key_code == KeyEvent.KEYCODE_DPAD_LEFT
				|| key_code == KeyEvent.KEYCODE_DPAD_RIGHT
				|| key_code == KeyEvent.KEYCODE_DPAD_DOWN
				|| key_code == KeyEvent.KEYCODE_DPAD_UP)) {
			handled = super.onKeyDown(key_code, event);
		} else if (key_code == KeyEvent.KEYCODE_DPAD_LEFT) {
			  
			// With the gallery shown, the gallery gets focus and the condition below cannot open
			// the channel list. With the carousel shown, default handling's result is returned at
			// once.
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
				// The two-way channel list opens only when the menu, gallery and catch-up OSD are
				// all hidden, and the OSD buttons are not both visible.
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
			// Number and channel keys are handled only when all these views exist. Otherwise the
			// key goes straight to default handling.
			if (ChannelGallery != null && osd != null
					&& switcher_layout != null && grid_view_menu_layout != null
					&& surface_view != null) {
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
					// Only the first visible layer among gallery, OSD and main menu is hidden
					// before the switcher appears.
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
					// The switcher keeps at most four digits. A fifth key press starts a new
					// number, so "1234" followed by 5 becomes "5".
					if (switcher.getText().toString().length() >= 4) {
						// Number keys map to digits by subtracting 7, because KEYCODE_0 through
						// KEYCODE_9 are the consecutive codes 7 through 16. For example, KEYCODE_5
						// (12) gives "5".
						switcher.setText(String.valueOf(key_code - 7));
					} else {
						switcher.setText(switcher.getText().toString()
								+ String.valueOf(key_code - 7));
					}
					// Runs after every digit, so it sees the partial number typed so far, such as
					// "1" and then "12".
					switchChannelWithNumberControl();
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					if (grid_view_menu_layout.getVisibility() != View.VISIBLE
							&& surface_view.getCurrentPlayingChannel() != null) {
						
						TVChannelObject channel_to_launch = DatabaseQueries
								.getNextChannel(surface_view
										.getCurrentPlayingChannel().channel_number,
										current_category_id, true,is_adult_content);
						// At the end of the list, or with no match, the current channel is
						// relaunched instead of a null one.
						if (channel_to_launch == null)
							channel_to_launch = surface_view
									.getCurrentPlayingChannel();

						// The channel plays with the prompt flag false when the stored pin matches
						// the entered password or the channel is not pin protected. Otherwise it
						// plays with the flag true and the gallery is hidden.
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
						
						// The previous channel name is read from preferences before line 418
						// overwrites it with the new title. Swapping the two steps would log the
						// new channel as its own predecessor.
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
				// Page up repeats the DPAD_UP channel step and reports "KEYCODE_DPAD_UP" as the
				// access way. Unlike page down, it hides the gallery without animation.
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

				// F11 and F12 break instead of returning, so the key still reaches default
				// handling afterwards.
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
	
	/**
	 * Sends the live TV exit event in the background. Callers start it and then finish at once,
	 * without waiting for it.
	 */
	private class StopLivetvLog extends AsyncTask<String, String, String>{
		
		private String title;
		public StopLivetvLog(String channel_title){
			this.title = channel_title;
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			Thread.currentThread().setName("Stop Live tv");
			
			try{
				SendAnalyticsLogs.logExit("live tv", title, "player default");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}

}
