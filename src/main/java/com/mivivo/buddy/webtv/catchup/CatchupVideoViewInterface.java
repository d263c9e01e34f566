/*
 * Declares what a video view for catch-up, on-demand or live streams must offer: playback control,
 * access to the playing and requested channel, shifting the playing moment by seconds up to days,
 * and hooks for error handling, media controls and logging. The three VIDEO_TYPE constants give
 * each stream kind an int code.
 */
package com.mivivo.buddy.webtv.catchup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.mivivo.buddy.webtv.database.objects.TVChannelObject;

import java.util.Calendar;
import java.util.Date;

public interface CatchupVideoViewInterface {
	public View getView();
	
	public Calendar getPlayingMoment();
	
	public TVChannelObject getPlayingChannel();
	
	public TVChannelObject getDemandedChannel();
	
	public int getVideoType();
	
	public void pausevideo();
	
	public void resumevideo();
	
	public void start();
	
	public void stopPlayback();
	
	public void initVideoView(Context ctx);
	
	public void setDate(Date chosenDate);
	
	public void playVideoStream(final TVChannelObject chObject);
	
	public void playVideoStream(TVChannelObject chObject,final int hour);

	public boolean isPlaying();
	
	public boolean canPause();
	
	public boolean canSeekForward();
	
	public void addMinutes(int minutes);

	public void addHours(int hours);

	public void addDays(int days);

	public void addSeconds(int seconds);

	public void setOnErrorListener();
	
	public void setMediaController(MediaController mediaController);
	
	public void addController(View view,LinearLayout panelLayout) ;
	/**
	 * Fields in an interface are implicitly public static final, so these codes are constants even
	 * without final.
	 */
	public static int VIDEO_TYPE_CATCHUP= 1;
	public static int VIDEO_TYPE_VIDEO= 2;
	public static int VIDEO_TYPE_LIVESTREAM= 3;
	
	public void sendLog();
	
}
