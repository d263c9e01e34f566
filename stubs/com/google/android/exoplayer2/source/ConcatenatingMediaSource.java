// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). ConcatenatingMediaSource: its sources played one after another
// (one window each).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.DefaultLoadControl;

import java.io.IOException;

public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public SourceInfo prepareSource(DefaultLoadControl loadControl) throws IOException {
        SourceInfo all = new SourceInfo();
        for (MediaSource source : mediaSources) {
            SourceInfo one = source.prepareSource(loadControl);
            all.windows.addAll(one.windows);
            all.videoGroups.addAll(one.videoGroups);
            all.audioGroups.addAll(one.audioGroups);
            all.textGroups.addAll(one.textGroups);
        }
        return all;
    }
}
