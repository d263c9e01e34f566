// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). MediaSource. prepareSource is called by the stand-in
// player on its loading thread and loads the source (manifest or first bytes) far enough to know its
// windows and, where a manifest lists them, its tracks; a bad URL or a bad manifest fails here.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public interface MediaSource {

    SourceInfo prepareSource(DefaultLoadControl loadControl) throws IOException;

    /** What a prepared source holds: its windows, track groups by kind, and its manifest (or null). */
    final class SourceInfo {
        public final List<Timeline.Window> windows = new ArrayList<Timeline.Window>();
        public final List<TrackGroup> videoGroups = new ArrayList<TrackGroup>();
        public final List<TrackGroup> audioGroups = new ArrayList<TrackGroup>();
        public final List<TrackGroup> textGroups = new ArrayList<TrackGroup>();
        public Object manifest;
    }
}
