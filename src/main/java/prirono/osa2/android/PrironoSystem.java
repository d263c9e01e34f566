package prirono.osa2.android;

import prirono.ConfigOptions;
import prirono.Logger;
import prirono.LocalPortRange;
import prirono.PrironoConfig;
import prirono.SocketFactories;
import prirono.SyncTSComponent;
import prirono.TunnelEndpoint2;
import prirono.TunnelThread;
import prirono.UrlLocator;
import prirono.collect.util.HashMap;
import prirono.collect.util.MMapIterator;
import prirono.osa2.AsyncPrironoSystem;
import prirono.osa2.StreamPusher;
import prirono.osa2.StreamSession;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;
import prirono.platform.PlatformConfig;
import prirono.util.PrironoException;
import prirono.util.StringUtil;
import prirono.util.xml.XmlNode;

/**
 * This is the main outward facing class for the package, the object created by
 * this class provides control over the streaming system and is the launch point
 * for all streaming sessions.
 * <p>
 * The static strings define the media player choices that are passed through to
 * the API.
 */
public final class PrironoSystem {

	/**
	 * Player used is the one supplied with Android.
	 */
	public static final String MEDIA_PLAYER_NATIVE = "androidmediaplayer";
	/**
	 * Player used is Akamai's Android Player.
	 */
	public static final String ANDROID_AKAMAI_PLAYER = "androidakamaiplayer";
	/**
	 * Player used is Nexstreaming's player
	 */
	public static final String ANDROID_NEXSTREAMING_PLAYER = "androidnexstreamingplayer";

	/**
	 * Player used is the Vitamio player.
	 */
	public static final String MEDIA_PLAYER_VITAMIO = "androidvitamioplayer";

	/**
	 * Player used is a Flash player for Android.
	 */
	public static final String MEDIA_PLAYER_FLASH = "androidflashplayer";

	/**
	 * Tunnel endpoints are created on the loopback address within ports 9000 to 9100.
	 */
	private final LocalPortRange portRange = new LocalPortRange(
			"127.0.0.1",9000,9100);
	private PrironoLauncher launcher = null;
	private HashMap playerAttributes = null;
	private Runnable shutdownHook = null;
	private final String appValidation;

	private String pendingHost;
	private int pendingPort;
	private AsyncPrironoSystem manager;
	private ProblemListener problemListener;

	protected PrironoSystem(final PrironoLauncher launcher,
			final Runnable shutdown, final HashMap playerAttrs,
			final ProblemListener problemListener, final boolean logging,
			final String application_validation) {
		this.launcher = launcher;
		playerAttributes = playerAttrs;
		shutdownHook = shutdown;
		appValidation = application_validation;

		// The same node feeds both the config and its TCP and UDP socket factories.
		final XmlNode node = new XmlNode("e");
		final PrironoConfig cpctrlConfig = new PrironoConfig("",null,"Android-SDK",
				node,null,false,null,PlatformConfig.getDefault(),
				SocketFactories.createTcpFactory(node),
				SocketFactories.createUdpFactory(node,1),
				PlatformConfig.getDefault(),PlatformConfig.getDefault(),null,
				new HashMap());
		final ConfigOptions cpctrlConfigOpts = new ConfigOptions();
		// The logging flag only enables the sink; console and file output stay off either way.
		cpctrlConfigOpts.setEnabled(logging);
		cpctrlConfigOpts.setConsoleOutput(false);
		cpctrlConfigOpts.setFileOutput(false);
		Logger.addSink(cpctrlConfigOpts);
		Logger.addFilter(cpctrlConfig);

		// The component is bound to the manager last, after the manager already has its problem
		// listener.
		final SyncTSComponent cpctrlComponent = SyncTSComponent.create(cpctrlConfig,
				"cpctrl",256);
		manager = new AsyncPrironoSystem(cpctrlComponent);
		manager.setProblemListener(problemListener);
		this.problemListener = problemListener;
		cpctrlComponent.bindTo(manager);
	}

	/**
	 * Opens an HTTP tunnel for each of the given URLs.
	 *
	 * @param s
	 *            A comma delimited list of URLs
	 * @return The comma delimited local addresses of all the created tunnel
	 *         endpoints
	 */
	public String openHTTPTunnel(final String s) {
		// Each entry yields one tunnel endpoint, so the returned addresses line up with the input
		// URLs by position.
		final String[] sArr = StringUtil.split(s,',',false);
		final String[] addrs = new String[sArr.length];
		try {
			final TunnelEndpoint2[] tunnelEndpoint = new TunnelEndpoint2[sArr.length];
			for (int i = 0; i < sArr.length; i++) {
				final UrlLocator urlLocator = new UrlLocator(sArr[i]);
				tunnelEndpoint[i] = portRange.createEndpoint(urlLocator);
				addrs[i] = tunnelEndpoint[i].getAddress().toString();
			}

			// All endpoints from one call share a single tunnel thread, which is started before it
			// is registered with the manager.
			final TunnelThread tt = new TunnelThread(manager.getComponent(),tunnelEndpoint);
			tt.start();
			manager.setTunnelThread(tt);
		}
		catch (final PrironoException ose) { throw new RuntimeException(ose); }
		return StringUtil.joinStrings(addrs,',');
	}


	public void resetHTTPTunnelCounters() {
		// Does nothing while the manager has no tunnel counters.
		if (manager.getTunnelThread() != null) {
			manager.getTunnelThread().reset();
		}
	}

	/**
	 * Registers the name and version of the player in use.
	 *
	 * @param appType
	 *            The application type string
	 * @param appName
	 *            The application name string
	 * @param appVersion
	 *            The application version string
	 */
	public void addPlayerNameAndVersion(final String appType, final String appName, final String appVersion) {
		manager.addPlayer(appType,appName,appVersion,"url",false,false);
	}

	/**
	 * This allocates and returns a stream player to feed a video player.
	 *
	 * @param playerType
	 *            One of the static final strings defined in this class.
	 * @return The StreamPlayer that does the streaming work for the playerType
	 *         given.
	 */
	public StreamPlayer createStreamPlayer(final String playerType) {
		final StreamSession session = manager.createStreamSession(playerType);
		// Every attribute given at creation is copied into the session as an open attribute; the
		// map must be non-null and hold only String keys and values, or the cast throws.
		final MMapIterator iter = playerAttributes.iterator();
		while (iter.advance()) {
			session.setOpenAttribute((String)iter.key(),(String)iter.value());
		}

		Logger.log("Setting app validation when creating stream player in OSA",20,"DEBUG");
		// App validation is applied after the open attributes, once per created player.
		session.setAppValidation(appValidation);
		return new StreamPlayer(session);
	}

	/**
	 * @param listener
	 *            The listener informed about startup progress
	 */
	public void setStartupListener(final ProgressListener listener) {
		manager.setProgressListener(listener);
	}

	/**
	 * Prepares the host and port set through
	 * {@link AndroidPrironoCreator#setPort}; does nothing if none was set.
	 * 
	 * @param time
	 *            The time to prepare for
	 * @param atTime
	 *            The time to start at
	 */
	public void prepare(final long time, final String atTime) {
		// pendingPort is read only when a host was set, so its default of 0 is never sent.
		if (pendingHost != null) {
			manager.prepareStream(pendingHost,pendingPort,time,atTime);
		}
	}

	protected void close(final Runnable shutdown) {
		// The creation-time hook runs synchronously first; the runnable passed here goes to the
		// manager's close instead.
		if (shutdownHook != null) {
			shutdownHook.run();
		}
		manager.close(shutdown);
	}

	/**
	 * Open a stream for pushing stream data.
	 *
	 * @return A StreamPusher instance for streaming data
	 */
	public StreamPusher createStreamPusher(final String mediaPath,
			final String playlistId, final String token) {

		return manager.createStreamPusher(mediaPath,playlistId,token);
	}

	protected void setHostAndPort(final String ip, final int port) {
		pendingHost = ip;
		pendingPort = port;
	}

	/**
	 * Opens the system through the launcher given at creation.
	 */
	public void open() {
		manager.open(launcher);
	}

	/**
	 * @return Returns the total bytes delivered in the present segment.
	 */
	public int getHTTPTunnelSegmentBytes() {
		// Returns 0 instead of failing when the manager has no tunnel counters.
		if (manager.getTunnelThread() != null) { return manager.getTunnelThread().getSegmentBytes(); }
		return 0;
	}

	/**
	 * @return Returns the total bytes delivered
	 */
	public int getHTTPTunnelTotalBytes() {
		if (manager.getTunnelThread() != null) { return manager.getTunnelThread().getTotalBytes(); }
		return 0;
	}

	/**
	 * @param listener
	 *            Set the listener that gets informed about system status
	 *            updates.
	 */
	public void setPrironoSystemListener(final PrironoSystemListener listener) {
		manager.setSystemListener(listener);
	}

	/**
	 * @return The platform identification, Base64 encoded
	 */
	public String platformIdentificationInBase64() {
		return AsyncPrironoSystem.getPlatformIdentification();
	}

	/**
	 * @return The version string of the SDK library.
	 */
	public String version() {
		// Must stay identical to the version string written by PlatformSetup.fillInfo.
		return "1603210@v332";
	}

	/**
	 * @return The problemListener that was given for this PrironoSystem
	 *         instance
	 */
	public ProblemListener getProblemListener() {
		return problemListener;
	}

}
