package com.mivivo.buddy.webtv.activities;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.leanback.widget.HorizontalGridView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.LiveTvGalleryImageAdapter;
import com.mivivo.buddy.webtv.adapters.TwoWayChannelAdapter;
import com.mivivo.buddy.webtv.adapters.TwoWayGridView;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener {

    /**
     * Side bar index of the last chosen category; 0 is the first entry.
     */
    private int side_bar_position = 0;
    private int side_bar_category_id;
    /**
     * Static, so the value is shared by every PlayerActivity instance and outlives a single one.
     */
    public static int current_category_id = 0;
	public CustomVideoView surface_view;
	public TwoWayGridView channels_gridview;
	public GridView wide_channels_gridview;
	public ListView side_bar;
	public LinearLayout grid_view_menu_layout;
	private ImageView pause_image_view;

	private TextView switcher;
	private LinearLayout switcher_layout;
    private Gallery ChannelGallery;
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;

    private ImageView logo_view;
    private TextView date_;
    private HorizontalGridView new_channel_carousel;
    public LinearLayout osd, osd_buttons;
    private ImageButton play_pause_btn, favorite_btn;
    private Button epg_btn, info_btn, enter_btn;
    private LinearLayout play_pause_focus, epg_focus, info_focus, favorite_focus;
    private ImageView channel_icon_, adult_channel_icon;
    private CheckBox favorite_checkbox;
    private TextView channel_name, adult_channel_name, channel_number, time, current_txt, next_txt, year, play_pause_;
    public static ProgressBar channel_progress_bar, channel_progress_bar2;

	public Handler handler;
	private String pin;
    private Dialog password_prompt_dialog;

	private Runnable Dismiss_OSD_display;
	private Runnable swithChannelWithNumber;

    /**
     * Reports one channel change to the analytics service off the UI thread. onPostExecute does
     * nothing.
     */
    public class SendLog extends AsyncTask<Integer, Integer, Integer> {

    	String method;
    	long channel_playtime;
    	String current_channel;
    	String prev_channel;
    	
		SendLog(String aPreviousChannel, String aMethod, long aPlaytime, String aCurrentChannel) {
			method = aMethod;
	    	channel_playtime = aPlaytime;
	    	current_channel = aCurrentChannel;
	    	prev_channel = aPreviousChannel;
		}
		  
        @Override
        protected Integer doInBackground(Integer... params) { 
        	// This renames the AsyncTask worker thread, not the UI thread.
        	Thread.currentThread().setName("SleepTask");
    		SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel, method, channel_playtime, current_channel, "player default");
        	return 0;
        }
        
    	@Override
        protected void onPostExecute(final Integer result) {
    		
        }
    
    }

	/**
	 * Argument bundle for PlayChannel. show_prompt_dialog is true when the PIN still has to be
	 * asked.
	 */
	public class CustomVideoViewChangeChannel {
		
		protected TVChannelObject channel;
		protected String access_way;
		protected Boolean show_prompt_dialog;
		
		public CustomVideoViewChangeChannel (TVChannelObject pChannel, String pAccessWay, Boolean pShow_prompt_dialog) {
			channel = pChannel;
			access_way = pAccessWay;
			show_prompt_dialog = pShow_prompt_dialog;
		}
	}
	
    /**
     * doInBackground does no work. The task only exists to run the OSD hide and genre refresh on
     * the UI thread in onPostExecute.
     */
    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {
    	  
        @Override
        protected Integer doInBackground(Integer... params) { 
        	Thread.currentThread().setName("DismissOSD");
        	return 0;
        }
        
    	@Override
        protected void onPostExecute(final Integer result) {
	    	// Once the activity is finishing, the fade-out and genre refresh are skipped.
	    	if(!isFinishing()){
	    		Util.setViewGoneWithAnimation(osd, standart_fade_out_animation);
	    		refreshGenreListLayout();
	    	}
        }
    }
    

    private class CheckPassword extends AsyncTask<String, String, String> {
    	  
        @Override
        protected String doInBackground(String... arg0) { 
        	Thread.currentThread().setName("CheckPassword");
       		// pin is read only when the key is set; otherwise it keeps its previous value.
       		if(Global.shared_preference.isSet(BraradexCacheKey.PIN)) {
           		pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
           	} 
       		
        	return "";	
        }
        
    	@Override
        protected void onPostExecute(final String result) {
	    	// PasswordActivity is started whatever pin turned out to be.
	    	Intent intent_ = new Intent();
	    	intent_.setClass(PlayerActivity.this, PasswordActivity.class);
	        intent_.putExtra(Util.PASSWORD_DIALOG_TITLE, getString(R.string.password));
	    	startActivity(intent_);
        }
    }
    
	private void setEventListeners() {

        play_pause_btn.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
	        		// The focus highlight is drawn only for AppID "1" or "4". Other builds keep
	        		// the default look.
	        		if(Util.AppID.equals("1") || Util.AppID.equals("4") ) {
	        	        play_pause_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));

	        	    }
	        	} else {
	        		if(Util.AppID.equals("1") || Util.AppID.equals("4") ) {
	        	        // Alpha 1 of 255 is almost fully transparent, which clears the highlight.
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
        
        // AppID "1" and "4" attach the listener to the favourite checkbox. Other builds use
        // favorite_btn.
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
        	favorite_btn.setOnFocusChangeListener( new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
		        		
					if(hasFocus) {
	        			// Each time the favourite button gains focus, the 5000 ms OSD dismiss
	        			// timer restarts.
	        			handler.removeCallbacks(Dismiss_OSD_display);
		        		handler.postDelayed(Dismiss_OSD_display, 5000);
		        	} 
				}
			});
        }
        
        epg_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				final int action = arg1.getAction();
				boolean handled = false;
				
				// Focus is requested on every touch event. Only ACTION_DOWN opens the EPG and
				// consumes the event.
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
			    	displayInfo(info_btn);
			    	handled = true;
				}			
				return handled;		
			}
		});
        
        // favorite_btn is looked up only for AppID "2", so other builds leave it null.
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
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;

				// Column of the selected cell. With 4 columns, position 9 gives column 1 and
				// position 8 gives column 0, the first column.
				int gridview_element_position = wide_channels_gridview.getSelectedItemPosition() % wide_channels_gridview.getNumColumns();
				
				// Focus leaves for the side bar only on a second LEFT release in the first column.
				// A LEFT press that lands in column 0 only sets cnt to 1, so the user has to press
				// LEFT again to move into the categories.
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

				// Always false, so the grid still does its own D-pad navigation after this
				// bookkeeping.
				return handled;
			}
		});
         
        wide_channels_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
				
				log.i("Category Id -"+side_bar_category_id);
				// The shared category id changes only when a channel is picked, not while
				// categories are just browsed in the side bar.
				current_category_id = side_bar_category_id;
				refreshTwoWayGridView(side_bar_category_id);
				setupCarousel();
				final TVChannelObject selected_channel = ((TwoWayChannelAdapter) wide_channels_gridview.getAdapter()).getItem(position);
				final TVChannelObject current_channel = surface_view.getCurrentPlayingChannel();
				// Only a channel with a different id is played. Choosing the playing channel still
				// closes the menu and re-syncs the gallery below.
				if (selected_channel != null && current_channel != null && selected_channel.id != current_channel.id) {
					
				    // The PIN prompt is skipped only when the stored pin matches the entered
				    // password, ignoring case, and that password is not empty.
				    if(utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && 
				    		!"".equals(PasswordActivity.password_entered)) {
					new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "MENU", false));
				    } else {
				    	new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "MENU", true));
				    }


				} 
				
				ChannelGalleryAdapter.setChannelPosition(surface_view.getCurrentPlayingChannel());
				ChannelGallery.setSelection(ChannelGalleryAdapter.getPlayingChannelPosition());
				new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getPlayingChannelPosition());
				grid_view_menu_layout.setVisibility(View.GONE);

				if(grid_view_menu_layout != null && ChannelGallery != null && osd != null
						&& grid_view_menu_layout.getVisibility() != View.VISIBLE && ChannelGallery.getVisibility() != View.VISIBLE) {
				}

				// Previous-channel name and playtime come from shared preferences, with "" and 0
				// when absent.
				new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "menu", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), selected_channel.title).execute(0);
			}
		});
         
        

		// Categories are read once, when listeners are set up. The side bar does not see later
		// database changes.
		final CategoryAdapter category_adapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());
		side_bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int category_position, long arg3) {
				
				v.requestFocus();
				v.requestFocusFromTouch();

				// A position of 0 or below maps to category id 0. This also covers
				// ListView.INVALID_POSITION (-1).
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

		side_bar.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				
				if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {

					ListView categories_listview = (ListView) view;
					int category_position = categories_listview.getSelectedItemPosition();

					// The index is stored before the lookup here, but after it in the click
					// listener; both end with the same index and id.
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
		
		// The adapter is attached after the listeners, and the side bar starts focused at the
		// first category.
		side_bar.setAdapter(category_adapter);
		side_bar.requestFocus();
		side_bar.setSelection(0);
		side_bar_position = 0;
     }
	 
	private void showPasswordPromptDialog(TVChannelObject adult_channel, String from) {
		
		log.i("--- Position --->"+Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0)+"--FROM-->"+from);
		// AppID "2" asks for the PIN in PasswordActivity. Other builds use the in-activity dialog
		// filled in below.
		if(Util.AppID.equals("2")) {

			new CheckPassword().execute("");
		} else {
						
			try {
	    		// The icon is read from an app-private file named from the icon URL. A null decode
	    		// or any exception falls back to the placeholder.
	    		Drawable adult_channel_image = Drawable.createFromStream(this.openFileInput(TVChannelObject.getFilename(adult_channel.icon_url)), "Image");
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
			
			// The dialog is shown only if it exists and is not already showing, so repeated calls
			// do not reshow it. The OSD is hidden while the prompt is up.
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
		// Debounce: each digit restarts the timer, so the switch runs 2500 ms after the last digit
		// is pressed.
		handler.removeCallbacks(swithChannelWithNumber);
		handler.postDelayed(swithChannelWithNumber, 2500);
    }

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
       
		// AppID "2" binds the OSD to the views whose ids end in "2". Only the other branch binds
		// play_pause_, favorite_checkbox and the *_focus layouts, so those stay null for "2".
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
        // The second progress bar is looked up for every AppID.
        channel_progress_bar2 = (ProgressBar) findViewById(R.id.channel_progress_bar2);
	}

}
