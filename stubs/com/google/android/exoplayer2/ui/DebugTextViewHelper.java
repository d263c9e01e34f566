// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). DebugTextViewHelper: while started, shows the player's
// state, position and played formats in a TextView, updated on each player event and every second.
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * While started, keeps a TextView showing the player's play flag, state, window, position in whole
 * seconds and current video and audio formats. It refreshes on each state, track or position
 * change and otherwise every second by reposting itself on the view. The started flag makes start
 * and stop safe to repeat, and stop removes both the listener and the pending post.
 */
public final class DebugTextViewHelper implements Runnable, ExoPlayer.EventListener {

    private static final int REFRESH_INTERVAL_MS = 1000;

    private final SimpleExoPlayer player;
    private final TextView textView;
    private boolean started;

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        player.addListener(this);
        updateAndPost();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        player.removeListener(this);
        textView.removeCallbacks(this);
    }

    @Override
    public void run() {
        updateAndPost();
    }

    private void updateAndPost() {
        textView.setText(text());
        textView.removeCallbacks(this);
        textView.postDelayed(this, REFRESH_INTERVAL_MS);
    }

    private String text() {
        StringBuilder sb = new StringBuilder();
        sb.append("playWhenReady:").append(player.getPlayWhenReady()).append(" playbackState:");
        switch (player.getPlaybackState()) {
            case ExoPlayer.STATE_BUFFERING:
                sb.append("buffering");
                break;
            case ExoPlayer.STATE_READY:
                sb.append("ready");
                break;
            case ExoPlayer.STATE_ENDED:
                sb.append("ended");
                break;
            default:
                sb.append("idle");
                break;
        }
        sb.append(" window:").append(player.getCurrentWindowIndex());
        sb.append(" position:").append(player.getCurrentPosition() / 1000).append('s');
        Format video = player.getVideoFormat();
        if (video != null) {
            sb.append("\nvideo ").append(video.id).append(' ').append(video.width).append('x').append(video.height)
                    .append(" bitrate:").append(video.bitrate);
        }
        Format audio = player.getAudioFormat();
        if (audio != null) {
            sb.append("\naudio ").append(audio.id).append(' ').append(audio.language);
        }
        return sb.toString();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateAndPost();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        updateAndPost();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity() {
        updateAndPost();
    }
}
