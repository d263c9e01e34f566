package com.mivivo.buddy.webtv.vod.old;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivivo.buddy.webtv.R;

/**
 * The platform media controller (play/pause, seek bar, and rewind/fast-forward when asked for)
 * with a subtitle button added below it and rewind/fast-forward callable from code, so held keys
 * can repeat them.
 */
public class MediaController extends android.widget.MediaController {

    /**
     * The platform player control plus the full-screen state the VOD player reports.
     */
    public interface MediaPlayerControl extends android.widget.MediaController.MediaPlayerControl {
        boolean isFullScreen();

        void toggleFullScreen();
    }

    /** Steps of the platform controller's own buttons: 15 s forward, 5 s back. */
    private static final int FAST_FORWARD_STEP = 15000;
    private static final int REWIND_STEP = 5000;
    private static final int SHOW_TIMEOUT = 3000;

    private MediaPlayerControl mPlayer;
    private Button mSubtitleButton;
    private View.OnClickListener mSubtitleListener;
    private boolean mSubtitleHidden = true;

    public MediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        super.setMediaPlayer(player);
    }

    /**
     * The platform builds its controls here (from setAnchorView); the subtitle button is added
     * as the last row.
     */
    @Override
    protected View makeControllerView() {
        View root = super.makeControllerView();
        mSubtitleButton = new Button(getContext());
        mSubtitleButton.setText(R.string.subtitles);
        mSubtitleButton.setOnClickListener(mSubtitleListener);
        mSubtitleButton.setVisibility(mSubtitleHidden ? View.GONE : View.VISIBLE);
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(mSubtitleButton);
        }
        return root;
    }

    public void hideSubtitleButton(boolean hide) {
        mSubtitleHidden = hide;
        if (mSubtitleButton != null) {
            mSubtitleButton.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public void setSubtitleListener(View.OnClickListener listener) {
        mSubtitleListener = listener;
        if (mSubtitleButton != null) {
            mSubtitleButton.setOnClickListener(listener);
        }
    }

    public void fastForward() {
        if (mPlayer == null) {
            return;
        }
        int position = mPlayer.getCurrentPosition() + FAST_FORWARD_STEP;
        if (mPlayer.getDuration() > 0 && position > mPlayer.getDuration()) {
            position = mPlayer.getDuration();
        }
        mPlayer.seekTo(position);
        show(SHOW_TIMEOUT);
    }

    public void rewind() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() - REWIND_STEP));
        show(SHOW_TIMEOUT);
    }
}
