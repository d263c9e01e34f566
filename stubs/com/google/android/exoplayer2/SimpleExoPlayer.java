// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here).
// SimpleExoPlayer: a plain player that decodes and renders nothing. prepare() loads the source on a
// background thread (HTTP or file, through the source's DataSource: a bad URL or manifest fails
// there) and reports STATE_BUFFERING, then the timeline, the tracks its manifest lists and
// STATE_READY, or an ExoPlaybackException (TYPE_SOURCE) and STATE_IDLE. The position runs on
// SystemClock.elapsedRealtime() while ready and playWhenReady; a window of known duration ends
// (the next window starts, or STATE_ENDED). Listener calls come on the thread that built the player.
// Renderers: 0 video, 1 audio, 2 text, 3 metadata.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer, MappingTrackSelector.InvalidationListener {

    /** Extension (software) decoders: the stand-in has none, so every mode plays the same. */
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtensionRendererMode {
    }

    private static final int[] RENDERER_TYPES =
            {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

    private final Handler handler;
    private final MappingTrackSelector trackSelector;
    private final DefaultLoadControl loadControl;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final int extensionRendererMode;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<EventListener>();
    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;
    private MetadataRenderer.Output metadataOutput;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int generation;
    private Timeline timeline = Timeline.EMPTY;
    private TrackGroupArray[] rendererTrackGroups;
    private TrackSelectionArray trackSelections = new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length]);
    private boolean renderersEnabled;
    private Format videoFormat;
    private Format audioFormat;
    private int windowIndex;
    private long positionMs;
    private long clockStartMs = -1;

    private final Runnable endOfWindow = new Runnable() {
        @Override
        public void run() {
            onEndOfWindow();
        }
    };

    SimpleExoPlayer(MappingTrackSelector trackSelector, DefaultLoadControl loadControl,
                    DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.drmSessionManager = drmSessionManager;
        this.extensionRendererMode = extensionRendererMode;
        trackSelector.init(this);
    }

    // ---- listeners ----

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        this.audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        this.videoDebugListener = listener;
    }

    /** Kept; the stand-in decodes no metadata, so nothing is delivered to it. */
    public void setMetadataOutput(MetadataRenderer.Output output) {
        this.metadataOutput = output;
    }

    // ---- preparing ----

    @Override
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        generation++;
        stopClock();
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        if (resetState && !timeline.isEmpty()) {
            timeline = Timeline.EMPTY;
            rendererTrackGroups = null;
            trackSelections = new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length]);
            for (EventListener l : listeners) {
                l.onTimelineChanged(timeline, null);
            }
            for (EventListener l : listeners) {
                l.onTracksChanged(TrackGroupArray.EMPTY, trackSelections);
            }
        }
        setState(STATE_BUFFERING);
        for (EventListener l : listeners) {
            l.onLoadingChanged(true);
        }
        final int gen = generation;
        // Each prepare call starts a fresh daemon thread that loads the whole source and then
        // posts the result back; the library instead does all loading and playback on one internal
        // playback thread that the player owns.
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaSource.SourceInfo info = mediaSource.prepareSource(loadControl);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrepared(gen, info);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    final IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFailed(gen, error);
                        }
                    });
                }
            }
        }, "ExoPlayerStandIn:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onPrepared(int gen, MediaSource.SourceInfo info) {
        if (gen != generation || released) {
            return;
        }
        timeline = new Timeline(info.windows);
        if (windowIndex >= timeline.getWindowCount()) {
            windowIndex = 0;
            positionMs = 0;
        }
        for (EventListener l : listeners) {
            l.onLoadingChanged(false);
        }
        for (EventListener l : listeners) {
            l.onTimelineChanged(timeline, info.manifest);
        }
        rendererTrackGroups = new TrackGroupArray[]{groups(info.videoGroups), groups(info.audioGroups),
                groups(info.textGroups), TrackGroupArray.EMPTY};
        if (!renderersEnabled) {
            renderersEnabled = true;
            if (videoDebugListener != null) {
                videoDebugListener.onVideoEnabled();
            }
            if (audioDebugListener != null) {
                audioDebugListener.onAudioEnabled();
            }
        }
        selectTracks();
        setState(STATE_READY);
    }

    private void onLoadFailed(int gen, IOException error) {
        if (gen != generation || released) {
            return;
        }
        stopClock();
        playbackState = STATE_IDLE;
        for (EventListener l : listeners) {
            l.onLoadingChanged(false);
        }
        ExoPlaybackException e = ExoPlaybackException.createForSource(error);
        for (EventListener l : listeners) {
            l.onPlayerError(e);
        }
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, STATE_IDLE);
        }
    }

    private static TrackGroupArray groups(List<TrackGroup> list) {
        return list.isEmpty() ? TrackGroupArray.EMPTY : new TrackGroupArray(list.toArray(new TrackGroup[list.size()]));
    }

    // ---- track selection ----

    @Override
    public void onTrackSelectionsInvalidated() {
        if (released || rendererTrackGroups == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && rendererTrackGroups != null) {
                    selectTracks();
                }
            }
        });
    }

    private void selectTracks() {
        trackSelections = trackSelector.selectTracks(RENDERER_TYPES, rendererTrackGroups, TrackGroupArray.EMPTY);
        List<TrackGroup> all = new ArrayList<TrackGroup>();
        for (TrackGroupArray a : rendererTrackGroups) {
            for (int i = 0; i < a.length; i++) {
                all.add(a.get(i));
            }
        }
        for (EventListener l : listeners) {
            l.onTracksChanged(groups(all), trackSelections);
        }
        // The debug listeners hear of a new input format as soon as tracks are selected, before
        // any media is read; in the library, renderers report it when they read a format from the
        // stream.
        Format video = selectedFormat(0);
        if (video != null && video != videoFormat && videoDebugListener != null) {
            videoDebugListener.onVideoInputFormatChanged(video);
        }
        videoFormat = video;
        Format audio = selectedFormat(1);
        if (audio != null && audio != audioFormat && audioDebugListener != null) {
            audioDebugListener.onAudioInputFormatChanged(audio);
        }
        audioFormat = audio;
    }

    private Format selectedFormat(int renderer) {
        TrackSelection s = trackSelections.get(renderer);
        return s == null ? null : s.getSelectedFormat();
    }

    /** The format the video renderer plays, or null. */
    public Format getVideoFormat() {
        return videoFormat;
    }

    /** The format the audio renderer plays, or null. */
    public Format getAudioFormat() {
        return audioFormat;
    }

    // ---- state and clock ----

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        updateClock();
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void updateClock() {
        boolean run = playbackState == STATE_READY && playWhenReady && !released;
        if (run && clockStartMs < 0) {
            clockStartMs = SystemClock.elapsedRealtime();
            scheduleEndOfWindow();
        } else if (!run) {
            stopClock();
        }
    }

    private void stopClock() {
        if (clockStartMs >= 0) {
            positionMs = getCurrentPosition();
            clockStartMs = -1;
        }
        handler.removeCallbacks(endOfWindow);
    }

    private void scheduleEndOfWindow() {
        handler.removeCallbacks(endOfWindow);
        long duration = getDuration();
        if (clockStartMs >= 0 && duration != C.TIME_UNSET) {
            handler.postDelayed(endOfWindow, Math.max(0, duration - getCurrentPosition()));
        }
    }

    private void onEndOfWindow() {
        if (released || clockStartMs < 0) {
            return;
        }
        if (windowIndex + 1 < timeline.getWindowCount()) {
            windowIndex++;
            positionMs = 0;
            clockStartMs = SystemClock.elapsedRealtime();
            for (EventListener l : listeners) {
                l.onPositionDiscontinuity();
            }
            scheduleEndOfWindow();
        } else {
            positionMs = getDuration();
            clockStartMs = -1;
            setState(STATE_ENDED);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        updateClock();
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** positionMs C.TIME_UNSET seeks to the window's default position (its start). */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (!timeline.isEmpty() && (windowIndex < 0 || windowIndex >= timeline.getWindowCount())) {
            throw new IndexOutOfBoundsException("window " + windowIndex + " of " + timeline.getWindowCount());
        }
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (clockStartMs >= 0) {
            clockStartMs = SystemClock.elapsedRealtime();
            scheduleEndOfWindow();
        }
        if (timeline.isEmpty()) {
            return;
        }
        for (EventListener l : listeners) {
            l.onPositionDiscontinuity();
        }
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        long pos = positionMs + (clockStartMs >= 0 ? SystemClock.elapsedRealtime() - clockStartMs : 0);
        long duration = getDuration();
        return duration != C.TIME_UNSET ? Math.min(pos, duration) : pos;
    }

    @Override
    public long getDuration() {
        return timeline.isEmpty() || windowIndex >= timeline.getWindowCount() ? C.TIME_UNSET
                : timeline.getWindow(windowIndex).getDurationMs();
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        return !timeline.isEmpty() && windowIndex < timeline.getWindowCount()
                && timeline.getWindow(windowIndex).isSeekable;
    }

    @Override
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        stopClock();
        released = true;
        generation++;
        playbackState = STATE_IDLE;
        if (renderersEnabled) {
            renderersEnabled = false;
            if (videoDebugListener != null) {
                videoDebugListener.onVideoDisabled();
            }
            if (audioDebugListener != null) {
                audioDebugListener.onAudioDisabled();
            }
        }
    }
}
