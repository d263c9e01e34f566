package prirono.osa2.android;

import prirono.osa2.StreamSession;
import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.StatusChangedListener;
import prirono.osa2.listeners.StreamConfigurationListener;
import prirono.osa2.listeners.StreamInfoListener;
import prirono.osa2.listeners.StreamSignalListener;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.osa2.listeners.UMetaDataListener;

/**
 * This is the outward facing class for a single streaming session that feeds
 * a media player.
 * <p>
 * This class uses the observer pattern for most communication with a player.
 */
public final class StreamPlayer
{
	/**
	 * Every public method forwards to this session; the player holds no state of its own.
	 */
	private StreamSession session;

	/**
	 * These values 0 to 5 must match what the session reports from getStatus and the cases in
	 * getStatusString.
	 */
	public final static byte STATUS_UNINITIALIZED = 0;
	public final static byte STATUS_INITIALIZING = 1;
	public final static byte STATUS_READY = 2;
	public final static byte STATUS_PLAY_INITIALIZING = 3;
	public final static byte STATUS_PLAYING = 4;
	public final static byte STATUS_CLOSED = 5;

	/**
	 * @param status A Byte representing the status.
	 * @return One of the strings "STATUS_UNINITIALIZED",
	 * "STATUS_INITIALIZING", "STATUS_READY", "STATUS_PLAY_INITIALIZING",
	 * "STATUS_PLAYING", "STATUS_CLOSED" or "UNKNOWN"
	 */
	public static String getStatusString(final byte status) {
		// Any value outside 0 to 5 falls through to "UNKNOWN" rather than throwing.
		String s = "UNKNOWN";
		switch (status) {
		case STATUS_UNINITIALIZED:
			s = "STATUS_UNINITIALIZED";
			break;
		case STATUS_INITIALIZING:
			s = "STATUS_INITIALIZING";
			break;
		case STATUS_READY:
			s = "STATUS_READY";
			break;
		case STATUS_PLAY_INITIALIZING:
			s = "STATUS_PLAY_INITIALIZING";
			break;
		case STATUS_PLAYING:
			s = "STATUS_PLAYING";
			break;
		case STATUS_CLOSED:
			s = "STATUS_CLOSED";
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Only code in this package can construct a player, normally through
	 * PrironoSystem.createStreamPlayer.
	 */
	protected StreamPlayer(final StreamSession ss)
	{
		this.session = ss;
	}

	/**
	 * @param startPositionInMs The start position for live playback.
	 */
	public void requestPlayLiveTimePosition(long startPositionInMs)
	{
		session.requestPlayLiveTimePosition(startPositionInMs);
	}


	/**
	 * @param liveDiffInSec The latency from live.
	 */
	public void requestPlayLiveWithLatency(long liveDiffInSec)
	{
		// This one takes seconds while the other position requests take milliseconds.
		session.requestPlayLiveWithLatency(liveDiffInSec);
	}

	/**
	 * @param permilThousandth The start position for OnDemand playback in per
	 * mille.
	 */
	public void requestPlayOndemandPermilPosition(int permilThousandth)
	{
		// Per the per mille unit, 500 asks for the midpoint of the stream.
		session.requestPlayOndemandPermilPosition(permilThousandth);
	}

	/**
	 * @param startPositionInMs The start position for OnDemand playback.
	 */
	public void requestPlayOndemandTimePosition(long startPositionInMs)
	{
		session.requestPlayOndemandTimePosition(startPositionInMs);
	}

	/**
	 * @param startPositionInMs The media time start position for OnDemand
	 * playback.
	 */
	public void requestPlayOndemandMediaTimePosition(long startPositionInMs)
	{
		// Differs from requestPlayOndemandTimePosition in using media time rather than playback
		// time.
		session.requestPlayOndemandMediaTimePosition(startPositionInMs);
	}

	/**
	 * @param listener The listener that receives the time info.
	 */
	public void requestTimeInfo(TimeInfoListener listener)
	{
		session.requestTimeInfo(listener);
	}

	/**
	 * @param listener The listener that receives the time info on the next
	 * frame.
	 */
	public void requestTimeInfoOnNewFrame(TimeInfoListener listener)
	{
		session.requestTimeInfoOnNewFrame(listener);
	}

	/**
	 * @param s The listener for stream info
	 */
	public void setStreamInfoListener(StreamInfoListener s) {
		session.setStreamInfoListener(s);
	}

	/**
	 * @param s The listener for multi stream info
	 */
	public void setMultiStreamInfoListener(MultiStreamInfoListener s) {
		session.setMultiStreamInfoListener(s);
	}

	/**
	 * @param f The listener for stream signals
	 */
	public void setStreamSignalListener(StreamSignalListener f) {
		session.setStreamSignalListener(f);
	}
	/**
	 * Set a StatusChangedListener.
	 *
	 * @param cs The listener informed about status changes.
	 */
	public void setStatusChangedListener(StatusChangedListener cs)
	{
		session.setStatusChangedListener(cs);
	}

	/**
	 * @param key The key for the attribute.
	 * @param currentValue The value of the attribute.
	 */
	public void setPlayAttribute(String key, String currentValue)
	{
		session.setPlayAttribute(key,currentValue);
	}

	/**
	 * @param key The key for the attribute.
	 * @param currentValue The value of the attribute.
	 */
	public void setOpenAttribute(String key, String currentValue)
	{
		session.setOpenAttribute(key,currentValue);
	}

	/**
	 * @param key The key for the octolink option.
	 * @param currentValue The value of the octolink option.
	 */
	public void setOctolinkOption(String key, String currentValue)
	{
		session.setOctolinkOption(key,currentValue);
	}

	/**
	 * @param key The key used for the validation.
	 * @param currentValue The value used for the validation.
	 */
	public void setPlayerValidation(String key, String currentValue)
	{
		session.setPlayerValidation(key,currentValue);
	}

	public void initialize(boolean isH263)
	{
		session.initialize(isH263);
	}

	/**
	 * @param playerListener The listener to let the player communicate with the
	 * UI
	 */
	public void setListener(final StreamPlayerListener playerListener)
	{
		// Each call wraps the listener in a new adapter tied to this player and replaces whatever
		// listener the session had before.
		session.setPlayerEventListener(new StreamPlayerListenerAdapter(this,playerListener));
	}

	/**
	 * @param client The listener for stream configuration.
	 */
	public void setStreamConfigurationListener(StreamConfigurationListener client)
	{
		session.setStreamConfigurationListener(client);
	}

	/**
	 * Set listener associated with a UMetaDataListener
	 *
	 * @param umetaDataListener The listener
	 */
	public void setUMetaDataListener(UMetaDataListener umetaDataListener) {
		session.setUMetaDataListener(umetaDataListener);
	}

	/**
	 * @param latency The latency position from live.
	 * @return The thumbnail URL for the given latency.
	 */
	public String getThumbnailUrlForLatency(int latency)
	{
		return session.getThumbnailUrlForLatency(latency);
	}

	/**
	 * @param rawContentIndexEndTmp The time position.
	 * @return The thumbnail URL for the given time position.
	 */
	public String getThumbnailUrlForTimePosition(long rawContentIndexEndTmp)
	{
		return session.getThumbnailUrlForTimePosition(rawContentIndexEndTmp);
	}

	/**
	 * @param username HTTP username.
	 * @param password HTTP password.
	 */
	public void setAuthorization(final String username, final String password)
	{
		session.setAuthorization(username,password);
	}

	/**
	 * @see StreamPlayer#setStatusChangedListener
	 */
	public void requestPlay()
	{
		session.requestPlay();
	}

	public void requestPlayAbort()
	{
		session.requestPlayAbort();
	}

	/**
	 * Closes the session. This method executes asynchronously.
	 */
	public void close(final Runnable shutdownHook)
	{
		// The hook goes to the session; the call may return before the close has finished.
		session.close(shutdownHook);
	}

	@Override
	public String toString()
	{
		return session.toString();
	}

	/**
	 * @return The status of the stream player, one of the STATUS_ constants.
	 */
	public byte getStatus()
	{
		// The returned byte can be turned into a name with getStatusString.
		return session.getStatus();
	}

	/**
	 * @param problemListener The listener informed about problems.
	 */
	public void setProblemListener(ProblemListener problemListener)
	{
		session.setProblemListener(problemListener);
	}

	public void gotRawID3Tag(byte[] tag)
	{
		session.gotRawID3Tag(tag);
	}

	public void gotID3TextFrame(String frameId, byte[] data, byte encoding, boolean flag)
	{
		session.gotID3TextFrame(frameId,data,encoding,flag);
	}

	public String getOctolink() {
		return session.getOctolink();
	}

}
