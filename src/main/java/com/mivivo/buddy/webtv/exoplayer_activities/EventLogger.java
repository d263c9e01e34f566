/*
 * Turns ExoPlayer callbacks into app log lines prefixed "EventLogger": player state and errors,
 * the track selection per renderer, audio and video renderer enable and format changes, and source
 * loads. Timed lines carry seconds since this logger was built, so the times of one instance are
 * relative to its construction. onTracksChanged reads the given selector's current mapped track
 * info instead of the groups passed in, so it can print tracks grouped by renderer with the
 * selected ones marked.
 */
package com.mivivo.buddy.webtv.exoplayer_activities;

import android.os.SystemClock;

import com.framework.utilityframe.log.log;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Locale;

/**
 * Logs the player's events (states, errors, tracks per renderer from the track selector, renderer
 * formats and source loads) to the app log.
 */
public class EventLogger implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, DefaultDrmSessionManager.EventListener {

    private final MappingTrackSelector trackSelector;
    /**
     * Base for time(); elapsedRealtime keeps wall-clock changes out of the logged times.
     */
    private final long startTimeMs;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        startTimeMs = SystemClock.elapsedRealtime();
    }

    private String time() {
        // Example: 1534 ms after construction gives "1.53"; Locale.US keeps the decimal point a
        // dot.
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }

    // ExoPlayer.EventListener

    @Override
    public void onLoadingChanged(boolean isLoading) {
        log.i("EventLogger loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Produces lines such as "state [3.20, true, R]", with the state as stateString's
        // one-letter code.
        log.i("EventLogger state [" + time() + ", " + playWhenReady + ", " + stateString(state) + "]");
    }

    @Override
    public void onPositionDiscontinuity() {
        log.i("EventLogger positionDiscontinuity");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // A null timeline is skipped rather than logged.
        if (timeline == null) {
            return;
        }
        log.i("EventLogger timelineChanged [windowCount=" + timeline.getWindowCount() + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        log.i("EventLogger playerFailed [" + time() + "] " + e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        // Mapped info groups tracks by renderer, the same indices trackSelections uses, which the
        // ignored first argument doesn't.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            log.i("EventLogger tracksChanged [] (no mapped tracks)");
            return;
        }
        log.i("EventLogger tracksChanged [");
        // Renderers without track groups are left out; the selection for a renderer may be null,
        // and then no track is marked.
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            TrackSelection selection = trackSelections.get(rendererIndex);
            if (rendererTrackGroups.length == 0) {
                continue;
            }
            // " disabled" is appended when the selector has the renderer turned off, though its
            // tracks are still listed.
            log.i("EventLogger   Renderer:" + rendererIndex + (trackSelector.getRendererDisabled(rendererIndex) ? " disabled" : "") + " [");
            for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    // A track is marked when its group is the selection's group and its format is
                    // the selection's selected format, both compared by identity, so in an
                    // adaptive selection only the format in use is marked.
                    boolean selected = selection != null && selection.getTrackGroup() == trackGroup
                            && selection.getSelectedFormat() == trackGroup.getFormat(trackIndex);
                    log.i("EventLogger     " + (selected ? "[X] " : "[ ] ") + "Group:" + groupIndex + " Track:" + trackIndex + ", "
                            + trackGroup.getFormat(trackIndex));
                }
            }
            log.i("EventLogger   ]");
        }
        log.i("EventLogger ]");
    }

    // AudioRendererEventListener

    @Override
    public void onAudioEnabled() {
        log.i("EventLogger audioEnabled [" + time() + "]");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        log.i("EventLogger audioFormatChanged [" + time() + ", " + format + "]");
    }

    @Override
    public void onAudioDisabled() {
        log.i("EventLogger audioDisabled [" + time() + "]");
    }

    // VideoRendererEventListener

    @Override
    public void onVideoEnabled() {
        log.i("EventLogger videoEnabled [" + time() + "]");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        log.i("EventLogger videoFormatChanged [" + time() + ", " + format + "]");
    }

    @Override
    public void onVideoDisabled() {
        log.i("EventLogger videoDisabled [" + time() + "]");
    }

    // AdaptiveMediaSourceEventListener

    @Override
    public void onLoadStarted(DataSpec dataSpec, long elapsedRealtimeMs) {
        log.i("EventLogger loadStarted [" + time() + ", " + dataSpec + "]");
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        // Adds the load duration and bytes loaded to the timed line.
        log.i("EventLogger loadCompleted [" + time() + ", " + dataSpec + ", " + loadDurationMs + " ms, " + bytesLoaded + " bytes]");
    }

    @Override
    public void onLoadError(DataSpec dataSpec, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded,
                            IOException error) {
        // This overload comes from adaptive sources and logs the DataSpec; the one below comes
        // from extractor sources and has only the error.
        log.i("EventLogger loadError [" + time() + ", " + dataSpec + "] " + error);
    }

    // ExtractorMediaSource.EventListener

    @Override
    public void onLoadError(IOException error) {
        log.i("EventLogger loadError [" + time() + "] " + error);
    }

    /**
     * One-letter codes keep state lines short; any other value becomes "?".
     */
    private static String stateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_ENDED:
                return "E";
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }
}
