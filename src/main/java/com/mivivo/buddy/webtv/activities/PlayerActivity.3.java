package com.mivivo.buddy.webtv.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.leanback.widget.HorizontalGridView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.CatchUpRuler.CatchUpRuler;
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.JosefinSansText.JosefinSansTextRegular;
import com.mivivo.buddy.webtv.LiveTvChannelMenu.LiveTvChannelMenuActivity;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.LiveTvGalleryImageAdapter;
import com.mivivo.buddy.webtv.adapters.LocalImageAdapter;
import com.mivivo.buddy.webtv.adapters.TwoWayChannelAdapter;
import com.mivivo.buddy.webtv.adapters.TwoWayGridView;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;
import java.util.Calendar;
import java.util.List;

/**
 * Live TV playback screen with the video surface, on-screen display, channel carousels and channel
 * menus.
 */
public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener{


	public static int current_category_id; 
	/**
	 * This is static, so it is shared by all instances and outlives any one activity.
	 */
	private static View last_view;
	public Button last_channel_icon ;
	private Animation standart_fade_in_animation;
	public int lastPos;
	public int last_width;
	public int last_height;

	private LocalImageAdapter cover_image_adapter;


	public static boolean is_adult_content = true;
	List<TVChannelObject> channel_list;

	private boolean adult_zone;
	private boolean show_new_carousel;
	private boolean show_new_channel_menu;

	public DisplayMetrics metrics;


	private HorizontalGridView new_channel_carousel;
	CatchUpRuler catch_up_osd;


	/**
	 * Title of the channel shown in the on-screen display
	 * */
	private String channelname;

	private Gallery ChannelGallery;
	public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
	private ImageView channel_icon_;
	private TextView channel_name;
	private TextView channel_number;
	public TwoWayGridView channels_gridview;
	private ImageButton favorite_btn;
	private CheckBox favorite_checkbox;
	public ListView genresList;
	public LinearLayout grid_view_menu_layout;
	public Handler handler;
	public LinearLayout osd;
	public LinearLayout osd_buttons;
	ViewGroup parent;
	private TextView play_pause_;
	private ImageButton play_pause_btn;
	public ListView side_bar;
	private int side_bar_category_id;
	private int side_bar_position;
	public CustomVideoView surface_view;
	public GridView wide_channels_gridview;
	private Runnable GetServerTime;
	private Runnable RefreshOSDData_2;
	private Runnable Dismiss_OSD_display;


	/**
	 * Sends a "live tv" screen view off the UI thread, with the last viewed channel name read from
	 * shared preferences.
	 */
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

	/**
	 * The background step does nothing. The OSD is faded out and the genre list refreshed on the
	 * UI thread in onPostExecute, which is skipped once the activity is finishing.
	 */
	private class Dismiss_OSD_display extends AsyncTask<Integer,Integer,Integer>{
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
	 * Both branches take the device clock. Only RESPONSE_OK updates the time and date labels.
	 */
	class GetServerTime extends AsyncTask<String,String,String>{
		@Override
		protected String doInBackground(String... arg0) {
			Thread.currentThread().setName("GetServerTime");
			String s;
			// the time is taken from the device clock
			try {
				server_time_utc.setTime(Calendar.getInstance().getTime());
				s = Util.RESPONSE_OK;
			} catch (Exception e) {
				server_time_utc.setTime(Calendar.getInstance().getTime());
				s = Util.RESPONSE_ERROR;
			}
			return s;
		}

		@Override
		protected void onPostExecute(String response) {
			if (!isFinishing() && utility.stringCompareIgnoreCase(response, Util.RESPONSE_OK)) {
				// HH:mm part of the Date string
				time.setText(Calendar.getInstance().getTime().toString().substring(11, 16));
				year.setText(Util.dd_MMM_yyy.format(server_time_utc.getTime()));
			}
		}
	}

	/**
	 * Holds the arguments for one PlayChannel run. access_way is a free text label such as
	 * "Carousel click".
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

		if(Util.AppID.equals("1") || Util.AppID.equals("4")){

			// last_view and last_channel_icon are null until the first selection. The catch lets
			// that first call skip the restore and still enlarge the new item.
			try {
				//Restore normal size of the previous view
				last_view.setLayoutParams(new Gallery.LayoutParams(200, getResources().getInteger(R.integer.livetv_old_carosuel_row_height)));
				last_channel_icon.setLayoutParams(new LinearLayout.LayoutParams(icon_width, icon_height));
			} catch (Exception e) {
				e.printStackTrace();
			}

			//Apply zoom in layout
			v.setLayoutParams(new Gallery.LayoutParams(280, getResources().getInteger(R.integer.livetv_old_carosuel_row_height_focused)));
			// The focused icon grows by 20 percent, so 100 x 60 becomes 120 x 72. icon_width and
			// icon_height were read before this change and are stored as last_width and
			// last_height.
			channel_icon.setLayoutParams(new LinearLayout.LayoutParams((int)(1.2*icon_width),(int)(1.2*icon_height)));
		}
		if(Util.AppID.equals("2")){

			log.i("setupCarouselAnimation widthPixels: "+ screen_width);
			// Reselecting the position already recorded in lastPos leaves sizes as they are, so
			// the same item is not enlarged twice.
			if(lastPos != position)
			{
				try {
					//Restore size of the previous view
					last_view.setLayoutParams(new Gallery.LayoutParams(LayoutWidth, LayoutHeight));
				} catch (Exception e) {
					e.printStackTrace();
				}

				
					// The growth step depends on screen width in pixels: 2000 and up adds 100,
					// 1400 to 1999 adds 55, and anything narrower adds 35. For example, a 300 x
					// 200 item on a 1920 pixel screen becomes 355 x 255.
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
		// These are recorded so the next selection can shrink this view and icon back.
		last_view 		  =		v;
		lastPos				  =     position; 
		last_channel_icon =		channel_icon;
		last_width 		  =		icon_width; 
		last_height       =		icon_height;

		ChannelGallery.requestFocus();
		ChannelGallery.requestFocusFromTouch();
	}


	public void setupCarouselListeners() {

		if (!show_new_carousel) {
			this.ChannelGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					log.i("@@ carousel listener");

					if(ChannelGallery.getVisibility()==View.VISIBLE){
						ChannelGallery.setVisibility(View.GONE);
					}
					if(grid_view_menu_layout!=null && ChannelGallery !=null && osd!=null
							&& !(grid_view_menu_layout.getVisibility() == View.VISIBLE || ChannelGallery.getVisibility() ==View.VISIBLE)){
					}


					TVChannelObject channel_clicked = ((LiveTvGalleryImageAdapter) ChannelGallery.getAdapter()).getItem(position);
					TVChannelObject channel_current = surface_view.getCurrentPlayingChannel();
					// Clicking the channel already playing, compared by id, only hides the
					// gallery.
					if (channel_clicked != null && channel_current != null && channel_clicked.id != channel_current.id) {

						// The channel plays without the prompt dialog only when pin matches the
						// entered password ignoring case and that password is not empty. Otherwise
						// it plays with the prompt.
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


			// Returning true consumes every key event sent to the gallery, so its own key handling
			// never runs.
			this.ChannelGallery.setOnKeyListener(new View.OnKeyListener(){
				@Override
				public boolean onKey (View v, int keyCode, KeyEvent event) {
					log.i("@@ carousel listener 1");
					return true;
				}
			});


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



	private void refreshMainMenuChannels(int current_category_id) {
		// Creating a two way grid view channel adapter to show channel listing
		channel_list = current_category_id == 0 ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);

		TwoWayChannelAdapter wide_channel_adapter = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, channel_list,channels_gridview);
		if (wide_channel_adapter != null){
			wide_channels_gridview.setAdapter(wide_channel_adapter);
			wide_channels_gridview.setSelection(0);
		}
	}

	private void refreshTwoWayGridView(int current_category_id) {
		// Creating a two way grid view channel adapter to show channel listing
		cover_image_adapter= new LocalImageAdapter(this);



		Typeface tibo_font = Typeface.createFromAsset(getAssets(), "MyriadPro-Light.ttf");
		getResources();
		// The parameter shadows the static field, so this assignment is what keeps the category
		// for later calls such as toggleMainMenu.
		this.current_category_id = current_category_id;
		mainMenuFontStyle(tibo_font);
		channel_list = current_category_id == 0 ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);

		TwoWayChannelAdapter two_way_channel_adapter = new TwoWayChannelAdapter(this, R.layout.channel_item, channel_list,channels_gridview);
		if (two_way_channel_adapter != null){
			channels_gridview.setAdapter(two_way_channel_adapter);
		}
	}


	private void toggleTwoWayChannelListMenu(){
		if (!show_new_carousel) {
			// Selecting the playing channel first makes the carousel open on it.
			ChannelGallery.setSelection(ChannelGalleryAdapter.getPlayingChannelPosition());
			Util.setViewVisibleWithAnimation(ChannelGallery, standart_fade_in_animation);
			// Each setOn...Listener call replaces the earlier listener, so calling this on every
			// toggle does not stack handlers.
			setupCarouselListeners();
			ChannelGallery.requestFocus();
		}else{
			new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getPlayingChannelPosition());
			Util.setViewVisibleWithAnimation(new_channel_carousel, standart_fade_in_animation);
			// The catch-up ruler is hidden while the new carousel is shown.
			catch_up_osd.setVisibility(View.GONE);

			setupCarouselListeners();
			new_channel_carousel.requestFocus();
			new_channel_carousel.requestFocusFromTouch();
		}
	}



	private void toggleMainMenu(){
		if (!show_new_channel_menu) {
			if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
				grid_view_menu_layout.setVisibility(View.GONE);
			} else {
				grid_view_menu_layout.setVisibility(View.VISIBLE);
				side_bar.requestFocus();
				// The later focus request wins, so the channel grid ends up focused while the side
				// bar only gets its selection.
				wide_channels_gridview.requestFocus();
				side_bar.setSelection(side_bar_position);

				refreshMainMenuChannels(current_category_id);
				setEventListeners();
			}
		} else {
			Intent i = new Intent(this, LiveTvChannelMenuActivity.class);
			// FLAG_ACTIVITY_NO_HISTORY keeps the menu activity off the back stack once the user
			// leaves it.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(i);	
		}

	}

	private String pin;

	private void toggleOSD(boolean with_osd_buttons){
		// Nothing happens while either carousel is visible or no channel is playing.
		if(surface_view != null && surface_view.getCurrentPlayingChannel()!=null 
				&& ChannelGallery.getVisibility()!=View.VISIBLE && new_channel_carousel.getVisibility()!=View.VISIBLE){

			// A pin protected channel outside the adult zone is replaced by the channel stored
			// under PLAYING_CHANNEL before anything is shown. The number defaults to 100 when
			// nothing is stored.
			if (utility.stringCompareIgnoreCase(surface_view.getCurrentPlayingChannel().pin_protected, "true") && !adult_zone) {
				log.i("@@ninja turtles");
				TVChannelObject channel = DatabaseQueries.getChannelByNumber(Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 100));
				surface_view.setCurrentPlayingChannel(channel);
			}

			channel_name.setText(channelname = surface_view.getCurrentPlayingChannel().title);
			channel_number.setText(""+surface_view.getCurrentPlayingChannel().channel_number);

			// Live channels get a disabled catch-up button. AppID 2 leaves play_pause_ untouched.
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
			// Removing before posting keeps at most one queued run of each task when the OSD is
			// toggled repeatedly.
			handler.removeCallbacks(GetServerTime);
			handler.post(GetServerTime);

			handler.removeCallbacks(RefreshOSDData_2);
			handler.post(RefreshOSDData_2);

			//Channel Icon Action
			Drawable d;
			try {
				// The icon is read from an app private file named after icon_url. A missing file
				// or an undecodable image falls back to the placeholder.
				d = Drawable.createFromStream(openFileInput(TVChannelObject.getFilename(surface_view.getCurrentPlayingChannel().icon_url)), "Image");
				if(d==null){
					channel_icon_.setBackgroundResource(R.drawable.placeholder);
				}else{
					channel_icon_.setBackground(d);
				}
			} catch (Exception e) {
				channel_icon_.setBackgroundResource(R.drawable.placeholder);
				e.printStackTrace();
			}

			if (with_osd_buttons) {
				osd_buttons.setVisibility(View.VISIBLE);

				// The value "1" marks a favorite. Apps 1 and 4 show it on the checkbox, the others
				// on the button image.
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


				// Focus is cleared first and then taken with requestFocusFromTouch, so the
				// play/pause button gets it even in touch mode.
				View current = getCurrentFocus();
				if (current != null) current.clearFocus();
				play_pause_btn.requestFocusFromTouch();
			}
			else {
				log.i("@@ lilly 6");
				osd_buttons.setVisibility(View.GONE);
			}

			// This checks again, on the channel now set, which may have been replaced above. For
			// such a channel the OSD is hidden and the dismiss task is posted with no delay.
			if (utility.stringCompareIgnoreCase(surface_view.getCurrentPlayingChannel().pin_protected, "true") && !adult_zone) {
				log.i("@@ lilly 2");
				osd.setVisibility(View.GONE);
				handler.removeCallbacks(Dismiss_OSD_display);
				handler.postDelayed(Dismiss_OSD_display, 0);
			}
			else {
				if (osd.getVisibility() != View.VISIBLE) {
					log.i("@@ lilly 30");
					Util.setViewVisibleWithAnimation(osd, standart_fade_in_animation);
					refreshGenreListLayout();
					
					if (catch_up_osd.getVisibility() == View.VISIBLE) {
						catch_up_osd.setVisibility(View.GONE);
					}


					// Removing before posting keeps only one pending dismiss, so the OSD hides
					// 5000 ms after the latest toggle rather than the first.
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


	
	
}
