/*
 * Plays one VOD in a full-screen VideoView with its own MediaController, optional SRT subtitles, a
 * resume prompt and analytics logging. The static fields video_url, current_vod and has_sub must
 * be set before the activity starts. onCreate wires the player listeners, asks whether to resume
 * when the stored VOD_URL equals video_url, then posts PlayVideo. That task downloads the subtitle
 * files and builds the stream URI in the background, then hands it to the view. onPrepared parses
 * the subtitles, seeks if resuming, starts playback and schedules logs; the Subtitle runnable then
 * polls the position, and the back key saves or clears the resume point.
 */
package com.mivivo.buddy.webtv.vod.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.Caption;
import com.mivivo.buddy.webtv.FormatSRT;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.TimedTextObject;
import com.mivivo.buddy.webtv.adapters.SubtitleAdapter;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class VODActivity extends Activity implements MediaController.MediaPlayerControl {
	/**
	 * What for myGuiHandler: arg1 == 1 means fast-forward guarded by tag_one, any other value
	 * means rewind guarded by tag_two, and arg2 is the delay in ms before the next repeat.
	 */
	public static final int MESSAGE_CHECK_BTN_STILL_PRESSED = 1;
	private Handler mHandler = new Handler();
	/**
	 * Monitor held by myGuiHandler for the whole handling of each message.
	 */
	public Object lock = new Object();
	/**
	 * Set by the caller before launch. It is compared with the stored VOD_URL for resuming, and
	 * the encryptURL3 branch appends an auth query to it in place.
	 */
	public static String video_url;
	/**
	 * Read both on the main thread and from the background tasks; must be non-null, since
	 * PlayVideo reads its url before any null check.
	 */
	public static VODObject current_vod;
	private VideoView video_view;
	private MediaController media_controller;
	private Dialog subtitle_menu_popup;
	private MediaPlayer player;
	/**
	 * A quarter of the media duration in ms, set in onPrepared and used to space the four
	 * screen-view logs.
	 */
	private int interval;
	private ProgressDialog progress_dialog;
	/**
	 * The activity's own record of whether the controller is visible; toggleController flips it
	 * rather than asking the controller.
	 */
	private boolean show;
	/**
	 * A null tag ends the repeating seek in myGuiHandler.
	 */
	private String tag_one;
	private String tag_two;
	/**
	 * Chosen in the resume dialog before PlayVideo is posted; onPrepared only seeks to the saved
	 * position when it is true.
	 */
	private boolean do_resume;
	/**
	 * Decides whether PlayVideo downloads the subtitle files before playback.
	 */
	public static boolean has_sub;
	/** This boolean becomes true when user click any subtitle menu item and remains true untill running subtitle thread finds it */
	private boolean track_changed;
	/** This TextView is used to display subtitle on it. */
	private TextView display_subtitle;
	/** Parsed subtitle tracks, keyed by their index in the VOD's subtitle list. */
	private HashMap<Integer, TimedTextObject> languages;
	
	/**
	 * Captions of the selected track, swapped in from languages by the Subtitle runnable whenever
	 * track_changed is set.
	 */
	private Collection<Caption> subtitles;
	/**
	 * Popup labels. Index 0 is the no-subtitle entry and index p is languages key p-1, so the two
	 * must be filled in step.
	 */
	private ArrayList<String> menu;
	public static Activity this_activity;

	/**
	 * Wall-clock milliseconds at the moment the stream URI was handed to the view.
	 */
	private long video_timing;

	/**
	 * Key into languages of the track being shown; -1 means subtitles are off and the Subtitle
	 * runnable does nothing.
	 */
	private int last_track;

	/**
	 * Once true, the Subtitle runnable stops reposting itself; set when the user confirms leaving
	 * with the back key.
	 */
	private boolean stop_loop;

	/**
	 * Repeats a seek while a button is held: each message does one fastForward or rewind, drops
	 * pending messages so only one is queued, and resends a copy after arg2 ms. A copy is sent
	 * because the message being handled still belongs to the looper.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler myGuiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (VODActivity.this.lock) {
				switch (msg.what) {
				case MESSAGE_CHECK_BTN_STILL_PRESSED:
						String tag = (msg.arg1 == 1) ? tag_one
								: tag_two;
						if (tag != null) {
							Message msg1 = new Message();
							msg1.copyFrom(msg);
							if (msg.arg1 == 1)
								media_controller.fastForward();
							else
								media_controller.rewind();
							myGuiHandler.removeMessages(MESSAGE_CHECK_BTN_STILL_PRESSED);
							myGuiHandler.sendMessageDelayed(msg1, msg1.arg2);
						}
					break;
				}
			}
		}
	};
	
	
	/**
	 * Teardown stops subtitle polling, stops playback, then resets and releases the player. Each
	 * step has its own try, so one failure does not skip the rest; finish() keeps the activity
	 * from coming back after it is hidden.
	 */
	@Override
	public void onStop() {
		mHandler.removeCallbacks(Subtitle);
		try {
			if (this.video_view.isPlaying()) {
				try {
					this.video_view.stopPlayback();
				} catch (Exception f) {
					f.printStackTrace();
				}
			}
		} catch (Exception g) {
			g.printStackTrace();
		}
		
		try {
			if (player != null)
				player.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// release is not null-guarded; with no player the exception lands in the catch.
			player.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.finish();
		player = null;
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod_activity);
		VODActivity.this_activity = this;
		menu = new ArrayList<String>();
		
		// Starts true so the first Subtitle run loads the captions of last_track.
		this.track_changed = true;
		Util.context = this;
		FrameLayout parent = (FrameLayout) this.findViewById(R.id.video_layout);
		video_view = (VideoView) this.findViewById(R.id.video_view);
		this.display_subtitle = (TextView) this.findViewById(R.id.subtitle_display);
		// The hide-navigation flag exists only from API 14 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			parent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		this.languages = new HashMap<>();
		
		progress_dialog = null;
		media_controller = new MediaController(this, true);
		media_controller.setAnchorView(parent);
		// The controller drives playback through this activity's MediaPlayerControl methods, which
		// delegate to player.
		media_controller.setMediaPlayer(this);
		video_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				toggleController();
				// Returning false leaves the touch unconsumed after toggling the controller.
				return false;
			}
		});
		video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Until this point player is null and the control methods return their defaults.
				player = mp;
				try {
					menu.add(getString(R.string.nosubtitle));
					if (current_vod.subtitles.size() > 0) {
						
						int k = 0;
						// Each subtitle is read from the files directory, where PlayVideo saved
						// it, under its URL file name with .zip turned into .srt. The first
						// failure breaks the loop, so later tracks are neither parsed nor listed,
						// which keeps menu position p matched to languages key p-1. With three
						// subtitles whose second file is missing, menu becomes [none, title0] and
						// languages holds only key 0.
						for (int i = 0; i < current_vod.subtitles.size(); i++) {

							try {
								String url = Global.getFilenameFromUrl(current_vod.subtitles.get(i).url);
								String filename = url.replace(".zip", ".srt");

								File s = new File(getApplicationContext()
										.getFilesDir(), Global.getFilenameFromUrl(filename));
								FormatSRT format = new FormatSRT();
								TimedTextObject tt = format.parseFile(filename, new FileInputStream(s));
								languages.put(i, tt);
								menu.add(current_vod.subtitles.get(k).title);
								k++;
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
						// The first parsed track is shown by default.
						last_track = 0;
						mHandler.post(Subtitle);
					}
					
					// Resumes only if the user said yes and the stored URL still equals video_url.
					if(do_resume & utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.VOD_URL, ""), video_url))
					{
						try{
							// -1 is the default when no position was saved, and it skips the seek.
							int p = Global.shared_preference.getInt(BraradexCacheKey.VOD_POSITION, -1);
							if(p >= 0)
							{
								player.seekTo(p);
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
					}	
					video_view.start();
					// With a 120000 ms duration, interval is 30000, so the 25/50/75/100% logs are
					// queued 30, 60, 90 and 120 s of wall-clock time after start. Pausing does not
					// delay them; sendlogRunnable just skips a mark that finds the player not
					// playing.
					interval = mp.getDuration()/4;
					mHandler.postDelayed(new sendlogRunnable(25), interval);
					mHandler.postDelayed(new sendlogRunnable(50), interval*2);
					mHandler.postDelayed(new sendlogRunnable(75), interval*3);
					mHandler.postDelayed(new sendlogRunnable(100), interval*4);
					new SendVodHits().execute(0);
				} catch (Exception e) {
					// Any failure while preparing is reported as an invalid URL.
					Toast.makeText(VODActivity.this, getString(R.string.urlinvalid), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}		
		});
		video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				// Logs the error code, then returns true so MediaPlayer does not go on to call the
				// completion listener.
				SendAnalyticsLogs.logVodErrors("VOD", arg1+"", current_vod.title, "player default");
				Toast.makeText(VODActivity.this, getString(R.string.urlinvalid), Toast.LENGTH_LONG).show();
				return true;
			}
		});
		video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Natural end: the watched share is logged and the activity closes.
				new SendPlaytimeLog().execute(0);
				finish();
			}
		});
		
		stop_loop = false;

		// The dialog cannot be cancelled, so one button must be chosen, and both paths post
		// PlayVideo.
		if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.VOD_URL, ""), video_url)) {
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.resumevod))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					do_resume = true;
					mHandler.post(PlayVideo);	
				}
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					do_resume = false;
					mHandler.post(PlayVideo);
				}
			}).setCancelable(false).show();
		} else {
			do_resume = false;
			mHandler.post(PlayVideo);
		}
	}

	/**
	 * Same teardown as onStop plus the progress dialog; after onStop has run, player is already
	 * null here.
	 */
	@Override
	public void onDestroy() {
		
		mHandler.removeCallbacks(Subtitle);
		
		if (progress_dialog != null && progress_dialog.isShowing()) {
			progress_dialog.dismiss();
			progress_dialog = null;
		}
			
		try {
			if (this.video_view.isPlaying()) {
				try {
					this.video_view.stopPlayback();
				} catch (Exception f) {
					f.printStackTrace();
				}
			}
		} catch (Exception g) {
			g.printStackTrace();
		}

		try {
			if (player != null)
				player.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			player.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		player = null;
		super.onDestroy();
	}
	
	/**
	 * Cuts the decimal string after numDigits fraction digits without rounding. For 3.14159 and 2,
	 * idx is 1 and the length 7 exceeds 3, so substring(0, 4) gives "3.14". Text with fewer
	 * digits, such as 12.5 with 3, comes back unchanged.
	 */
	String truncateDouble(double number, int numDigits) {
		String arg = number+"";
		int idx=arg.indexOf('.');
		if (idx==-1) {
			return arg;
		} 
		else if (arg.length() > idx+numDigits) {
			arg=arg.substring(0,idx+numDigits+1);
		}
		return arg;
	}
	
	/** Reposts itself every 100 ms until <b>stop_loop</b> is set and shows the caption of the selected
	 * track that matches the player's current position.*/
	private Runnable Subtitle = new Runnable() {
		// With no track selected or while paused, the tick does nothing but still reposts.
		public void run() {	
			try {
				if(last_track < 0 || !player.isPlaying()) {
					
				} else {
					int currentPos = player.getCurrentPosition();
					if(track_changed) {
						// A new selection takes effect on the next tick, at most 100 ms later.
						subtitles = languages.get(last_track).captions.values();
						track_changed = false;
					}
					// seek_moved is public and static. When it is set, the previous caption is
					// cleared once, so text from before a seek is not kept.
					if(seek_moved) {
						seek_moved = false;
						display_subtitle.setText("");
					}
					// Scans captions in the order captions.values() gives. The first one covering
					// the position is shown and the scan stops, and each caption already past
					// clears the text. At 5000 ms with captions 1000–4000 and 6000–8000, the first
					// clears the view and the second neither covers nor is past, so the view stays
					// blank between them.
					for (Caption caption : subtitles) {
						if (currentPos >= caption.start.mseconds
								&& currentPos <= caption.end.mseconds) {
							display_subtitle.setText(Html
									.fromHtml(caption.content));
							break;
						} else if (currentPos > caption.end.mseconds) {
							display_subtitle.setText("");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Removing pending copies before reposting keeps at most one Subtitle queued, even
			// when onPrepared posts it again.
			mHandler.removeCallbacks(Subtitle);
			if (!stop_loop)
				mHandler.postDelayed(this, 100);
		}
	};

	public static boolean seek_moved;
	
	/**
	 * Starts the PlayVideo task from the main thread once the resume choice is known.
	 */
	private Runnable PlayVideo = new Runnable() {
		public void run() {
			new PlayVideo().execute(0);
		}
	};


	/**
	 * Each control method guards against a null player, and the getters catch exceptions,
	 * returning 0 or false.
	 */
	@Override
	public void start() {
		if (player != null)
			player.start();
	}

	@Override
	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	@Override
	public int getDuration() {
		int i = 0;
		try {
			if (player != null)
				i = player.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	@Override
	public int getCurrentPosition() {
		int i = 0;
		try { 
			if (player != null)
				i = player.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	@Override
	public void seekTo(int pos) {
		try {
			if (player != null)
				player.seekTo(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isPlaying() {
		boolean b = false;
		try {
			if (player != null)
				b = player.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Reports the share already played, not what is buffered. For 30000 of 120000 ms it gives 25;
	 * a zero duration throws inside the try and 0 is returned.
	 */
	@Override
	public int getBufferPercentage() {
		int i = 0;		
		try {
			if (player != null)
				i = player.getCurrentPosition() * 100 / player.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	@Override
	public boolean canPause() {
		// Pausing is reported possible only while playing.
		boolean b = false;		
		try {
			if (player != null)
				b = (player.isPlaying());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Playback is always full screen, so toggleFullScreen has nothing to do.
	 */
	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void toggleFullScreen() {
	}

	private void toggleController() {
		show = !show;
		if (show) {
			media_controller.show();
		} else {
			media_controller.hide();
		}
	}

	/**
	 * Back is always consumed, so the activity only closes through the confirmation dialog. Menu
	 * and D-pad centre toggle the controller, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(VODActivity.this)
			.setMessage(getString(R.string.stopvod))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new SendPlaytimeLog().execute(0);
					stop_loop = true;
					// The position is saved unless it equals the duration or reading it fails. In
					// either of those cases both keys are removed, so a finished or broken video
					// is not offered for resume.
					int p = -1;
					try {
						p = player.getCurrentPosition();
						if(p == player.getDuration())
							p = -1;
					} catch(Exception e) {
						e.printStackTrace();
						p = -1;
					}
					if(p >= 0) {
						Global.shared_preference.setValue(BraradexCacheKey.VOD_POSITION, p);
						Global.shared_preference.setValue(BraradexCacheKey.VOD_URL, video_url);
					} else {
						Global.shared_preference.deleteKey(BraradexCacheKey.VOD_POSITION);
						Global.shared_preference.deleteKey(BraradexCacheKey.VOD_URL);
					}
					finish();
				}
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).setCancelable(false).show();
			break;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			toggleController();
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
	
	@Override
	public int getAudioSessionId() {
		return 0;
	}
	
	/**
	 * Shows a spinner, then in the background downloads the subtitles and works out the stream
	 * URI, and on the main thread gives that URI to the view, which then prepares and calls
	 * onPrepared.
	 */
	private class PlayVideo extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Cleared when any subtitle download fails; playback is then not started.
		 */
		boolean ok = true;
		private String token_error = "";
		/**
		 * Stays null if a token request throws.
		 */
		Uri video_uri = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			progress_dialog = new ProgressDialog(VODActivity.this);
			progress_dialog.setIndeterminate(true);
			progress_dialog.setCancelable(false);
			progress_dialog.setMessage(getString(R.string.downloading));					 
			progress_dialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			
			// An empty URL skips the downloads; onPostExecute then reports it as invalid.
			if(current_vod.url.length() !=0){ 
				Global.shared_preference.setValue(BraradexCacheKey.LAST_MOVIE_SEEN, current_vod.title);
				if(has_sub){	
					// has subtitles
					// load subtitles
					log.i("@@testo subs has_sub true ");
					String url, dirPath, filename = "";
					for (SubtitleObject s : current_vod.subtitles) {					
						url = s.url;
						// The saved name is the text after the last '/', with .zip replaced by
						// .srt. The download is blocking, which is allowed on this background
						// thread, and each one gets a new single-thread executor.
						filename = url.substring(url.lastIndexOf('/') + 1,
								url.length()).replace(".zip", ".srt");
						dirPath = getFilesDir().getAbsolutePath();
						// Each subtitle is downloaded into the app's files directory before playback is
						// asked for: onPostExecute checks ok and onPrepared reads the files.
						if (!AndroidNetworking
								.download(url, dirPath, filename).setTag("downloadSubtitleFileFromUrl")
								.setPriority(Priority.HIGH).setExecutor(Executors.newSingleThreadExecutor()).build().setAnalyticsListener(new AnalyticsListener() {
						            @Override
						            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
						                log.i( "downloadSubtitleFileFromUrl timeTakenInMillis : " + timeTakenInMillis);
						                log.i( "downloadSubtitleFileFromUrl bytesSent : " + bytesSent);
						                log.i( "downloadSubtitleFileFromUrl bytesReceived : " + bytesReceived);
						                log.i( "downloadSubtitleFileFromUrl isFromCache : " + isFromCache);
						            }
						        }).setDownloadProgressListener(new DownloadProgressListener() {
									@Override
									public void onProgress(long bytesDownloaded,long totalBytes) {
									}
								}).executeForDownload().isSuccess()) {
							// handle error
							log.i("@@Load Subtitle false ");
							ok = false;
						}
					} 
				}
			}
						
			// Picks one of four URIs. If the token's first non-blank character is '1' and
			// encryption is "1", a token is fetched and both the token and &auth= are appended. If
			// only the token starts with '1', just the token is appended. If only encryption is
			// "1", ?auth= is appended. Otherwise the bare URL is used.
			if (current_vod != null) {
				

				// encrypt url
				
				if (current_vod.token != null
						&& current_vod.token
								.trim()
								.toLowerCase(Locale.getDefault())
								.toCharArray()[0] == '1'
						&& current_vod.encryption.equals("1")) {
					// A null TokenUrl or "-1" in any case means there is no token service.
					if (!(current_vod.TokenUrl == null || utility
							.stringCompareIgnoreCase(
									current_vod.TokenUrl, "-1"))) {
						log.i("encryptURL1");
						try {
							HashMap<String, String> param = MakeWebRequests.httpRequestParameters1();
							// Blocking POST with the parameters from httpRequestParameters1 and
							// the device's http.agent as user agent.
							ANResponse<JSONObject> response = AndroidNetworking.post(current_vod.TokenUrl)
									.setUserAgent(System.getProperty("http.agent"))
									.addBodyParameter(param).setTag("getToken")
									.setPriority(Priority.HIGH).build().setAnalyticsListener(new AnalyticsListener() {
								@Override
								public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
									log.i( "getToken timeTakenInMillis : " + timeTakenInMillis);
									log.i( "getToken bytesSent : " + bytesSent);
									log.i( "getToken bytesReceived : " + bytesReceived);
									log.i( "getToken isFromCache : " + isFromCache);
								}
							}).executeForJSONObject();

							if (response.isSuccess()) {

								// The JSON result is read as ServerResponseObject<String>, whose
								// extra_data carries the token; null becomes an empty string, so
								// the URL simply gets no token.
								GsonBuilder gson = new GsonBuilder();
								java.lang.reflect.Type collectionType = new TypeToken<ServerResponseObject<String>>() {
								}.getType();
								ServerResponseObject<String> token_response2 = gson
										.create()
										.fromJson(
												String.valueOf(response.getResult()),
												collectionType);
								String token_value = "";
								if (token_response2.extra_data!=null) {
									token_value = token_response2.extra_data;
								} else {
									token_value = "";
								}
								// The token is joined to video_url with no separator added, then
								// &auth= follows.
								video_uri=Uri.parse(video_url+token_value+"&auth="+ Util.Auth()); 	
							} else {
								
								// On a failed request the bare URL is played and token_error is
								// set to "1".
								token_error = "1";
								video_uri=Uri.parse(video_url); 
								 log.i("Error : "+response.getError().toString());
							}

						} catch (Exception e) {
							// An exception here leaves video_uri null.
							e.printStackTrace();
						}
					} else {
						// Without a token URL no token can be had: the bare URL is played, as after
						// a failed token request.
						video_uri=Uri.parse(video_url);
					}
				} else {
					if (current_vod.token != null && current_vod.token.trim().toLowerCase(	Locale.getDefault()).toCharArray()[0] == '1') {
						if (!(current_vod.TokenUrl == null || utility
								.stringCompareIgnoreCase(
										current_vod.TokenUrl, "-1"))) {
							log.i("encryptURL2");
							try {
								HashMap<String, String> param = MakeWebRequests.httpRequestParameters1();			
								ANResponse<JSONObject> response = AndroidNetworking.post(current_vod.TokenUrl)
										.setUserAgent(System.getProperty("http.agent"))
										.addBodyParameter(param).setTag("getToken")
										.setPriority(Priority.HIGH).build().setAnalyticsListener(new AnalyticsListener() {
									@Override
									public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
										log.i( "getToken timeTakenInMillis : " + timeTakenInMillis);
										log.i( "getToken bytesSent : " + bytesSent);
										log.i( "getToken bytesReceived : " + bytesReceived);
										log.i( "getToken isFromCache : " + isFromCache);
									}
								}).executeForJSONObject();
								if (response.isSuccess()) {
									GsonBuilder gson = new GsonBuilder();
									java.lang.reflect.Type collectionType = new TypeToken<ServerResponseObject<String>>() {
									}.getType();							
									ServerResponseObject<String> token_response1 = gson.create().fromJson(
													String.valueOf(response.getResult()),
													collectionType);
										
									String token_value = "";
									if (token_response1.extra_data!=null) {
										token_value = token_response1.extra_data;
									} else {
										token_value = "";
									}
									video_uri=Uri.parse(video_url+token_value);
								} else {
									token_error = "1";
									video_uri=Uri.parse(video_url); 
									log.i("Error : "+response.getError().toString());
								}	
								

							} catch (Exception e) {
								e.printStackTrace();						
							}
						} else {
							// Without a token URL no token can be had: the bare URL is played, as
							// after a failed token request.
							video_uri=Uri.parse(video_url);
						}
					} else {
						if (current_vod.encryption.equals("1")) {
							log.i("encryptURL3");
							// Changes the static video_url itself, so the VOD_URL saved on back
							// includes the auth query.
							video_url = video_url+ "?" + "auth=" + Util.Auth();
							video_uri=Uri.parse(video_url); 
						
						} else {
							log.i("encryptURL4");
							video_uri=Uri.parse(video_url); 
						}
					}
				}
				
			}
			return 0;
		}

		/**
		 * Checks in order: a failed subtitle download, then an empty URL; only if both pass is the
		 * URI set on the view.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (progress_dialog != null && progress_dialog.isShowing()) {
				progress_dialog.dismiss();
			}
			if (!ok) {
				Toast.makeText(VODActivity.this,
						getString(R.string.videoplaybackfail), Toast.LENGTH_LONG)
						.show();
			}else if (current_vod.url.length() == 0) {
				Toast.makeText(VODActivity.this, getString(R.string.urlinvalid), Toast.LENGTH_LONG).show();
			} else{
			
				// Without subtitles the controller's subtitle button is hidden.
				if (current_vod.subtitles.size() == 0) {
					media_controller.hideSubtitleButton(true);
					video_view.setVideoURI(video_uri);
					video_view.requestFocus();
					video_timing = Calendar.getInstance().getTime().getTime();
				} else {				
					media_controller.hideSubtitleButton(false);
					// Each click builds a new popup from menu, so labels added in onPrepared are
					// always current.
					media_controller
							.setSubtitleListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									toggleController();
									subtitle_menu_popup = new Dialog(
											VODActivity.this);
									subtitle_menu_popup.setCancelable(true);
									subtitle_menu_popup
											.setCanceledOnTouchOutside(true);
									subtitle_menu_popup
											.setContentView(R.layout.subtitle_menu_popup);
									ListView subtitle_list_view = (ListView) subtitle_menu_popup
											.findViewById(R.id.subtitle_list_view);
									log.i("@@testo subs menu.size() "
											+ menu.size());
									final SubtitleAdapter subtitle_adapter = new SubtitleAdapter(
											VODActivity.this,
											R.layout.subtitle_adapter,
											menu.toArray(
													new String[menu.size()]));
									subtitle_list_view
											.setAdapter(subtitle_adapter);
									subtitle_list_view
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> arg0,
														View arg1, int pos,
														long arg3) {
													// Position 0 turns subtitles off and clears the text
													// on the main thread. Position p selects languages
													// key p-1 and flags track_changed, so choosing
													// position 2 shows track 1.
													if (player != null) {
														try {
															if (pos == 0) {
																last_track = -1;
																mHandler.post(new Runnable() {
					
																	@Override
																	public void run() {
																		display_subtitle.setText("");
																	}
																});
																
															} else {						
																last_track = pos-1;													
																track_changed = true;
															}
															// Marks the chosen label for the adapter, which is
															// redrawn at once.
															SubtitleAdapter.current = menu
																	.get(pos);
															subtitle_adapter
																	.notifyDataSetChanged();
														} catch (Exception e) {
															e.printStackTrace();
														}
														subtitle_menu_popup
																.dismiss();
													}
												}
											});
									// Before onPrepared fills menu it is empty, and no popup is
									// shown.
									if (menu.size()>0) {
										subtitle_menu_popup.show();
									}
									
								}
							});
					video_view.setVideoURI(video_uri);
					video_view.requestFocus();
					video_timing = Calendar.getInstance().getTime().getTime();
				}
				
			}
		}
	}
	
	/**
	 * Sends one hit log for the VOD off the main thread, once per prepare.
	 */
	private class SendVodHits extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {	
			try {
				SendAnalyticsLogs.logVodHit("VOD", current_vod.title);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		
	}

	
	private class SendPlaytimeLog extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {	
			try {
				// Integer division keeps whole seconds: 45500 ms gives 45. With a 120000 ms
				// duration, x is 37.5, a is 3 and the logged percentage is 30. Only plays of at
				// least 15 s and under 108000 s are logged.
				float time_played = (float) (player.getCurrentPosition()/1000);
				// getDuration is in milliseconds, so it is turned into seconds too.
				float x = (time_played/(player.getDuration()/1000f))*100;
				int a = (int)(x/10);
				int percentage = a * 10;
				log.i("@@perqindja e pare e filmit", x+"");
				if(time_played >= 15 && time_played < 108000.0)
					SendAnalyticsLogs.logMovieEnd("VOD", current_vod.title, percentage, "player default");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		
	}
	
	
	/**
	 * Sends one screen-view log labelled with the percentage, such as "50%".
	 */
	private class SendScreenLog extends AsyncTask<Integer, Integer, Integer> {

		private int interval;
		

		public SendScreenLog(int percentageInterval){
			this.interval = percentageInterval;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Thread.currentThread().setName("SleepTask");	
			
			log.i("^perqindja e pare e filmit", interval + "%");
			SendAnalyticsLogs.logVodScreenView("vod", "" + interval + "%", current_vod.title, "player default");
			
			return 0;
		}		
		
		
		@Override
		protected void onPostExecute(Integer result) {
			
		}
	}
	

	/**
	 * Runs on the main handler at each quarter mark and logs only if the player is playing at that
	 * instant; a skipped mark is not retried.
	 */
	public class sendlogRunnable implements Runnable {
		private int percentageInterval;
		
		public sendlogRunnable(int percentageInterval){
			this.percentageInterval = percentageInterval;
		}
		
		public void run() {
				if (player != null && player.isPlaying()) {
			    	new SendScreenLog(percentageInterval).execute(0);
				}
			}
		}
}
