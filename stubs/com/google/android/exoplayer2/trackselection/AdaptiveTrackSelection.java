// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). AdaptiveTrackSelection: of several tracks, plays the one
// with the highest bitrate that fits in 3/4 of the bandwidth meter's estimate (800 kbit/s while the
// meter has no estimate); the lowest when none fits.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection extends BaseTrackSelection {

    private static final long DEFAULT_INITIAL_BITRATE_ESTIMATE = 800000;
    private static final float BANDWIDTH_FRACTION = 0.75f;

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveTrackSelection(group, tracks, bandwidthMeter);
        }
    }

    private final int selectedIndex;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter) {
        super(group, tracks);
        long estimate = bandwidthMeter == null ? BandwidthMeter.NO_ESTIMATE : bandwidthMeter.getBitrateEstimate();
        if (estimate == BandwidthMeter.NO_ESTIMATE) {
            estimate = DEFAULT_INITIAL_BITRATE_ESTIMATE;
        }
        long allowed = (long) (estimate * BANDWIDTH_FRACTION);
        int best = -1;
        int lowest = 0;
        for (int i = 0; i < this.tracks.length; i++) {
            Format f = getFormat(i);
            if (f.bitrate < getFormat(lowest).bitrate) {
                lowest = i;
            }
            if (f.bitrate <= allowed && (best == -1 || f.bitrate > getFormat(best).bitrate)) {
                best = i;
            }
        }
        selectedIndex = best != -1 ? best : lowest;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
