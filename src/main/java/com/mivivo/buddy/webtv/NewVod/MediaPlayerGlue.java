/*
 * Drives a Leanback playback controls row for video. It builds the transport actions and their
 * presenter, runs a handler loop that refreshes progress every update period, and turns remote key
 * presses on the focused seek action into seekTo calls on a subclass. onItemSelected records which
 * action has focus, and onKey reads it to choose between its own jump logic and the default glue
 * handling. Seeking past the end pauses playback and schedules end-of-movie work that notifies the
 * state listener, updates shared preferences and sends a play-time analytics log in the
 * background. Title and art come from the MediaMetaData given to setMediaMetaData.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.leanback.app.PlaybackFragment;
import androidx.leanback.app.PlaybackFragmentGlueHost;
import androidx.leanback.media.PlaybackControlGlue;
import android.support.v17.leanback.supportleanbackshowcase.app.media.MediaMetaData;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;
import com.squareup.picasso.Picasso;

public abstract class MediaPlayerGlue extends PlaybackControlGlue implements
		OnItemViewSelectedListener {

	private static final String TAG = "MusicMediaPlayerGlue";
	/**
	 * Fast-forward and rewind jump 60000 ms, one minute, per handled key press.
	 */
	public static final int FAST_FORWARD_REWIND_STEP = 1000 * 60;
	/**
	 * Skip next and skip previous act as smaller 10000 ms (ten second) jumps in onKey, not as
	 * track changes.
	 */
	public static final int NEXT_PREVIOUS_STEP = 1000 * 10;
	/**
	 * Minimum gap in milliseconds between two handled jumps; onKey ignores presses that arrive
	 * sooner after mLastKeyDownEvent.
	 */
	public static final int FAST_FORWARD_REWIND_REPEAT_DELAY = 200;
	/**
	 * Message code for the progress loop run by mHandler.
	 */
	private static final int REFRESH_PROGRESS = 1;

	public interface OnMediaStateChangeListener {
		void onMediaStateChanged(MediaMetaData metaData, int mMediaState);
	}

	/**
	 * Read by the end-of-movie runnable, which fires the finished-state work only if both this and
	 * endOfMovie are true when it runs.
	 */
	boolean closePlayer = true;
	/**
	 * Set when a jump is clamped to the media duration and cleared at the start of every onKey
	 * call in the AppID 1/4 branch, so a key press within the 4000 ms delay suppresses the pending
	 * end-of-movie work.
	 */
	boolean endOfMovie = false;
	private final Context mContext;
	boolean controlsHidden = false;
	private boolean stop_loop;
	/**
	 * Cover art loaded by SetDetailsImage on a background thread; getMediaArt returns it, so it
	 * stays null until that task finishes.
	 */
	private BitmapDrawable image_drawable;
	/**
	 * Static, so one value is shared by every glue instance; onKey sets it on each handled jump.
	 */
	public static boolean seek_moved;
	/**
	 * For AppIDs other than 1 and 4, onKey flips this on each key event and consumes the event
	 * whenever it was true, so only every second event reaches the default handling;
	 * countInitialized counts the consumed ones.
	 */
	public boolean isEven = true;
	public  int countInitialized;
	public TextView display_subtitle;

	private PlaybackControlsRow.SkipNextAction mSkipNextAction;
	private PlaybackControlsRow.SkipPreviousAction mSkipPreviousAction;
	private PlaybackControlsRow.FastForwardAction mFastForwardAction;
	private PlaybackControlsRow.RewindAction mRewindAction;
	private PlaybackControlsRow.PlayPauseAction mPlayPauseAction;

	protected OnMediaStateChangeListener mMediaFileStateChangeListener;

	/**
	 * Each REFRESH_PROGRESS message updates progress and queues the next one, forming a loop that
	 * runs until enableProgressUpdating(false) removes the pending message.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case REFRESH_PROGRESS:
					MediaPlayerGlue.this.updateProgress();
					queueNextRefresh();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Hook called from onCreateControlsRowAndPresenter after the adapter is attached to the row;
	 * it is empty here, so no secondary actions appear unless a subclass adds them.
	 */
	protected void addSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {

	}

	public void setupControlsRowPresenter(PlaybackControlsRowPresenter presenter) {
		log.i("@@setupControlsRowPresenter");
		presenter
				.setProgressColor(getContext().getResources().getColor(R.color.player_progress_color));
		presenter.setBackgroundColor(getContext().getResources().getColor(
				R.color.player_background_color));
	}

	/** Controls row created together with its presenter. */
	protected PlaybackControlsRow mControlsRow;

	/** Seek keys are handled only once this is true. */
	protected boolean mInitialized = false;

	/**
	 * Creates the five transport actions, registers itself as the fragment's selection listener so
	 * onKey knows the focused action, and attaches to the fragment through a glue host.
	 */
	public MediaPlayerGlue(Context context, PlaybackFragment fragment) {
		super(context, new int[] { 1 });

		mContext = context;

		mSkipNextAction = new PlaybackControlsRow.SkipNextAction(mContext);
		mSkipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(mContext);
		mFastForwardAction = new PlaybackControlsRow.FastForwardAction(mContext);
		mRewindAction = new PlaybackControlsRow.RewindAction(mContext);
		mPlayPauseAction = new PlaybackControlsRow.PlayPauseAction(mContext);

		// Let the controls fade in and out during playback.
		setFadingEnabled(true);

		fragment.setOnItemViewSelectedListener(this);
		setHost(new PlaybackFragmentGlueHost(fragment));
	}

	/**
	 * Sets the listener to be called when the media file finished.
	 */
	public void setOnMediaFileFinishedPlayingListener(
			OnMediaStateChangeListener listener) {
		mMediaFileStateChangeListener = listener;
	}

	/**
	 * The order matters: super creates the row and presenter first, the secondary adapter is
	 * attached before addSecondaryActions fills it, and colors are applied last to the presenter
	 * just created.
	 */
	@Override
    protected void onCreateControlsRowAndPresenter() {
        super.onCreateControlsRowAndPresenter();
        PlaybackControlsRowPresenter presenter = getControlsRowPresenter();
        mControlsRow = getControlsRow();
        ArrayObjectAdapter secondaryActions = new ArrayObjectAdapter(new ControlButtonPresenterSelector());
        mControlsRow.setSecondaryActionsAdapter(secondaryActions);
        addSecondaryActions(secondaryActions);
        setupControlsRowPresenter(presenter);
    }

	@Override
	public void enableProgressUpdating(final boolean enabled) {
		Log.d(TAG, "enableProgressUpdating: " + enabled);
		if (!enabled) {
			mHandler.removeMessages(REFRESH_PROGRESS);
		} else {
			queueNextRefresh();
		}
	}

	/**
	 * Removing any pending refresh before sending keeps at most one REFRESH_PROGRESS message
	 * queued, so repeated enable calls do not speed up the loop.
	 */
	private void queueNextRefresh() {
		Message message = mHandler.obtainMessage(REFRESH_PROGRESS);
		mHandler.removeMessages(REFRESH_PROGRESS);
		mHandler.sendMessageDelayed(message, this.getUpdatePeriod());
	}

	@Override
	public void onActionClicked(Action action) {
		log.i("@@MediaPlayerGlue");

		super.onActionClicked(action);
		// Refresh the controls after each click.
		onMetadataChanged();
	}

	/**
	 * Action focused in the controls row, set by onItemSelected and null when focus is on a
	 * non-action item.
	 */
	private Action mSelectedAction;
	/**
	 * Time of the last handled jump, which onKey uses to ignore presses within
	 * FAST_FORWARD_REWIND_REPEAT_DELAY.
	 */
	private long mLastKeyDownEvent = 0;
	/**
	 * Only the latest end-of-movie runnable stays posted, because a new one removes its
	 * predecessor first.
	 */
	private Runnable mEndOfMovieRunnable;


	/**
	 * Returns true when the key was consumed. The jump path needs a focused seek action,
	 * mInitialized true, the select key, and more than 200 ms since the last handled jump;
	 * otherwise the event goes to super.onKey.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean returnValue = false;
		boolean veprimi = false;

		log.i("@@video onKey event" + event.getCharacters());
		
		if(Util.AppID.equalsIgnoreCase("1") || Util.AppID.equalsIgnoreCase("4"))
		{
			veprimi = false;
			endOfMovie = false;

			// On release 5.1.1 the select key is ENTER, any key action counts, and the
			// closed-captioning action also qualifies. Elsewhere only DPAD_CENTER on ACTION_DOWN
			// counts.
			if (Build.VERSION.RELEASE.equalsIgnoreCase("5.1.1")) {
				log.i("@@video lollipop 5.1.1");
				veprimi = (mSelectedAction instanceof PlaybackControlsRow.RewindAction || mSelectedAction instanceof PlaybackControlsRow.FastForwardAction) ? true
						: false;
				veprimi = (veprimi || mSelectedAction instanceof PlaybackControlsRow.SkipNextAction) ? true
						: false;
				veprimi = (veprimi || mSelectedAction instanceof PlaybackControlsRow.SkipPreviousAction) ? true
						: false;
				veprimi = (veprimi || mSelectedAction instanceof PlaybackControlsRow.ClosedCaptioningAction) ? true
						: false;
				veprimi = veprimi && mInitialized;

				log.i("@@video veprim6 " + veprimi);

				veprimi = veprimi
						&& ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ? true
						: false;
				log.i("@@video veprim7 " + veprimi + event.getKeyCode());

				veprimi = veprimi
						&& ((System.currentTimeMillis() - mLastKeyDownEvent) > MediaPlayerGlue.FAST_FORWARD_REWIND_REPEAT_DELAY) ? true
						: false;
				log.i("@@video veprim8 " + veprimi);
			} else {
				log.i("@@video else");
				veprimi = (mSelectedAction instanceof PlaybackControlsRow.RewindAction || mSelectedAction instanceof PlaybackControlsRow.FastForwardAction) ? true
						: false;
				veprimi = (veprimi || mSelectedAction instanceof PlaybackControlsRow.SkipNextAction) ? true
						: false;
				veprimi = (veprimi || mSelectedAction instanceof PlaybackControlsRow.SkipPreviousAction) ? true
						: false;

				veprimi = veprimi && mInitialized;

				veprimi = veprimi
						&& (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) ? true
						: false;

				veprimi = veprimi && event.getAction() == KeyEvent.ACTION_DOWN ? true
						: false;

				veprimi = veprimi
						&& ((System.currentTimeMillis() - mLastKeyDownEvent) > MediaPlayerGlue.FAST_FORWARD_REWIND_REPEAT_DELAY) ? true
						: false;
			}

			if (veprimi) {
				log.i("@@video veprim " + mSelectedAction);

				mLastKeyDownEvent = System.currentTimeMillis();
				// Fast-forward is the default jump, and the checks below replace it for the other
				// actions. Example: at 70000 ms, rewind gives 10000, skip next 80000 and skip
				// previous 60000.
				int position = this.getCurrentPosition()
						+ MediaPlayerGlue.FAST_FORWARD_REWIND_STEP;

				if (mSelectedAction instanceof PlaybackControlsRow.RewindAction)
					position = this.getCurrentPosition()
							- MediaPlayerGlue.FAST_FORWARD_REWIND_STEP;

				if (mSelectedAction instanceof PlaybackControlsRow.SkipNextAction)
					position = this.getCurrentPosition()
							+ MediaPlayerGlue.NEXT_PREVIOUS_STEP;

				if (mSelectedAction instanceof PlaybackControlsRow.SkipPreviousAction)
					position = this.getCurrentPosition()
							- MediaPlayerGlue.NEXT_PREVIOUS_STEP;

				// Closed captioning calls the addCaptions hook, which is empty here, and then
				// falls through to super.onKey because it is not one of the four jump actions.
				if (mSelectedAction instanceof PlaybackControlsRow.ClosedCaptioningAction) {

					if (mMediaMetaData != null)
						log.i("@@addCaptions perpara");

					addCaptions();

				}

				if (mSelectedAction instanceof PlaybackControlsRow.RewindAction
						|| mSelectedAction instanceof PlaybackControlsRow.SkipNextAction
						|| mSelectedAction instanceof PlaybackControlsRow.SkipPreviousAction
						|| mSelectedAction instanceof PlaybackControlsRow.FastForwardAction) {

					log.i("@@video seek to " + position);

					// Example: rewind at 30000 ms gives -30000, which is clamped to 0.
					if (position < 0) {
						position = 0;
					}

					// Example: with a duration of 100000 ms, fast-forward at 70000 gives 130000,
					// so playback seeks to 100000 and pauses, and the finish work is posted 4000
					// ms later.
					if (position > getMediaDuration()) {
						endOfMovie = true;
						position = getMediaDuration();

						Runnable r = new Runnable() {
							@Override
							public void run() {

								log.i("@@j_closePlayer  " + closePlayer);
								log.i("@@j_endOfMovie  " + endOfMovie);
								// The flags are checked when the runnable runs, not when it is
								// posted, so a later key press that reset endOfMovie cancels the
								// notification.
								if (closePlayer && endOfMovie == true) {
									// Passes state code 4 to the listener set through
									// setOnMediaFileFinishedPlayingListener.
									mMediaFileStateChangeListener
											.onMediaStateChanged(
													mMediaMetaData,
													4);
									// Stores -1 as the saved VOD position, and clears the
									// resume-from-another-device flag only when its stored URL
									// equals this movie's URL.
									Global.shared_preference.setValue(BraradexCacheKey.VOD_POSITION,-1);
									if (utility
											.stringCompareIgnoreCase(
													Global.shared_preference
															.getString(
																	BraradexCacheKey.VOD_RESUME_URL_FROM_ANOTHER_DEVICE,
																	""),
													mMediaMetaData
															.getMovieUrl())) {
										Global.shared_preference.setValue(BraradexCacheKey.VOD_RESUME_FROM_ANOTHER_DEVICE, false);

									}
									new SendPlaytimeLog().execute(0);
								}
							}
						};
						mHandler.removeCallbacks(mEndOfMovieRunnable);
						mEndOfMovieRunnable = r;
						mHandler.postDelayed(r, 4000);
						this.pause();
					}

					log.i("@@video seek to1 " + position);
					
					this.seek_moved = true;
					seekTo(position);
					returnValue = true;
					
				} else {
					returnValue = super.onKey(v, keyCode, event);
				}
			} else {
				returnValue = super.onKey(v, keyCode, event);
			}
			
		}else{
			
			// Alternates per event, whether down or up: the event is consumed while isEven is true
			// and forwarded on the next call.
			if(isEven){ 
				returnValue = true;
				countInitialized++;
				
				log.i("@@lalala");
				isEven = false;
			}else{
				isEven = true;
				returnValue = super.onKey(v, keyCode, event);
			} 
			
		}

		return returnValue;
	}
	
	public void addCaptions(){
	}
	
	/**
	 * Computes how far playback got as a percentage rounded down to a multiple of ten and logs it
	 * as a movie-end analytics event; the end-of-movie runnable starts it.
	 */
	public class SendPlaytimeLog extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				float time_played = getCurrentPosition();
				float time_in_seconds = getMediaDuration();
				// Example: position 4500000 of 6000000 gives 0.75, then 7.5, truncated to 7 and
				// sent as 70.
				float pro__ = time_played/time_in_seconds;
				float ppx = pro__ * 10;
				int pp = (int) ppx;


				log.i("^perqindja e pare e filmit","" + pro__);
				// Logs only for positions from 10 up to but not including 108000. Any exception is
				// printed and swallowed, and the task still returns 0.
				if (time_played >= 10 && time_played < 108000) {
					SendAnalyticsLogs.logMovieEnd("VOD",
							mMediaMetaData.getMediaTitle(),pp*10,"player default");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	@Override
	public boolean hasValidMedia() {
		return mMediaMetaData != null;
	}

	@Override
	public CharSequence getMediaTitle() {
		return hasValidMedia() ? mMediaMetaData.getMediaTitle() : "N/a";
	}

	@Override
	public CharSequence getMediaSubtitle() {
		return hasValidMedia() ? "" : "N/a";
	}

	/**
	 * Returns null when there is no metadata or no large image URL, and otherwise whatever
	 * SetDetailsImage last stored, which is null until that task completes.
	 */
	@Override
	public Drawable getMediaArt() {
		BitmapDrawable drawable;

		try {
			if (!hasValidMedia() || mMediaMetaData.getLargeimage() == null) {
				drawable = null;
			} else {
				drawable = image_drawable;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			drawable = null;
		}

		return drawable;
	}

	@Override
	public long getSupportedActions() {
		// Skip previous, rewind, play/pause, fast forward and skip next.
		return 496L;
	}

	/**
	 * Reports only two speeds: normal while playing, paused otherwise.
	 */
	@Override
	public int getCurrentSpeedId() {
		return isMediaPlaying() ? PLAYBACK_SPEED_NORMAL : PLAYBACK_SPEED_PAUSED;
	}

	/**
	 * Reports 1 while playing and 0 otherwise. Jumps in onKey and the percentage in
	 * SendPlaytimeLog both read position through this method, so a subclass override changes both.
	 */
	@Override
	public int getCurrentPosition() {
		return isMediaPlaying() ? 1 : 0;
	}

	/**
	 * Override to define action when skip to next is pressed.
	 */
	@Override
	public void next() {

	}

	/**
	 * Override to define action when skip to previous is pressed.
	 */
	@Override
	public void previous() {

	}

	/**
	 * Starts playback at normal speed.
	 */
	public void startPlayback() throws IllegalStateException {
		play(1);
	}

	protected abstract void seekTo(int position);

	protected MediaMetaData mMediaMetaData = null;

	public MediaMetaData getMediaMetaData() {
		return mMediaMetaData;
	}

	/**
	 * Calls onMetadataChanged so the controls row refreshes its title, subtitle and art from the
	 * new object.
	 */
	public void setMediaMetaData(MediaMetaData mediaMetaData) {
		mMediaMetaData = mediaMetaData;
		onMetadataChanged();
	}

	/**
	 * Tracks focus for onKey; any non-Action item clears mSelectedAction, so later keys go to the
	 * default handling.
	 */
	@Override
	public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
							   RowPresenter.ViewHolder rowViewHolder, Row row) {
		log.i("@@onItemSelected");
		if (item instanceof Action)
			mSelectedAction = (Action) item;
		else
			mSelectedAction = null;
	}
	
	  /**
	   * Fetches the image URL given to the constructor with Picasso's blocking get, which is why
	   * it runs in doInBackground, and wraps the bitmap for getMediaArt. If anything fails, it
	   * stores the no_image_available drawable instead.
	   */
	  public class SetDetailsImage extends AsyncTask<String, String, String>
	    {
	        private String image;

	        public SetDetailsImage(String anImage)
	        {
	            super();
	            image = anImage;
	        }

	        @Override
	        protected String doInBackground(String... params)
	        {
	            try
	            {
	                image_drawable = new BitmapDrawable(getContext()
	                        .getResources(), Picasso.with(getContext())
	                        .load(image).get());
	            }
	            catch (Exception e)
	            {
	                image_drawable = (BitmapDrawable) ResourcesCompat.getDrawable(getContext()
	                        .getResources(), R.drawable.no_image_available, null);
	                e.printStackTrace();
	            }
	            return "ok";
	        }
	      }

}
