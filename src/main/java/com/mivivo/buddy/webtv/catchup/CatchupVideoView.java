/*
 * Plays a TV channel from a chosen past moment and lets the user step that moment by seconds,
 * minutes, hours or days. Every change of channel or moment goes through playAt, which clamps the
 * moment to now, shows it in the panel and starts a GetCatchupStream task. Only the most recently
 * started task may take effect. When a stream URL arrives, the stream's start moment is stored and
 * wall-clock play time is tracked through played_millis, resumed_at and paused, so
 * getPlayingMoment can tell which programme moment is on screen and later steps start from it.
 */
package com.mivivo.buddy.webtv.catchup;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.CatchUpStreamObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The player of the catch-up screen: a CustomVideoView that plays a channel from a moment in the
 * past. The stream for a channel and moment comes from /channels/catchup_stream; moving the moment
 * (add*, setDate) asks for a new stream. The moment never goes past now.
 */
public class CatchupVideoView extends CustomVideoView implements CatchupVideoViewInterface {

	/**
	 * Used for the no-stream Toast; each constructor and initVideoView set it.
	 */
	private Context context;
	private TVChannelObject playing_channel;
	/**
	 * demanded_channel is set as soon as a request is made, playing_channel only once that
	 * request's stream starts, so the two differ while a request is pending or after one failed.
	 */
	private TVChannelObject demanded_channel;
	/**
	 * onPostExecute compares each finished task with this one to drop answers of older requests.
	 */
	private GetCatchupStream latest_request;
	private int video_type = VIDEO_TYPE_CATCHUP;
	/**
	 * Its first child, when it is a TextView, shows the requested date and time; until
	 * addController sets it, showRequestedMoment does nothing.
	 */
	private LinearLayout requested_datetime_layout;

	/** Programme moment at which the current stream starts, and the play time since then. */
	private Calendar stream_moment = Calendar.getInstance();
	/**
	 * played_millis holds play time up to the last pause, resumed_at is the wall-clock time play
	 * last started (0 before any stream) and paused stops the running stretch from counting.
	 */
	private long played_millis = 0;
	private long resumed_at = 0;
	private boolean paused = false;

	public CatchupVideoView(Context context) {
		super(context);
		this.context = context;
	}

	public CatchupVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CatchupVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Registers this view as its own prepared, error and completion listener.
	 */
	@Override
	public void initVideoView(Context ctx) {
		context = ctx;
		setOnPreparedListener(this);
		setOnErrorListener(this);
		setOnCompletionListener(this);
	}

	@Override
	public void setOnErrorListener() {
		setOnErrorListener(this);
	}

	@Override
	public void addController(View view, LinearLayout panelLayout) {
		requested_datetime_layout = panelLayout;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public Calendar getPlayingMoment() {
		// Works on a clone so callers can add to the result without moving stream_moment. Example:
		// a stream starting at 20:00, 90 s played before a pause and resumed 30 s ago gives
		// 20:02:00.
		Calendar moment = (Calendar) stream_moment.clone();
		long played = played_millis;
		// While paused only the stored time counts, and resumed_at 0 means nothing has played yet.
		if (!paused && resumed_at != 0)
			played += System.currentTimeMillis() - resumed_at;
		moment.setTimeInMillis(moment.getTimeInMillis() + played);
		return moment;
	}

	@Override
	public TVChannelObject getPlayingChannel() {
		return playing_channel;
	}

	@Override
	public TVChannelObject getDemandedChannel() {
		return demanded_channel;
	}

	@Override
	public int getVideoType() {
		return video_type;
	}

	@Override
	public void pausevideo() {
		// Only the first pause closes the running stretch, so repeated pauses don't add the same
		// time twice.
		if (!paused) {
			played_millis += System.currentTimeMillis() - resumed_at;
			paused = true;
		}
		pause();
	}

	@Override
	public void resumevideo() {
		// Only a paused player restarts the clock; resetting resumed_at during play would drop the
		// running stretch before it was added to played_millis.
		if (paused) {
			paused = false;
			resumed_at = System.currentTimeMillis();
			start();
		}
	}

	/** Forward only while the playing moment is at least a minute behind now. */
	@Override
	public boolean canSeekForward() {
		// Example: a playing moment 90 s behind now allows forward, 30 s behind doesn't, since
		// playAt would clamp the step to now anyway.
		return video_type != VIDEO_TYPE_LIVESTREAM
				&& getPlayingMoment().getTimeInMillis() + 60 * 1000 < System.currentTimeMillis();
	}

	@Override
	public void setDate(Date chosenDate) {
		Calendar moment = Calendar.getInstance();
		moment.setTime(chosenDate);
		// Uses the last demanded channel; before any channel was demanded playAt returns without a
		// request.
		playAt(demanded_channel, moment);
	}

	/** Plays the channel from now on, so the OSD can step back from there. */
	@Override
	public void playVideoStream(final TVChannelObject chObject) {
		playAt(chObject, Calendar.getInstance());
	}

	/** Plays the channel from the given number of seconds ago. */
	@Override
	public void playVideoStream(TVChannelObject chObject, final int hour) {
		Calendar moment = Calendar.getInstance();
		// The argument is subtracted as seconds: 3600 starts one hour back.
		moment.add(Calendar.SECOND, -hour);
		playAt(chObject, moment);
	}

	@Override
	public void addMinutes(int minutes) {
		move(Calendar.MINUTE, minutes);
	}

	@Override
	public void addHours(int hours) {
		move(Calendar.HOUR_OF_DAY, hours);
	}

	@Override
	public void addDays(int days) {
		move(Calendar.DATE, days);
	}

	@Override
	public void addSeconds(int seconds) {
		move(Calendar.SECOND, seconds);
	}

	/**
	 * Steps from the moment on screen, not from the last requested one: playing 20:10:30,
	 * addMinutes(-5) asks for 20:05:30.
	 */
	private void move(int field, int amount) {
		if (demanded_channel == null)
			return;
		Calendar moment = getPlayingMoment();
		moment.add(field, amount);
		playAt(demanded_channel, moment);
	}

	private void playAt(TVChannelObject channel, Calendar moment) {
		if (channel == null)
			return;
		Calendar now = Calendar.getInstance();
		// A step past now plays from now instead: at 21:00, addHours(1) from 20:30 asks for 21:00.
		if (moment.after(now))
			moment = now;
		demanded_channel = channel;
		showRequestedMoment(moment);
		// Replacing latest_request makes any earlier pending task ignore its result.
		latest_request = new GetCatchupStream(channel, moment);
		latest_request.execute();
	}

	private void showRequestedMoment(Calendar moment) {
		if (requested_datetime_layout != null && requested_datetime_layout.getChildCount() > 0
				&& requested_datetime_layout.getChildAt(0) instanceof TextView) {
			((TextView) requested_datetime_layout.getChildAt(0)).setText(
					com.mivivo.buddy.webtv.util.Util.dd_MMM_yyy.format(moment.getTime()) + " "
							+ com.mivivo.buddy.webtv.util.Util.HH_MM.format(moment.getTime()));
		}
	}

	@Override
	public void sendLog() {
		// Copied to a final local so the background runnable logs the channel playing at call
		// time; exceptions from the analytics call are printed and dropped.
		final TVChannelObject channel = playing_channel;
		if (channel == null)
			return;
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					SendAnalyticsLogs.logExit("catch up", channel.title, "player default");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Asks the server for the catch-up stream of a channel at a moment (epoch seconds) and starts
	 * it.
	 */
	private class GetCatchupStream extends AsyncTask<String, String, String> {
		private final TVChannelObject channel;
		private final Calendar moment;

		GetCatchupStream(TVChannelObject channel, Calendar moment) {
			this.channel = channel;
			this.moment = moment;
		}

		@Override
		protected String doInBackground(String... params) {
			Thread.currentThread().setName("CatchupStream");
			String url_stream = null;
			try {
				HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
				parameters.put("channelNumber", "" + channel.channel_number);
				// The server gets the moment in epoch seconds; milliseconds are cut off.
				parameters.put("timestart", "" + (moment.getTimeInMillis() / 1000));
				ANResponse<JSONObject> response = AndroidNetworking.post(Server.AppHost + "/apiv2/channels/catchup_stream")
						.setUserAgent(System.getProperty("http.agent"))
						.addBodyParameter(parameters)
						.setTag("CatchUpStream")
						.setPriority(Priority.HIGH)
						.build()
						.executeForJSONObject();
				// On an HTTP error, unparsable JSON, status 300 or above or no objects, url_stream
				// stays null and onPostExecute reports no stream.
				if (response.isSuccess()) {
					Type collectionType = new TypeToken<ServerResponseObject<CatchUpStreamObject>>() {
					}.getType();
					ServerResponseObject<CatchUpStreamObject> catchup_response = new GsonBuilder().create()
							.fromJson(String.valueOf(response.getResult()), collectionType);
					if (catchup_response != null && catchup_response.status_code < 300
							&& catchup_response.response_object != null) {
						// When several objects come back, the last one's streamurl is used.
						for (CatchUpStreamObject stream : catchup_response.response_object)
							url_stream = stream.streamurl;
					}
				} else {
					log.i("CatchUpStream error : " + response.getError());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return url_stream;
		}

		@Override
		protected void onPostExecute(String url_stream) {
			// Only the latest request counts when the user steps several times in a row.
			if (this != latest_request)
				return;
			// A failed request leaves the previous stream, playing_channel and stream_moment as
			// they were, while demanded_channel already names the new channel.
			if (url_stream == null || url_stream.equals("")) {
				Toast.makeText(context, context.getString(R.string.videonostreamerror), Toast.LENGTH_LONG).show();
				return;
			}
			// Restarts the play clock for the new stream, so getPlayingMoment returns moment plus
			// the time played from here on.
			playing_channel = channel;
			stream_moment = moment;
			played_millis = 0;
			paused = false;
			resumed_at = System.currentTimeMillis();
			Global.shared_preference.setValue(BraradexCacheKey.LAST_CATCHUP_CHANNEL_VIEWED, channel.channel_number);
			start(channel, url_stream, "CATCHUP");
		}
	}
}
