package com.mivivo.buddy.webtv.activities;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import androidx.leanback.widget.HorizontalGridView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.CatchUpRuler.CatchUpRuler;
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.LiveTvChannelMenu.LiveTvChannelMenuActivity;
import com.mivivo.buddy.webtv.LiveTvChannelMenu.LiveTvChannelMenuFragment;
import com.mivivo.buddy.webtv.PrironoController;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.LiveTvGalleryImageAdapter;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.exoplayer_activities.ChannelCarouselAdapter1;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({ "DefaultLocale","NewApi" })
public class PlayerActivity extends CustomActivity  implements GestureDetector.OnGestureListener{
	private Point ScreenSize;
	private ArrayList<TVChannelObject> channels;
	private Gallery ChannelGallery;
	public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
	public CustomVideoView surface_view;
	private boolean adult_zone;
	public Handler handler;
	public GestureDetector gestureDetector;
	private String pin;
	public ListView genresList;
	public LinearLayout osd;
	public LinearLayout grid_view_menu_layout;
	CatchUpRuler catch_up_osd;
	private Animation slide_left_right_animation;
	private Animation slide_right_left_animation;
	public ImageView genre;
	private Handler handler2;
	private Runnable sendlogRunnable;
	private int height;
	private TVChannelObject adult_channel_to_play;
	private int side_bar_category_id;
	private int side_bar_position;
	String adult_channel_access_way;
	private boolean show_new_carousel;
	private HorizontalGridView new_channel_carousel;
	private boolean show_new_close_player_dialog;
	private boolean show_new_channel_menu;
	private ChannelCarouselAdapter1 channel_carousel_adapter;

	
	public static boolean is_adult_content = true; 
	public static int current_category_id=0;

	private EventBus bus;

	
	@Override
	public void onResume() {
		log.i("--pumpkin onResume playerActivity");
		// Which branch runs depends on the activity recorded as last running in shared
		// preferences, matched by simple class name and ignoring case.
		if(utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), PasswordActivity.class.getSimpleName())){
			// Besides the typed PIN, password_entered can hold the commands "exit", "previous" and
			// "next", so those words are tested before treating the value as a PIN.
			if(!utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")){
				// A matching, non-empty PIN plays the held protected channel without a prompt and
				// sets adult_zone, which lets later switches between two protected channels skip
				// the prompt.
				if((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered)&& !PasswordActivity.password_entered.equals(""))){
					new 
					PlayChannel().execute(new CustomVideoViewChangeChannel(adult_channel_to_play, adult_channel_access_way, false));				
					adult_zone=true;
					toggleOSD(false);
					Toast.makeText(this, getString(R.string.passwordcorrect), Toast.LENGTH_SHORT).show();	
				
				}else if(utility.stringCompareIgnoreCase(PasswordActivity.password_entered,"previous")){
					// Passing false asks for the previous channel in the current category. If
					// there is none, the current channel is replayed.
					TVChannelObject prev_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, false, is_adult_content);
					if(prev_channel == null){
						prev_channel = surface_view.getCurrentPlayingChannel();
					}
					// The last argument to CustomVideoViewChangeChannel says whether to prompt for
					// the PIN. No prompt is shown when the PIN already matches or the target
					// channel is not protected.
					if((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered)&& PasswordActivity.password_entered != "") || (!utility.stringCompareIgnoreCase(prev_channel.pin_protected,"true"))){
						new 
						PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN",false));
					}else{
						new 
						PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN",true));
					}
					
					// The log's "previous" name comes from preferences and is only then
					// overwritten with the new title. Swapping these two steps would log the new
					// channel as both previous and current.
					new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),prev_channel.title).execute(0);
					
			        Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME,prev_channel.title);
				}else if(utility.stringCompareIgnoreCase(PasswordActivity.password_entered,"next")){
					// "next" is ignored while the grid menu is showing.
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
					// Any other entry counts as a wrong PIN, and the password dialog is opened
					// again.
					Toast.makeText(this, getString(R.string.passwordwrong), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(this, PasswordActivity.class);
					intent.putExtra(Util.PASSWORD_DIALOG_TITLE, (String)getString(R.string.password));
					startActivity(intent);
				}
			}else{
				if(utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")){
					log.i("Exit", "password");
					// With no previous channel to return to, leaving the password dialog closes
					// the player.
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
					// The channel only changes when the ids differ. Reopening the EPG on the
					// channel already playing leaves playback alone.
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
				// The saved position is found by title match without breaking out of the loop. If
				// two channels share a title, the last index wins.
				for(int x = 0; x < channels.size();x++){
					if(EpgActivity.clicked_channel.title.equals(channels.get(x).title)){
						Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, x);
						surface_view.setCurrentPlayingChannel(channels.get(x));
					}
				}			
			}		
		}else if(utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), LiveTvChannelMenuActivity.class.getSimpleName())){
			if(LiveTvChannelMenuFragment.clicked_channel != -1){
				TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
				TVChannelObject clicked_ch = DatabaseQueries.getChannelByNumber(LiveTvChannelMenuFragment.clicked_channel);
				// Resetting to -1 stops a later resume from replaying the same menu selection.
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
		ChannelGallery.requestFocus();
		super.onResume();
		// EventBus rejects registering the same subscriber twice, and onResume runs on every
		// return to this activity.
		if (!bus.isRegistered(this))
			bus.register(this);
		ChannelGallery.requestFocus();
		
	}
	
	
	
	
	
	/**
	 * Lifecycle
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// AppID "4" selects the TV layout. Every other id uses the mobile layout.
		if (Util.AppID.equalsIgnoreCase("4")) {
			setContentView(R.layout.player_tv_activity);// this one is for TV app
		} else {
			setContentView(R.layout.player_activity);// for mobile
		}

        if(Build.VERSION.SDK_INT > 9) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);	
        }
        
        ScreenSize = new Point();
        
        // These SDK checks mean the new carousel needs API 19+, the new channel menu API 20+, and
        // the new close dialog API 21+.
        show_new_carousel = com.google.android.exoplayer2.util.Util.SDK_INT > 18;
        show_new_close_player_dialog = com.google.android.exoplayer2.util.Util.SDK_INT>20;
        show_new_channel_menu = com.google.android.exoplayer2.util.Util.SDK_INT>19;
        new_channel_carousel = (HorizontalGridView) findViewById(R.id.new_channel_carousel);
        // The carousel is 1.2 times the dimension resource. For example, a 100 px dimension gives
        // 120 px, truncated to int.
        new_channel_carousel.getLayoutParams().height = (int) (1.2 * getResources().getDimension(R.dimen.channel_carousel_height));
        new_channel_carousel.setItemAnimator(new DefaultItemAnimator());
		catch_up_osd = (CatchUpRuler) findViewById(R.id.catch_up_osd);
		// The genre sidebar exists only when AppID is "2".
		if (Util.AppID.equals("2")) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.genre_group);
			genre = (ImageView) findViewById(R.id.genre);
			genre.setVisibility(View.VISIBLE);			
			genresList = (ListView) findViewById(R.id.genre_list);

			final CategoryAdapter category_adapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());
		
			genresList.setAdapter(category_adapter);
			height = genresList.getHeight();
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
			genresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View v,int category_position, long arg3) {
					osd.setVisibility(View.GONE);
					toggleTwoWayChannelListMenu();
					category_adapter.setSelectedIndex(category_position);
					refreshGenreListLayout();
					// Position 0 is the "all channels" entry and maps to category id 0, which
					// setupCarousel reads as all categories.
					if(category_position <= 0){
						
						refreshMainMenuChannels(0);
						side_bar_category_id = 0;
					}else{
						
						refreshMainMenuChannels( ((ChannelCategoryObject) category_adapter.getItem(category_position)).id);
						side_bar_category_id = ((ChannelCategoryObject) category_adapter.getItem(category_position)).id;
					}
						// The position is kept so that reopening the sidebar highlights and
						// scrolls to this entry.
						side_bar_position = category_position;
						current_category_id = side_bar_category_id;
						setupCarousel();
						ChannelGallery.setSelection(0);
				}
			});
		}
		gestureDetector = new GestureDetector(this,this);
		
		
		handler = new Handler();
		
		handler2.removeCallbacks(sendlogRunnable);
		// The analytics runnable first fires 60000 ms (60 s) after creation. Removing callbacks
		// first keeps a pending copy from running twice.
		handler2.postDelayed(sendlogRunnable, 60000); 
  		
		Thread.currentThread().setName("Live");
		File directory = new File(Environment.getExternalStorageDirectory().toString()+"/MediaBox/images");
		directory.mkdir();
		 
		 ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(this,channels);
		current_category_id = 0;
		ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
		new SetupChannelGallery().execute("");
		try{
			// Position 0 is the gallery's default, so only a non-zero stored position is applied.
			// If applying it throws, both the gallery and the stored value go back to 0.
			if(Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0)!=0)
				ChannelGallery.setSelection(Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0));
		}catch (Exception e) {
			ChannelGallery.setSelection(0);
			Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_POSITION,0);
			e.printStackTrace();
		}

		new initializeActivity().execute(0);
		PrironoController prirono = new PrironoController(getApplicationContext());
		prirono.initPrironoSystem();
		
		super.onCreate(savedInstanceState);
	}
	
	public void setupCarousel(){
		if(show_new_carousel){
			
			// Category id 0 loads every channel. Otherwise only that category's channels load, and
			// both lists are filtered by is_adult_content.
			channels =  (current_category_id==0)? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
			channel_carousel_adapter = new ChannelCarouselAdapter1(this, channels);
			new_channel_carousel.setAdapter(channel_carousel_adapter);
		}else{
			ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
			channels =  (current_category_id==0)? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
			// The gallery view is looked up again and the old adapter dropped before a new adapter
			// is built over the reloaded channel list.
			if(ChannelGallery != null){
				ChannelGallery = null;
				ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
				ChannelGalleryAdapter = null;
			}
			ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(this,channels);
			ChannelGallery.setAdapter(ChannelGalleryAdapter);
			ChannelGallery.requestFocus();
			ChannelGallery.requestFocusFromTouch();
			// Resetting the name makes the next channel-change log report "no channel" as the
			// previous channel.
			Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, "no channel");
			setupCarouselListeners();
		}
	}
	
	// Sends one "channel change" analytics event off the UI thread. onPostExecute does nothing
	// with the result.
	public class SendLog extends AsyncTask<Integer, Integer, Integer> {
		String method;
		long channel_playtime;
		String current_channel;
		String prev_channel;

		/**
		 * The argument order is previous channel, method, playtime, current channel. This differs
		 * from the field order, so callers must pass the previous name first.
		 */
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
	
	// Holds the arguments for one PlayChannel call: the target channel, a label for how it was
	// chosen, and whether to prompt for the PIN.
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
}
