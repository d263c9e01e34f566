/*
 * Plays one VOD movie in a VideoView driven by a leanback playback glue, with captions drawn over
 * it. onCreate reads the card from the intent and gives the glue its metadata and poster. It then
 * loads the caption track once from disk and sets the stream URL, either directly or after a token
 * request. Setting the URI makes the VideoView prepare, and onPrepared starts playback and the
 * caption loop. The activity and the showSubtitle runnable share the handler, subtitle_track and
 * video_view, so onDestroy removes the loop before it stops playback.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.supportleanbackshowcase.app.media.MediaMetaData;
import android.support.v17.leanback.supportleanbackshowcase.app.media.MediaUtils;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import android.text.Html;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.leanback.app.PlaybackFragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.Gson;
import com.mivivo.buddy.webtv.Caption;
import com.mivivo.buddy.webtv.FormatSRT;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.TimedTextObject;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

/**
 * Plays the movie of the card handed over as JSON under the extra key "" in a VideoView, with the
 * leanback playback controls on top. Captions come from the first of the card's subtitle files
 * that the details screen has downloaded into the app's files directory.
 */
public class VideoExampleActivity extends Activity {

    /**
     * The single player: the glue controls it, and the caption loop reads its position.
     */
    private VideoView video_view;
    private VideoMediaPlayerGlue glue;
    /**
     * Null when no downloaded subtitle file exists or every candidate failed to parse;
     * showSubtitle then ends at its first run.
     */
    private TimedTextObject subtitle_track;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch the caption TextView.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_example);
        // The card supplies the movie URL, title, images, subtitle list and the database id used
        // for the token check below.
        final Card card = new Gson().fromJson(getIntent().getStringExtra(""), Card.class);
        video_view = (VideoView) findViewById(R.id.video_view);
        PlaybackFragment fragment = (PlaybackFragment) getFragmentManager().findFragmentById(R.id.playback_fragment);

        glue = new VideoMediaPlayerGlue(this, fragment, video_view);
        glue.display_subtitle = (TextView) findViewById(R.id.subtitle_display);
        glue.setOnMediaFileFinishedPlayingListener(new MediaPlayerGlue.OnMediaStateChangeListener() {
            @Override
            public void onMediaStateChanged(MediaMetaData metaData, int mMediaState) {
                if (mMediaState == MediaUtils.MEDIA_STATE_COMPLETED) {
                    finish();
                }
            }
        });
        // Uses only card fields, so the controls show title and art before the stream is prepared.
        glue.setMediaMetaData(new MediaMetaData(null, card.getMovieUrl(), card.getTitle(), "",
                card.getLocalImageResource(), card.getMovieUrl(), card.getLargeimage()));
        // The poster load starts only for a non-null, non-empty large image URL.
        if (card.getLargeimage() != null && card.getLargeimage().length() > 0) {
            glue.new SetDetailsImage(card.getLargeimage()).execute("");
        }
        // Stored before the stream is even requested, so the title counts as seen even if playback
        // later fails.
        Global.shared_preference.setValue(BraradexCacheKey.LAST_MOVIE_SEEN, card.getTitle());
        // Loaded synchronously here, before any URI is set, so the track is ready by the time
        // onPrepared starts the caption loop.
        subtitle_track = loadSubtitles(card);

        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is known only once the player is prepared, so the controls refresh
                // their metadata here before playback starts.
                glue.onMetadataChanged();
                glue.startPlayback();
                handler.post(showSubtitle);
            }
        });
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        log.i("@@VideoExampleActivity " + card.getMovieUrl());
        // The database row decides whether this film needs a token before it can play.
        final VODObject vod = DatabaseQueries.getVODById(card.getId());
        // Example: a token of " 1" with a real TokenUrl takes the POST path, while a token of "0",
        // or a TokenUrl of "-1" in any letter case, plays the plain URL.
        if (vod.token.trim().startsWith("1") && !utility.stringCompareIgnoreCase(vod.TokenUrl, "-1")) {
            // A token film plays as VODActivity plays it: with the token fetched from its TokenUrl (and auth if encrypted).
            AndroidNetworking.post(vod.TokenUrl).setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(MakeWebRequests.httpRequestParameters1()).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // The URL is the movie URL, then extra_data from the response (optString gives
                    // an empty string when it is missing), then an auth parameter only when
                    // encryption is "1".
                    video_view.setVideoURI(Uri.parse(card.getMovieUrl() + response.optString("extra_data")
                            + (vod.encryption.equals("1") ? "&auth=" + Util.Auth() : "")));
                }

                @Override
                public void onError(ANError error) {
                    // On a failed token request, playback is still attempted with the bare movie
                    // URL.
                    video_view.setVideoURI(Uri.parse(card.getMovieUrl()));
                }
            });
        } else {
            video_view.setVideoURI(Uri.parse(card.getMovieUrl()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing through the glue also updates the state shown by the controls.
        glue.pause();
    }

    @Override
    protected void onDestroy() {
        // Removed first, so the loop cannot read the position of a VideoView that has already
        // stopped.
        handler.removeCallbacks(showSubtitle);
        video_view.stopPlayback();
        super.onDestroy();
    }

    /**
     * Same file name the details screen downloads to: the last URL segment, ".zip" made ".srt".
     */
    private TimedTextObject loadSubtitles(Card card) {
        // Subtitles are tried in card order; the first file that exists and parses wins, and a
        // parse failure just moves on to the next one.
        for (android.support.v17.leanback.supportleanbackshowcase.models.Subtitle s : card.getSubtitles()) {
            String url = s.getUrl();
            // Example: a URL ending in "/subs/en.zip" maps to "en.srt" in the files directory.
            File file = new File(getFilesDir(), url.substring(url.lastIndexOf('/') + 1).replace(".zip", ".srt"));
            if (file.exists()) {
                try {
                    return new FormatSRT().parseFile(file.getName(), new FileInputStream(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Every 200 ms shows the caption that covers the current position, or nothing between
     * captions.
     */
    private final Runnable showSubtitle = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop; only the next onPrepared starts it again.
            if (subtitle_track == null || glue.display_subtitle == null) {
                return;
            }
            int position = video_view.getCurrentPosition();
            String text = "";
            // Captions come in start-time order, and bounds are inclusive. Example: at 5000 ms, a
            // caption from 4000 to 6000 ms matches; with no match the text stays empty and clears
            // the view.
            for (Caption caption : subtitle_track.captions.values()) {
                if (position >= caption.start.mseconds && position <= caption.end.mseconds) {
                    text = caption.content;
                    break;
                }
            }
            // fromHtml renders inline tags such as italics instead of showing them as text.
            glue.display_subtitle.setText(Html.fromHtml(text));
            handler.postDelayed(this, 200);
        }
    };

    /**
     * MediaPlayerGlue driving a VideoView. The glue's constructor already asks for the playback
     * state, before video_view is set here, hence the null checks.
     */
    static class VideoMediaPlayerGlue extends MediaPlayerGlue {

        private final VideoView video_view;

        VideoMediaPlayerGlue(Context context, PlaybackFragment fragment, VideoView videoView) {
            super(context, fragment);
            video_view = videoView;
        }

        @Override
        public boolean isMediaPlaying() {
            return video_view != null && video_view.isPlaying();
        }

        @Override
        public int getMediaDuration() {
            // VideoView reports -1 while the duration is unknown, so it is clamped to 0.
            return video_view == null ? 0 : Math.max(0, video_view.getDuration());
        }

        @Override
        public int getCurrentPosition() {
            return video_view == null ? 0 : video_view.getCurrentPosition();
        }

        @Override
        public void play(int speed) {
            // The speed argument is not used; each call starts the view and notifies the glue.
            video_view.start();
            onStateChanged();
        }

        @Override
        public void pause() {
            video_view.pause();
            onStateChanged();
        }

        @Override
        protected void seekTo(int position) {
            video_view.seekTo(position);
            // Progress is refreshed right after the seek, so the bar jumps to the new position.
            updateProgress();
        }

        /**
         * Overridden only to be callable from the activity once the duration is known.
         */
        @Override
        protected void onMetadataChanged() {
            super.onMetadataChanged();
        }
    }
}
