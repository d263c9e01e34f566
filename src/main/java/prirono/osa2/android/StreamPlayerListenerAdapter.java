/*
 * Bridges the session's PlayerEventListener callbacks to the application's StreamPlayerListener,
 * forwarding each event unchanged except gotUrl, whose resolver is wrapped before being passed on.
 * StreamPlayer.setListener creates one adapter for each listener it is given.
 */
package prirono.osa2.android;

import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.PlayerEventListener;
import prirono.osa2.listeners.UrlResolvedListener;

public class StreamPlayerListenerAdapter implements PlayerEventListener {
	final StreamPlayer player;
	private final StreamPlayerListener listener;

	StreamPlayerListenerAdapter(final StreamPlayer player, final StreamPlayerListener player_listener) {
		this.player = player;
		listener = player_listener;
	}

	@Override
	public void gotUrl(final String urlStr, final long durationInMs, final UrlResolvedListener listener) {
		// Here this.listener is the application listener, while the bare name is the session's
		// UrlResolvedListener parameter, which shadows the field; the wrapper receives this
		// adapter and that parameter.
		this.listener.gotUrl(urlStr,durationInMs,new UrlResolvedListenerAdapter(this,listener));
	}

	@Override
	public void resolvedNativeSeek(final boolean b,final String error_msg) {
		listener.resolvedNativeSeek(b,error_msg);
	}

	@Override
	public void gotNewOnDemandStreamDuration(final long duration_ms) {
		listener.gotNewOnDemandStreamDuration(duration_ms);
	}

	@Override
	public void resolvedOsaSeek(final boolean b, final long actual_start_ms, final String error_msg) {
		listener.resolvedOsaSeek(b,actual_start_ms,error_msg);

	}

	@Override
	public void resolvedNoSeek(final boolean b, final String error_msg) {
		listener.resolvedNoSeek(b,error_msg);
	}
}
