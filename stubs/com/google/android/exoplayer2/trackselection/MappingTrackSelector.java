// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). MappingTrackSelector: maps the source's track groups to the
// player's renderers (MappedTrackInfo), selects tracks for each renderer, and honours renderers the
// user disabled and selection overrides. Changing either makes the player select again and report
// onTracksChanged.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class MappingTrackSelector {

    /** Told when the selection must be made again (the player). */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    /** A user's choice of tracks in one group of a renderer. */
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }

        public TrackSelection createTrackSelection(TrackGroupArray groups) {
            return factory.createTrackSelection(groups.get(groupIndex), tracks);
        }
    }

    /** The track groups each renderer got, and how well it supports them. */
    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        /** The number of renderers. */
        public final int length;
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] trackGroups;
        private final TrackGroupArray unassociatedTrackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] trackGroups,
                        TrackGroupArray unassociatedTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            this.unassociatedTrackGroups = unassociatedTrackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** Every format is handled (the stand-in decodes nothing), so: tracks or no tracks. */
        public int getRendererSupport(int rendererIndex) {
            return trackGroups[rendererIndex].length == 0 ? RENDERER_SUPPORT_NO_TRACKS
                    : RENDERER_SUPPORT_PLAYABLE_TRACKS;
        }

        public int getTrackTypeRendererSupport(int trackType) {
            int best = RENDERER_SUPPORT_NO_TRACKS;
            for (int i = 0; i < length; i++) {
                if (rendererTrackTypes[i] == trackType) {
                    best = Math.max(best, getRendererSupport(i));
                }
            }
            return best;
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return RendererCapabilities.FORMAT_HANDLED;
        }

        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return trackGroups[rendererIndex].get(groupIndex).length > 1 ? RendererCapabilities.ADAPTIVE_SEAMLESS
                    : RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
        }

        public TrackGroupArray getUnassociatedTrackGroups() {
            return unassociatedTrackGroups;
        }
    }

    private final Map<Integer, Boolean> rendererDisabled = new HashMap<Integer, Boolean>();
    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides =
            new HashMap<Integer, Map<TrackGroupArray, SelectionOverride>>();
    private volatile MappedTrackInfo currentMappedTrackInfo;
    private InvalidationListener listener;

    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (getRendererDisabled(rendererIndex) == disabled) {
            return;
        }
        rendererDisabled.put(rendererIndex, disabled);
        invalidate();
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        Boolean d = rendererDisabled.get(rendererIndex);
        return d != null && d;
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> m = overrides.get(rendererIndex);
        if (m == null) {
            m = new IdentityHashMap<TrackGroupArray, SelectionOverride>();
            overrides.put(rendererIndex, m);
        }
        m.put(groups, override);
        invalidate();
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> m = overrides.get(rendererIndex);
        return m != null ? m.get(groups) : null;
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        if (overrides.remove(rendererIndex) != null) {
            invalidate();
        }
    }

    /**
     * Called by the player: maps the groups found for each renderer and selects a track (or none)
     * for each, honouring disabled renderers and overrides.
     */
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups,
                                                  TrackGroupArray unassociatedTrackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, rendererTrackGroups,
                unassociatedTrackGroups);
        TrackSelection[] selections = new TrackSelection[rendererTrackGroups.length];
        for (int i = 0; i < selections.length; i++) {
            TrackGroupArray groups = rendererTrackGroups[i];
            if (getRendererDisabled(i) || groups.length == 0) {
                continue;
            }
            SelectionOverride override = getSelectionOverride(i, groups);
            selections[i] = override != null ? override.createTrackSelection(groups)
                    : selectTrack(rendererTrackTypes[i], groups);
        }
        return new TrackSelectionArray(selections);
    }

    /** The default selection for a renderer of the given type, or null for none. */
    protected abstract TrackSelection selectTrack(int trackType, TrackGroupArray groups);

    private void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }
}
