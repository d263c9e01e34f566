package com.mivivo.buddy.webtv;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Lets the platform's own VideoView run on the host's media player (Robolectric's default VideoView shadow only keeps the
 * address and never prepares or plays it). Registered for every run in robolectric.properties.
 */
@Implements(VideoView.class)
public class PlatformVideoView extends ShadowSurfaceView {
}
