// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). DefaultTrackSelector: video adapts over all tracks of the
// first group when there are several (through the given factory), audio plays the first track of
// the first group, text is off until the user picks a track.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    @Override
    protected TrackSelection selectTrack(int trackType, TrackGroupArray groups) {
        TrackGroup group = groups.get(0);
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                if (adaptiveTrackSelectionFactory != null && group.length > 1) {
                    int[] all = new int[group.length];
                    for (int i = 0; i < all.length; i++) {
                        all[i] = i;
                    }
                    return adaptiveTrackSelectionFactory.createTrackSelection(group, all);
                }
                return new FixedTrackSelection(group, 0);
            case C.TRACK_TYPE_AUDIO:
                return new FixedTrackSelection(group, 0);
            default:
                return null;
        }
    }
}
