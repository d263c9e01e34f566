/*
 * Shows a paged grid of catch-up channel icons over a video player, plus an on-screen control bar
 * for shifting the playback time. onCreate wires the views, splits the channels from
 * DatabaseQueries into pages stored in Util.catchup_channels, starts the first channel, and then
 * posts ShowChannelIcon to draw the current page. Key presses and flings change current_page and
 * post that task again. onKeyDown treats the screen as being in one of three states: grid visible,
 * control bar (OSD) visible, or bare video. CatchupMediaController replaces the framework popup by
 * showing and hiding catchup_osd_layout. HideOsdMenu and UpdateProgressBar are handler-posted
 * tasks: the first closes the bar after a delay, the second refreshes its clock every second.
 */
package com.mivivo.buddy.webtv.catchup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.CustomActivity;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CatchupActivity extends CustomActivity implements GestureDetector.OnGestureListener
{
	private GestureDetector gestureDetector;
	/**
	 * Zero-based index of the grid page on screen. It is the key into Util.catchup_channels (as a
	 * string) and must stay below page_number.
	 */
	private int current_page = 0;
	/**
	 * A fling changes pages only when its horizontal speed is above this value and its horizontal
	 * travel is above swipe_min_distance, both in pixels.
	 */
	private int swipe_min_velocity = 40;
	private int swipe_min_distance = 200;
	private Button minus_one_day_btn, minus_one_hour_btn, minus_ten_minutes_btn, minus_one_minute_btn, plus_one_minute_btn, plus_ten_minutes_btn, plus_one_hour_btn, plus_one_day_btn;
	/**
	 * Static so the controller and the listeners can reach it. Its background icon always has to
	 * be reset by hand to match the play state and the focus state.
	 */
	public static Button media_controller_playpause;

	private RelativeLayout catchup_layout;
	private GridLayout catchup_gridview;
	private LinearLayout gridview_paging, catchup_osd_layout, catchup_requested_datetime_layout;
	private Handler handler;
	private ProgressDialog progress_dialog;
	/**
	 * Set to false while a ShowChannelIcon task is pending and back to true when it draws. Page
	 * changes from keys and right flings are ignored until then, so tasks cannot pile up.
	 */
	private boolean can_call = true;
	private CatchupVideoViewInterface catchup_video_view;
	/**
	 * The channel button that focus returns to when the grid or the OSD reappears. Each page
	 * rebuild sets it to that page's first button, and it changes again on every focus change or
	 * click.
	 */
	private ChannelIconButton last_focused_button;
	private TextView catchup_time, catchup_date;
	private ProgressBar catchup_progressbar;
	/**
	 * Number of grid pages. loadChannels computes it and sets the upper bound for current_page and
	 * the count of paging dots.
	 */
	private int page_number;
	/**
	 * Static and shared with HideOsdMenu. onDestroy sets it to null, which is why every use checks
	 * it for null first.
	 */
	static CatchupMediaController catchup_media_controller;
	static Boolean show_osd;
	private Animation standart_fade_in_animation, standart_fade_out_animation;
	public static Activity this_activity;

	/**
	 * Posting this runnable starts a new page rebuild on the handler's thread. Callers remove any
	 * queued copy first, so that only one is pending.
	 */
	Runnable ShowChannelIcon = new Runnable()
	{
		@Override
		public void run()
		{
			new ShowChannelIcon().execute("");
		}
	};

	@Override
	public void onStop()
	{
		MainActivity2.in_child = false;

		try
		{
			// Pending hide and redraw callbacks would otherwise fire after the activity has
			// finished.
			handler.removeCallbacks(HideOsdMenu);
			handler.removeCallbacks(ShowChannelIcon);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (catchup_video_view != null && catchup_video_view.isPlaying()) catchup_video_view.stopPlayback();

		System.gc();

		finish();

		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			catchup_video_view.resumevideo();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		MainActivity2.in_child = false;
		// Playback is stopped and sendLog is called before the view reference is dropped. The
		// static controller is also set to null so that pending HideOsdMenu tasks skip it.
		try
		{
			catchup_video_view.stopPlayback();
			catchup_video_view.sendLog();
			catchup_video_view = null;
			catchup_media_controller = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			handler.removeCallbacks(HideOsdMenu);
			handler.removeCallbacks(ShowChannelIcon);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The page-loading dialog can still be on screen if the activity is destroyed mid-rebuild.
		// Dismissing it here avoids leaking its window.
		if (progress_dialog != null && progress_dialog.isShowing())
		{
			progress_dialog.dismiss();
			progress_dialog = null;
		}

		System.gc();

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.catchup_activity_layout);

		this_activity = this;
		handler = new Handler();
		// Each setup step has its own try so one failure does not skip the rest. loadGUIComponent
		// must run first because the other two read catchup_video_view and
		// catchup_media_controller.
		try
		{
			loadGUIComponent();
		}
		catch (Exception e)
		{
			log.i("can't load GUI components");
			e.printStackTrace();
		}
		try
		{
			loadChannels();
		}
		catch (Exception e)
		{
			log.i("can't load channels_gridview");
			e.printStackTrace();
		}
		try
		{
			setUPCatchupVideoView();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		gestureDetector = new GestureDetector(this, this);

		// Draws the first grid page once the current message finishes, after the layout has been
		// set.
		handler.post(ShowChannelIcon);
	}

	public void loadGUIComponent()
	{
		catchup_video_view = ((CatchupVideoViewInterface) findViewById(R.id.catchup_video_view));
		// The video view must be initialised before the controller is built around it and before
		// addController hands it the OSD and requested-time layouts.
		catchup_video_view.initVideoView(this);
		catchup_media_controller = new CatchupMediaController(this, catchup_video_view);

		catchup_gridview = ((GridLayout) findViewById(R.id.catchup_gridview));
		gridview_paging = ((LinearLayout) findViewById(R.id.gridview_paging));
		catchup_layout = ((RelativeLayout) findViewById(R.id.catchup_layout));
		catchup_osd_layout = ((LinearLayout) findViewById(R.id.catchup_osd_layout));
		catchup_progressbar = ((ProgressBar) findViewById(R.id.catchup_progressbar));
		catchup_time = ((TextView) findViewById(R.id.catchup_time));
		catchup_date = ((TextView) findViewById(R.id.catchup_date));

		catchup_requested_datetime_layout = (LinearLayout) findViewById(R.id.catchup_requested_datetime_layout);

		catchup_video_view.addController(catchup_osd_layout, catchup_requested_datetime_layout);
		progress_dialog = null;

		standart_fade_in_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_in_anim);
		standart_fade_out_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_out_anim);
	}

	public void setUPCatchupVideoView()
	{
		// The controller's anchor and its link to the video view are set up before any button
		// listener can call show or hide.
		catchup_media_controller.setAnchorView(catchup_video_view.getView());
		catchup_video_view.setMediaController(catchup_media_controller);

		media_controller_playpause = ((Button) findViewById(R.id.catchup_play_pause_btn));

		minus_one_day_btn = ((Button) findViewById(R.id.minus_one_day_btn));
		minus_one_hour_btn = ((Button) findViewById(R.id.minus_one_hour_btn));
		minus_ten_minutes_btn = ((Button) findViewById(R.id.minus_ten_minutes_btn));
		minus_one_minute_btn = ((Button) findViewById(R.id.minus_one_minute_btn));

		plus_one_minute_btn = ((Button) findViewById(R.id.plus_one_minute_btn));
		plus_ten_minutes_btn = ((Button) findViewById(R.id.plus_ten_minutes_btn));
		plus_one_hour_btn = ((Button) findViewById(R.id.plus_one_hour_btn));
		plus_one_day_btn = ((Button) findViewById(R.id.plus_one_day_btn));

		// One shared listener for play/pause and the eight time-shift buttons, told apart by
		// reference. Every click, whichever button, restarts the 5-second auto-hide of the OSD.
		View.OnClickListener ocl = new View.OnClickListener()
		{
			public void onClick(View button)
			{
				if (button == media_controller_playpause)
				{
					// Pause only if the stream is playing and can be paused; if it is playing but
					// cannot pause, the click does nothing. The icon then shows the action the
					// next press will do, in its focused or plain form.
					if (catchup_video_view.isPlaying() && catchup_video_view.canPause())
					{
						catchup_video_view.pausevideo();

						if (media_controller_playpause.hasFocus())
						{
							media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play_focus_focus);

						}
						else
						{
							media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
						}
					}
					else if (!catchup_video_view.isPlaying())
					{
						catchup_video_view.resumevideo();
						if (media_controller_playpause.hasFocus())
						{
							media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause_focus_focus);
						}
						else
						{
							media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
						}
					}
				}
				else if (button == minus_one_day_btn)
				{
					// Each shift button moves the requested catch-up moment by a fixed step. The
					// minus buttons and plus buttons are mirror pairs: one day, one hour, ten
					// minutes, one minute.
					catchup_video_view.addDays(-1);
				}
				else if (button == minus_one_hour_btn)
				{
					catchup_video_view.addHours(-1);
				}
				else if (button == minus_ten_minutes_btn)
				{
					catchup_video_view.addMinutes(-10);
				}
				else if (button == minus_one_minute_btn)
				{
					catchup_video_view.addMinutes(-1);
				}
				else if (button == plus_one_minute_btn)
				{
					catchup_video_view.addMinutes(1);
				}
				else if (button == plus_ten_minutes_btn)
				{
					catchup_video_view.addMinutes(10);
				}
				else if (button == plus_one_hour_btn)
				{
					catchup_video_view.addHours(1);
				}
				else if (button == plus_one_day_btn)
				{
					catchup_video_view.addDays(1);
				}

				handler.removeCallbacks(HideOsdMenu);
				handler.postDelayed(HideOsdMenu, 5000);
			}
		};
		minus_one_day_btn.setOnClickListener(ocl);
		minus_one_hour_btn.setOnClickListener(ocl);
		minus_ten_minutes_btn.setOnClickListener(ocl);
		minus_one_minute_btn.setOnClickListener(ocl);
		plus_one_minute_btn.setOnClickListener(ocl);
		plus_ten_minutes_btn.setOnClickListener(ocl);
		plus_one_hour_btn.setOnClickListener(ocl);
		plus_one_day_btn.setOnClickListener(ocl);

		media_controller_playpause.setOnClickListener(ocl);

		// When play/pause gains focus it switches to the highlighted icon, and when it loses focus
		// it switches to the plain one. The icon still matches whether the video is playing.
		media_controller_playpause.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					try
					{
						if (catchup_video_view.isPlaying())
						{
							view.setBackgroundResource(R.drawable.ic_media_pause_focus_focus);
						}
						else if (!catchup_video_view.isPlaying())
						{
							media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play_focus_focus);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (!hasFocus)
				{
					try
					{
						if (catchup_video_view.isPlaying())
						{
							view.setBackgroundResource(R.drawable.ic_media_pause);
						}
						else if (!catchup_video_view.isPlaying())
						{
							media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});

		// When focus moves onto any time-shift button, play/pause is reset to its plain, unfocused
		// icon. The eight listeners that follow are identical.
		minus_one_day_btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (catchup_video_view.isPlaying())
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
					else
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
				}
			}
		});
		minus_one_hour_btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (catchup_video_view.isPlaying())
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
					else
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
				}
			}
		});
		minus_ten_minutes_btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (catchup_video_view.isPlaying())
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
					else
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
				}
			}
		});
		minus_one_minute_btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (catchup_video_view.isPlaying())
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
					else
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
				}
			}
		});
		plus_one_minute_btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (catchup_video_view.isPlaying())
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
					else
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
				}
			}
		});
		plus_ten_minutes_btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (catchup_video_view.isPlaying())
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
					else
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
				}
			}
		});
		plus_one_hour_btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (catchup_video_view.isPlaying())
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
					else
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
				}
			}
		});
		plus_one_day_btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (catchup_video_view.isPlaying())
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
					else
						media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
				}
			}
		});
	}

	/**
	 * Splits the catch-up channels into pages, stores them in Util.catchup_channels under the keys
	 * "0", "1", and so on, and starts playing the first channel. An empty list makes get(0) throw,
	 * and onCreate's catch logs the error.
	 */
	public void loadChannels()
	{
		ArrayList<TVChannelObject> temp_channels_list = new ArrayList<TVChannelObject>();

		// Catch-up channels are marked pin_protected '2', the value the adult filter leaves out, so they are not filtered.
		ArrayList<TVChannelObject> channel_list = DatabaseQueries.getAllCatchupChannels(true);

		Util.catchup_channels = new HashMap<String, ArrayList<TVChannelObject>>();

		// page_number is a ceiling division by 12. For example, 25 channels gives 25 / 12 = 2 full
		// pages plus a remainder of 1, so page_number is 3.
		int number_of_channels = channel_list.size() / 12;

		int channels_left = channel_list.size() % 12;

		if (channels_left > 0) page_number = number_of_channels + 1;
		else page_number = number_of_channels;

		int paging = 0;

		for (TVChannelObject channel : channel_list)
		{
			temp_channels_list.add(channel);

			// A full page of Util.PAGE_CHANNEL_NUMBER channels is stored as a clone, because the
			// working list is cleared and reused for the next page.
			if (temp_channels_list.size() == Util.PAGE_CHANNEL_NUMBER)
			{
				Util.catchup_channels.put(paging + "", (ArrayList<TVChannelObject>) temp_channels_list.clone());
				paging++;
				temp_channels_list.clear();
			}
		}

		// A shorter last page is stored only if channels are left over, so no empty page key is
		// ever added.
		if (temp_channels_list.size() != 0)
		{
			Util.catchup_channels.put(paging + "", (ArrayList<TVChannelObject>) temp_channels_list.clone());
			temp_channels_list.clear();
		}

		catchup_video_view.playVideoStream(channel_list.get(0));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnValue = true;
		// The key is passed to the base class first. The branches below then choose by which layer
		// is visible: the channel grid, the OSD, or neither.
		super.onKeyDown(keyCode, event);
		if (catchup_layout.getVisibility() == View.VISIBLE)
		{
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				// Left on a first-column icon pages back. Left on any other icon returns false, so
				// normal focus movement moves it one column inside the grid.
				if (last_focused_button != null && last_focused_button.CORNER == Util.CORNER_LEFT)
				{
					if (current_page > 0)
					{
						if (can_call)
						{
							current_page--;
							handler.removeCallbacks(ShowChannelIcon);
							handler.post(ShowChannelIcon);
						}
					}
					return returnValue;
				}
				else
				{
					return false;
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				// Right pages forward only from a last-column icon. On the last page it is
				// consumed but does nothing.
				if (last_focused_button != null && last_focused_button.CORNER == Util.CORNER_RIGHT)
				{
					if (current_page < page_number - 1)
					{
						if (can_call)
						{
							current_page++;
							handler.removeCallbacks(ShowChannelIcon);
							handler.post(ShowChannelIcon);
						}
					}
					return returnValue;
				}
				else
				{
					return false;
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Back while the grid is showing closes the activity. Because the key is not MENU,
				// control falls through and the method returns false.
				finish();
			}
		}
		else if (catchup_osd_layout.getVisibility() == View.VISIBLE)
		{
			// Any key while the OSD is showing delays its auto-hide by another 5 seconds. Back
			// hides it at once.
			handler.removeCallbacks(HideOsdMenu);
			handler.postDelayed(HideOsdMenu, 5000);

			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				Util.setViewGoneWithAnimation(catchup_osd_layout, standart_fade_out_animation);
			}
		}
		else
		{
			// On bare video, Back brings the grid back and focuses the last button used. Enter and
			// the arrow keys toggle the OSD.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				Util.setViewVisibleWithAnimation(catchup_layout, standart_fade_in_animation);
				last_focused_button.requestFocus();
				last_focused_button.requestFocusFromTouch();
				return false;
			}
			else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				if (catchup_media_controller != null)
				{
					if (catchup_media_controller.isShowing()) catchup_media_controller.hide();
					else catchup_media_controller.show();
				}
			}
		}

		// MENU toggles the OSD in every state. For any other key that reaches this point the
		// result becomes false.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (catchup_media_controller != null)
			{
				if (catchup_media_controller.isShowing()) catchup_media_controller.hide();
				else catchup_media_controller.show();
			}
		}
		else returnValue = false;

		return returnValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		// All touches go to the gesture detector. Only onFling acts on them; the other callbacks
		// return false or do nothing.
		return gestureDetector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	private boolean isScrollingRight(MotionEvent e1, MotionEvent e2)
	{
		// True when the finger ended to the left of where it started, which onFling treats as a
		// request for the next page.
		return e1.getX() > e2.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean returnValue = true;

		float xDistance = Math.abs(e1.getX() - e2.getX());

		float xVelocity = Math.abs(velocityX);
		float yVelocity = Math.abs(velocityY);

		// Only horizontal speed and distance are checked, and only while the grid is showing. A
		// 300-px drag at 50 px/s passes both limits (more than 200 and more than 40); a 150-px
		// drag does not.
		if (xVelocity > swipe_min_velocity && xDistance > swipe_min_distance)
		{
			if (catchup_layout.getVisibility() == View.VISIBLE)
			{
				// Focus goes to the grid container before the page changes, so the touch leaves
				// touch-focus mode on the grid.
				catchup_layout.requestFocus();
				catchup_layout.requestFocusFromTouch();
				if (isScrollingRight(e1, e2))
				{
					if (current_page < page_number - 1)
					{
						if (can_call)
						{
							current_page++;
							handler.removeCallbacks(ShowChannelIcon);
							handler.post(ShowChannelIcon);
						}
					}
					else returnValue = false;
				}
				else
				{
					if (current_page > 0)
					{
						current_page--;

						if (can_call)
						{
							handler.removeCallbacks(ShowChannelIcon);
							log.e("ShowChannelIcon from on fling");
							handler.post(ShowChannelIcon);
						}
					}
					else returnValue = false;
				}
			}
		}
		else
		{
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Rebuilds the channel grid and paging dots for current_page. The background step only names
	 * the thread. The real work runs in onPostExecute on the UI thread, after onPreExecute has
	 * blocked paging and shown a dialog that cannot be cancelled.
	 */
	private class ShowChannelIcon extends AsyncTask<String, String, String>
	{
		@Override
		public void onPreExecute()
		{
			can_call = false;

			progress_dialog = new ProgressDialog(CatchupActivity.this);
			progress_dialog.setMessage(getString(R.string.downloading));
			progress_dialog.setIndeterminate(true);
			progress_dialog.setCancelable(false);
			progress_dialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			Thread.currentThread().setName("SHOWCHANNELICONS");
			log.i("Main thread: " + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + ")");

			return null;
		}

		@Override
		protected void onPostExecute(String response)
		{
			// Skipped while the activity is finishing, so no views are added and no focus is
			// requested on a closing screen.
			if (!isFinishing())
			{
				can_call = true;

				gridview_paging.removeAllViews();
				catchup_gridview.removeAllViews();

				int channel_index = 0;

				if (Util.catchup_channels.get(current_page + "") != null && Util.catchup_channels.get(current_page + "").size() > 0)
				{
					// Each page is laid out as a four-column grid. channel_index counts icons on
					// this page only, which gives the column (index % 4) and marks the first
					// button.
					for (final TVChannelObject channel : Util.catchup_channels.get(current_page + ""))
					{
						final int corner;

						// four icons per row: first column pages left, last column pages right
						if (channel_index % 4 == 0) corner = Util.CORNER_LEFT;
						else if (channel_index % 4 == 3) corner = Util.CORNER_RIGHT;
						else corner = Util.CORNER_MIDDLE;

						final ChannelIconButton channel_icon_btn = new ChannelIconButton(CatchupActivity.this, corner);

						channel_icon_btn.setTag(R.id.TAG_CHANNEL_DATA, channel_icon_btn);

						// Icons are read from the app's private files directory under a name
						// derived from the icon URL. If decoding fails, decodeFile returns null,
						// copy then throws, and a blank 120×120 bitmap is used instead.
						File channel_icon_file = new File(getApplicationContext().getFilesDir(), Util.getFileNameFromUrl(channel.icon_url));
						Bitmap channel_icon;

						try
						{
							Bitmap temp_channel_icon = BitmapFactory.decodeFile(channel_icon_file.getAbsolutePath());
							// The decoded bitmap is copied as a mutable ARGB_8888 image before it
							// is shown.
							channel_icon = temp_channel_icon.copy(Bitmap.Config.ARGB_8888, true);
						}
						catch (Exception e)
						{
							channel_icon = Bitmap.createBitmap(160 - 40, 160 - 40, Bitmap.Config.ARGB_8888);
						}

						channel_icon_btn.setBackgroundResource(R.drawable.catchup_selector);

						GridLayout.LayoutParams layout_parameters = new GridLayout.LayoutParams();
						layout_parameters.setMargins(5, 5, 5, 5);

						DisplayMetrics display_metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(display_metrics);

						int height = display_metrics.heightPixels;

						channel_icon_btn.setImageBitmap(channel_icon);

						GridLayout.LayoutParams gridview_parameters = new GridLayout.LayoutParams();

						// Buttons are square, one sixth of the screen height. For example, a
						// 1080-px-high display gives 180×180-px cells.
						gridview_parameters.height = (height / 6);
						gridview_parameters.width = (height / 6);

						gridview_parameters.rightMargin = 5;
						gridview_parameters.topMargin = 5;
						gridview_parameters.setGravity(Gravity.CENTER);
						channel_icon_btn.setLayoutParams(gridview_parameters);

						channel_icon_btn.setScaleType(ImageView.ScaleType.CENTER);

						catchup_gridview.addView(channel_icon_btn);

						// The first icon of each page becomes the focus target, so after a page
						// change focus lands on the top-left channel.
						if (channel_index == 0) last_focused_button = channel_icon_btn;

						channel_icon_btn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// The stored last-watched channel number decides the action. A
								// different channel stops the current stream and starts this one;
								// the same channel only hides the grid and opens the OSD.
								int lastchannelnumber = Global.shared_preference.getInt(BraradexCacheKey.LAST_CATCHUP_CHANNEL_VIEWED, 0);

								if (lastchannelnumber != channel.channel_number)
								{
									log.i("Different Channel");
									try
									{
										catchup_video_view.stopPlayback();
										catchup_video_view.playVideoStream(channel);

									}
									catch (Exception e)
									{
										e.printStackTrace();
										log.i("cant stop playback");
									}
								}

								Util.setViewGoneWithAnimation(catchup_layout, standart_fade_out_animation);

								last_focused_button = channel_icon_btn;

								if (lastchannelnumber == channel.channel_number && catchup_media_controller != null) catchup_media_controller.show();
							}
						});

						// Gaining focus starts playing the focused channel with an argument of
						// 1800 and records the button, so moving through the grid switches the
						// stream behind it.
						channel_icon_btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
						{
							public void onFocusChange(View imageButton, boolean focused)
							{
								if (focused)
								{
									try
									{
										last_focused_button = channel_icon_btn;
										catchup_video_view.playVideoStream(channel, 1800);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
						});
						channel_index++;

					}
				}

				LinearLayout.LayoutParams layout_parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				layout_parameters.leftMargin = 2;
				layout_parameters.rightMargin = 2;

				// One dot per page. The dot for current_page is fully opaque and the rest are at
				// half alpha.
				for (int i = 0; i < page_number; i++)
				{
					ImageView paging_imageview = new ImageView(CatchupActivity.this);

					paging_imageview.setBackgroundResource(R.drawable.shape_paging);
					gridview_paging.addView(paging_imageview, layout_parameters);

					if (i != current_page) paging_imageview.setAlpha(0.5f);
				}

				try
				{
					// Focusing the button also fires its focus listener, so the focused channel
					// starts playing once the page is drawn.
					last_focused_button.requestFocusFromTouch();
					last_focused_button.requestFocus();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (progress_dialog != null && progress_dialog.isShowing()) progress_dialog.dismiss();
			}
		}
	}

	/**
	 * An image button that remembers its grid column as Util.CORNER_LEFT, CORNER_RIGHT, or
	 * CORNER_MIDDLE. onKeyDown reads it to decide whether left or right should change the page.
	 */
	private class ChannelIconButton extends ImageButton
	{
		public int CORNER;

		public ChannelIconButton(Context context, int corner)
		{
			super(context);
			CORNER = corner;
		}
	}

	/**
	 * Posted with a delay to close the OSD. Callers remove any queued copy first, so the last
	 * interaction sets the timer.
	 */
	Runnable HideOsdMenu = new Runnable()
	{

		@Override
		public void run()
		{
			new HideOsdMenu().execute("");
		}
	};

	/**
	 * Does nothing in the background; its only job is to hide the controller in onPostExecute on
	 * the UI thread. If onDestroy has already cleared the controller, it does nothing.
	 */
	class HideOsdMenu extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return null;
		}

		@Override
		protected void onPostExecute(String unused)
		{
			if (catchup_media_controller != null) catchup_media_controller.hide();
		}
	}

	/**
	 * A MediaController whose hide, show, and isShowing act on catchup_osd_layout instead of the
	 * framework's own popup. The no-argument show() called elsewhere reaches show(int) here with
	 * the framework's default timeout.
	 */
	public class CatchupMediaController extends MediaController
	{
		private CatchupVideoViewInterface catchupVideoView;

		public CatchupMediaController(Context thisContext, CatchupVideoViewInterface catchupVideoView1)
		{
			super(thisContext);

			catchupVideoView = catchupVideoView1;
		}

		@Override
		public void hide()
		{
			try
			{
				Util.setViewGoneWithAnimation(catchup_osd_layout, standart_fade_out_animation);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void show(int timeout)
		{
			// The OSD opens only while the channel grid is gone. If the grid is visible, the call
			// does nothing.
			if (catchup_layout.getVisibility() == View.GONE)
			{
				Util.setViewVisibleWithAnimation(catchup_osd_layout, standart_fade_in_animation);
				last_focused_button.requestFocus();
				last_focused_button.requestFocusFromTouch();

				// For video type 3 all eight time-shift buttons are hidden. For other types they
				// are shown, and the four forward buttons are enabled only when the view reports
				// that it can seek forward.
				if (catchupVideoView.getVideoType() == 3)
				{
					minus_one_day_btn.setVisibility(View.GONE);
					minus_one_hour_btn.setVisibility(View.GONE);
					minus_ten_minutes_btn.setVisibility(View.GONE);
					minus_one_minute_btn.setVisibility(View.GONE);

					plus_one_minute_btn.setVisibility(View.GONE);
					plus_ten_minutes_btn.setVisibility(View.GONE);
					plus_one_hour_btn.setVisibility(View.GONE);
					plus_one_day_btn.setVisibility(View.GONE);

				}
				else
				{
					minus_one_day_btn.setVisibility(View.VISIBLE);
					minus_one_hour_btn.setVisibility(View.VISIBLE);
					minus_ten_minutes_btn.setVisibility(View.VISIBLE);
					minus_one_minute_btn.setVisibility(View.VISIBLE);

					plus_one_minute_btn.setVisibility(View.VISIBLE);
					plus_ten_minutes_btn.setVisibility(View.VISIBLE);
					plus_one_hour_btn.setVisibility(View.VISIBLE);
					plus_one_day_btn.setVisibility(View.VISIBLE);

					if (catchupVideoView.canSeekForward())
					{
						plus_one_minute_btn.setEnabled(true);
						plus_ten_minutes_btn.setEnabled(true);
						plus_one_hour_btn.setEnabled(true);
						plus_one_day_btn.setEnabled(true);
					}
					else
					{
						plus_one_minute_btn.setEnabled(false);
						plus_ten_minutes_btn.setEnabled(false);
						plus_one_hour_btn.setEnabled(false);
						plus_one_day_btn.setEnabled(false);
					}

				}

				// Play/pause takes focus, so its icon is chosen in the focused form whenever that
				// request succeeds.
				media_controller_playpause.requestFocus();

				if (catchupVideoView.isPlaying())
				{
					if (media_controller_playpause.hasFocus()) media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause_focus_focus);
					else media_controller_playpause.setBackgroundResource(R.drawable.ic_media_pause);
				}
				else
				{
					if (media_controller_playpause.hasFocus()) media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play_focus_focus);
					else media_controller_playpause.setBackgroundResource(R.drawable.ic_media_play);
				}

				// Starts a new clock-refresh loop and resets the auto-hide timer to this call's
				// timeout. Removing queued copies first stops repeated shows from stacking loops
				// or timers.
				handler.removeCallbacks(UpdateProgressBar);
				handler.post(UpdateProgressBar);

				handler.removeCallbacks(HideOsdMenu);
				handler.postDelayed(HideOsdMenu, timeout);
			}
		}

		@Override
		public boolean isShowing()
		{
			// Visibility of the OSD layout is the only state, so hide and isShowing always agree.
			return catchup_osd_layout.getVisibility() == View.VISIBLE;
		}

		Runnable UpdateProgressBar = new Runnable()
		{
			@Override
			public void run()
			{
				new UpdateProgressBar().execute("");
			}
		};

		public class UpdateProgressBar extends AsyncTask<String, String, String>
		{
			Calendar date;

			@Override
			protected String doInBackground(String... params)
			{
				// Reads the moment being played on a background thread and packs the time text,
				// date text and day progress into one string separated by semicolons.
				date = catchupVideoView.getPlayingMoment();

				int hour = date.get(Calendar.HOUR_OF_DAY);
				int min = date.get(Calendar.MINUTE);
				int seconds = date.get(Calendar.SECOND);

				// progress is the percentage of the day already elapsed
				int totalSeconds = 24 * 60 * 60;
				// The seconds are multiplied by 100 before the integer division so the result is a
				// whole percentage. For example, 12:00:00 gives 43200 × 100 / 86400 = 50, and the
				// largest value, 86399 × 100, still fits in an int.
				int currentSeconds = ((hour * 60 * 60) + (min * 60) + seconds) * 100;
				int progress = currentSeconds / totalSeconds;

				String time = Util.HH_MM.format(date.getTime());

				String catchup_time = time + ";";

				catchup_time = catchup_time + Util.dd_MMM_yyy.format(date.getTime()) + ";" + progress;

				return catchup_time;
			}

			@Override
			protected void onPostExecute(String moment)
			{
				// The three fields are split out of the string in the order they were joined.
				// While the OSD stays open the task runs again every second; once the OSD is
				// hidden, or the controller is cleared, the loop stops.
				if (!isFinishing())
				{
					catchup_time.setText(moment.split(";")[0]);
					catchup_date.setText(moment.split(";")[1]);
					catchup_progressbar.setProgress(Integer.parseInt(moment.split(";")[2]));

					if (catchup_media_controller != null && catchup_media_controller.isShowing()) handler.postDelayed(UpdateProgressBar, 1000);
				}
			}
		}
	}
}
