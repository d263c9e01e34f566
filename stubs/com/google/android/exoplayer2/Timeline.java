// Stand-in for ExoPlayer 2 (early 2.x API as the app calls it; that version is not served here): a plain
// player that decodes nothing (see SimpleExoPlayer). Timeline: the windows the prepared source holds (one per
// URI; a ConcatenatingMediaSource holds several).
package com.google.android.exoplayer2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Timeline {

    public static final Timeline EMPTY = new Timeline(Collections.<Window>emptyList());

    private final List<Window> windows;

    public Timeline(List<Window> windows) {
        this.windows = Collections.unmodifiableList(new ArrayList<Window>(windows));
    }

    public boolean isEmpty() {
        return windows.isEmpty();
    }

    public int getWindowCount() {
        return windows.size();
    }

    public Window getWindow(int windowIndex) {
        return windows.get(windowIndex);
    }

    @Override
    public String toString() {
        return "Timeline" + windows;
    }

    /** One playable item: seekable or not, live (dynamic) or not, its duration or C.TIME_UNSET. */
    public static final class Window {
        public final boolean isSeekable;
        public final boolean isDynamic;
        private final long durationMs;

        public Window(boolean isSeekable, boolean isDynamic, long durationMs) {
            this.isSeekable = isSeekable;
            this.isDynamic = isDynamic;
            this.durationMs = durationMs;
        }

        public long getDurationMs() {
            return durationMs;
        }

        @Override
        public String toString() {
            return "[seekable=" + isSeekable + ", dynamic=" + isDynamic + ", durationMs="
                    + (durationMs == C.TIME_UNSET ? "?" : String.valueOf(durationMs)) + "]";
        }
    }
}
