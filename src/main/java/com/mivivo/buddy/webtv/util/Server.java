package com.mivivo.buddy.webtv.util;

import org.apache.http.conn.ConnectTimeoutException;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Addresses of the middleware. They are a setting: the system property "webtv.server" (for
 * example http://127.0.0.1:8080) gives the default, and MainActivity lets a stored SERVER
 * preference override AppHost.
 */
public class Server {

	public static final String DEFAULT_SERVER = System.getProperty("webtv.server", "http://127.0.0.1:8080");

	/** Base of every /apiv2 call. */
	public static String AppHost = DEFAULT_SERVER;
	/** Base of the /apiv2/events log calls. */
	public static String Log_Server = System.getProperty("webtv.log_server", DEFAULT_SERVER);
	/** Replaces the leading "~" of image paths. */
	public static String imagesServer = DEFAULT_SERVER;
	/** The web portal the WebActivity pages belong to. */
	public static String currentServer = DEFAULT_SERVER;

	public static final int PORTAL_TIMEOUT = 10000;

	/**
	 * Asks the portal's connectivity test (/apiv2/network/dbtest) and reports whether the portal
	 * answered with HTTP 200.
	 */
	public static boolean isPortalConnectionSuccessful() throws ConnectTimeoutException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(AppHost + "/apiv2/network/dbtest").openConnection();
			connection.setConnectTimeout(PORTAL_TIMEOUT);
			connection.setReadTimeout(PORTAL_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException(e.getMessage());
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
