/*
 * Reports playback, navigation, error and timing events from the TV app to a remote log server by
 * POSTing form parameters to Server.Log_Server under /apiv2/events/event, /screen or /timing,
 * expecting no response body. Most methods start from httpRequestParametersEvents, which gathers
 * device data (network type, MAC, app version, language, timezone, screen and firmware details)
 * plus an auth string encrypted from stored credentials. They then add event_category,
 * event_action, event_label, event_value, event_type and screen_name. sendWatchingTime and
 * logLoginErrors build their maps themselves. Each request also writes MainActivity2.mac_type, and
 * sendWatchingTime writes Global.logtype, so these shared fields follow the latest call.
 */
package com.mivivo.buddy.webtv.web;

import android.os.Build;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.webhelper.HttpRequest;
import com.framework.utilityframe.webhelper.ServerResponse;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;

public class BraradexLog {
	/**
	 * Computed once when the class loads; httpRequestParametersEvents declares a local of the same
	 * name and recomputes the offset on each call.
	 */
	private static String timeZone = getCurrentTimezoneOffset();
	/**
	 * Numeric string codes for log types; sendWatchingTime forwards whatever logtype it receives
	 * both to Global.logtype and to the request.
	 */
	public static String LIVE_TV_WATCHING_TIME = "1";
	public static String VOD_WATCHING_TIME = "2";
	public static String LOGOUT = "3";
	public static String LOGTYPE_LOGEDIN = "4";
	public static String LOGTYPE_VERIFY_LOGIN_CREDENTIALS = "5";
	public static String LIVE_TV_BUFFER_ERRORS = "7";
	public static String LOGTYPE_ERROR = "8";
	public static String LOGTYPE_SSF = "9";
	public static String ON_LIVE_TV = "10";
	public static String LIVE_TV_HITS = "11";
	public static String CATCHUP_WATCHING_TIME = "12";
	public static String CATCHUP_BUFFER_ERRORS = "13";
	public static String CATCHUP_HITS = "14";
	public static String CATCHUP_ERRORS = "15";
	public static String CATCHUP_SSF = "16";
	public static String LOGIN_ERRORS = "17";

	/**
	 * Send user watching time to log server.
	 * 
	 * @param logtype
	 * @param viewing
	 * @param playtime
	 */
	public static synchronized void sendWatchingTime(String logtype, int viewing, String playtime) {
		// Builds its own flat parameter set instead of using httpRequestParametersEvents, so it
		// carries no auth string and reports the Android SDK level as version rather than the
		// package versionName. Like every public method here it is synchronized on the class, so
		// the whole request runs while other log calls from other threads wait.
		String mac = "";
		String ntype = "";

		// Overwritten on every call, so Global.logtype holds the type of the latest watching-time
		// report.
		Global.logtype = logtype;

		// ntype is "1" with Wi-Fi and "2" otherwise, and the MAC is read from the matching
		// interface; the same choice is copied into MainActivity2.mac_type.
		if (Global.hasWifi()) {
			ntype = ntype + "1";
			mac = mac + Global.getWifiMacAddress();
			MainActivity2.mac_type = 1;
		} else {
			ntype = ntype + "2";
			mac = mac + Global.getEthernetMacAddress();
			MainActivity2.mac_type = 2;
		}

		// SDK level as text, e.g. 28 becomes "28".
		String version = "" + android.os.Build.VERSION.SDK_INT;
		String username = "";
		// If decryption throws, the stack trace is printed and username stays "", so the report is
		// still sent.
		try {
			username = Encryption.Decrypt(
					Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""),
					Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		HashMap<String, String> parameter_list = new HashMap<String, String>();
		parameter_list.put("username", username);
		parameter_list.put("logtype", logtype);
		// Converted by string concatenation, e.g. 3 becomes "3".
		parameter_list.put("viewing", viewing + "");
		parameter_list.put("playtime", playtime);
		parameter_list.put("ip", Util.getLocalIpAddress());
		parameter_list.put("AppID", Util.AppID);
		parameter_list.put("ntype", ntype);
		parameter_list.put("mac", mac);
		// Same key as above with the same value, so the map keeps a single logtype entry.
		parameter_list.put("logtype", logtype);
		parameter_list.put("version", version);
		parameter_list.put("app_name", Global.applicationName);
		try {
			// Only ConnectTimeoutException is caught; any runtime exception from the request
			// reaches the caller.
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send event data to log server
	 * 
	 * @param channelname
	 * @param accessway
	 * @param lastchannel
	 * @param playtime
	 */
	public static synchronized void logChannelHit(String channelname, String accessway, String lastchannel, int playtime) {
		// Posts to the screen endpoint while tagging event_type as "event"; lastchannel goes in
		// event_label, channelname in screen_name, and playtime as text, e.g. 42 becomes "42".
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		parameter_list.put("event_category", "channel change");
		// Values put without a "" + prefix, such as accessway and lastchannel, enter the map as
		// null when null is passed, whereas prefixed ones become the text "null".
		parameter_list.put("event_action", accessway);
		parameter_list.put("event_label", lastchannel);
		parameter_list.put("event_value", "" + playtime);
		parameter_list.put("event_type", "event");
		parameter_list.put("screen_name", channelname);

		try {
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/screen",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Send event data to log server
	 * 
	 * @param category
	 * @param vod_title
	 */
	public static synchronized void logVodHit(String category, String vod_title) {
		// Marks a movie start with a fixed event_value of "1" and the title in both label and
		// screen_name; the prefixed label turns a null title into "null" while screen_name holds
		// null.
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		try {
			parameter_list.put("event_category", "vod");
			parameter_list.put("event_action", "movie start");
			parameter_list.put("event_label", "" + vod_title);
			parameter_list.put("event_value", "1");
			parameter_list.put("event_type", "event");
			parameter_list.put("screen_name", vod_title);
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Send event data to log server
	 * 
	 * @param category
	 * @param name
	 * @param type
	 */
	public static synchronized void logSendError(String category, String name, String type) {
		// type is appended to the action text, e.g. type "404" gives "video cannot be played 404";
		// name fills both label and screen_name.
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		try {
			parameter_list.put("event_category", "channel error");
			parameter_list.put("event_action", "video cannot be played "+type);
			parameter_list.put("event_label", "" + name);
			parameter_list.put("event_value", "1");
			parameter_list.put("event_type", "event");
			parameter_list.put("screen_name", name);
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}


	}


	/**
	 * Send event data to log server
	 * 
	 * @param category
	 * @param title
	 * @param channelCurrentProgram
	 */
	public static synchronized void logScreenView(String category, String title, String channelCurrentProgram) {
		// Sends event_type "screen" to the screen endpoint and adds program_name, a key only this
		// method sets.
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		try {
			parameter_list.put("event_category", "" + category);
			parameter_list.put("event_action", "play");
			parameter_list.put("event_label", "" + title);
			parameter_list.put("event_value", "1");
			parameter_list.put("event_type", "screen");
			parameter_list.put("screen_name", "" + title);
			parameter_list.put("program_name", channelCurrentProgram);
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/screen",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Send event data to log server
	 * 
	 * @param category
	 * @param label
	 * @param title
	 */
	public static synchronized void logVodScreenView(String category, String label, String title) {
		// Like logScreenView but with action "movie play", the caller's label in event_label and
		// no program_name.
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		try {
			parameter_list.put("event_category", "" + category);
			parameter_list.put("event_action", "movie play");
			parameter_list.put("event_label", label);
			parameter_list.put("event_value", "1");
			parameter_list.put("event_type", "screen");
			parameter_list.put("screen_name", "" + title);
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/screen",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Send event data to log server
	 * 
	 * @param category
	 * @param type
	 * @param name
	 */	
	public static synchronized void logVodErrors(String category, String type, String name) {
		// category goes straight into event_category, and type is appended to the action, e.g.
		// "error" gives "player generates error".
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		try {
			parameter_list.put("event_category", category);
			parameter_list.put("event_action", "player generates "+ type);
			parameter_list.put("event_label", "" + name);
			parameter_list.put("event_value", "1");
			parameter_list.put("event_type", "event");
			parameter_list.put("screen_name", name);
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Send event data to log server
	 * 
	 * @param category
	 * @param vod_title
	 * @param watching_time
	 */
	public static synchronized void logMovieEnd(String category, String vod_title, double watching_time) {
		// watching_time is a double, so whole values keep a decimal part, e.g. 12 becomes "12.0"
		// and 12.5 stays "12.5".
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		try {
			parameter_list.put("event_category", "vod");
			parameter_list.put("event_action", "movie stop");
			parameter_list.put("event_label", "" + vod_title);
			parameter_list.put("event_value", "" + watching_time);
			parameter_list.put("event_type", "event");
			parameter_list.put("screen_name", vod_title);
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Send event data to log server
	 * 
	 * @param channelname
	 * @param buffering_time
	 * @param flag
	 */
	public static synchronized void logBufferingError(String channelname,long buffering_time, String flag) {
		// flag is sent twice, once under its own "type" key and once appended to the action, e.g.
		// "start" gives "rebuffering start"; buffering_time is sent as plain text.
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		parameter_list.put("type", flag);
		parameter_list.put("event_category", "channel error");
		parameter_list.put("event_action", "rebuffering "+flag);
		parameter_list.put("event_label", "" + channelname);
		parameter_list.put("event_value", "" + buffering_time);
		parameter_list.put("event_type", "event");
		parameter_list.put("screen_name", "" + channelname);
		try {
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Send event data to log server
	 * 
	 * @param current_label
	 */
	public static synchronized void logLogout(String current_label) {
		// screen_name is fixed to "logout" and current_label goes into event_label unchanged.
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		parameter_list.put("event_category", "application");
		parameter_list.put("event_action", "logout");
		parameter_list.put("event_label", current_label);
		parameter_list.put("event_value", "1");
		parameter_list.put("event_type", "event");
		parameter_list.put("screen_name", "logout");
		// Stays null when the request times out, and is handed to debugServerResponse in that
		// state.
		ServerResponse response=null;
		try {
			response = Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		HttpRequest.debugServerResponse(response);
	}

	
	/**
	 * Send event data to log server
	 * 
	 * @param channelname
	 * @param method
	 * @param playTime
	 * @param nextChannel
	 */
	public static synchronized void logOnLiveTV(String channelname,String method,long playTime, String nextChannel) {
		// Posts to the event endpoint, while logChannelHit posts similar channel-change data to
		// the screen endpoint; here channelname is the label and nextChannel the screen name.
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		parameter_list.put("event_category", "channel change");
		parameter_list.put("event_action", "" + method);
		parameter_list.put("event_label", "" + channelname);
		parameter_list.put("event_value", "" + playTime);
		parameter_list.put("event_type", "event");
		parameter_list.put("screen_name", "" + nextChannel);
		try {
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Send event data to log server
	 * 
	 * @param starttime
	 * @param endtime
	 */
	public static synchronized void logMainMenuLoadingTime(long starttime, long endtime) {
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		// Elapsed time is the plain difference of the two arguments in whatever unit the caller
		// used, e.g. 1500 - 1200 gives "300"; swapped arguments give a negative value such as
		// "-300".
		long time = endtime-starttime;
		log.i("koha qe duhet per marrjen e menuse kryesore"+time);
		parameter_list.put("event_category", "application");
		parameter_list.put("event_action", "load data");
		parameter_list.put("event_label", "main menu");
		parameter_list.put("event_value", "" + time);
		parameter_list.put("event_type", "timing");
		parameter_list.put("screen_name", "main menu");
		try {
			// Timing events go to the separate /timing path with event_type "timing".
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/timing",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Send event data to log server
	 * 
	 * @param starttime
	 * @param endtime
	 */
	public static synchronized void logChannelsLoadingTime(long starttime, long endtime) {
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		// Same difference as logMainMenuLoadingTime, reported under label "channels list" and
		// screen "live tv", without a local log line.
		long time = endtime-starttime;
		parameter_list.put("event_category", "application");
		parameter_list.put("event_action", "load data");
		parameter_list.put("event_label", "channels list");
		parameter_list.put("event_value", "" + time);
		parameter_list.put("event_type", "timing");
		parameter_list.put("screen_name", "live tv");
		try {
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/timing",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Send event data to log server
	 * 
	 * @param starttime
	 * @param endtime
	 */
	public static synchronized void logVodLoadingTime(long starttime, long endtime) {
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		// Same difference as the other loading-time methods, reported as "vod list" on screen
		// "vod".
		long time = endtime-starttime;
		log.i("koha qe duhet per marrjen e menuse kryesore"+time);
		parameter_list.put("event_category", "application");
		parameter_list.put("event_action", "load data");
		parameter_list.put("event_label", "vod list");
		parameter_list.put("event_value", "" + time);
		parameter_list.put("event_type", "timing");
		parameter_list.put("screen_name", "vod");
		try {
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/timing",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Send event data to log server
	 * 
	 * @param starttime
	 * @param endtime
	 */
	public static synchronized void logNetworkTestTime(long starttime, long endtime) {
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		// event_label is the constant text "1" and the elapsed difference goes in event_value.
		long time = endtime-starttime;
		log.i("koha qe duhet per testimin e komunikimit me portalin"+time);
		parameter_list.put("event_category", "application");
		parameter_list.put("event_action", "network test");
		parameter_list.put("event_label", 1 + "");
		parameter_list.put("event_value", "" + time);
		parameter_list.put("event_type", "timing");
		parameter_list.put("screen_name", "network test");
		try {
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/timing",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Send event data to log server
	 * 
	 * @param channelname
	 */
	public static synchronized void logChannelsWithDelayedLoadingTime(String channelname) {
		// Counts one delayed load per call: event_value is fixed at "1" and the channel name fills
		// label and screen name.
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		parameter_list.put("event_category", "live tv");
		parameter_list.put("event_action", "load");
		parameter_list.put("event_label", "" + channelname);
		parameter_list.put("event_value", "1");
		parameter_list.put("event_type", "event");
		parameter_list.put("screen_name", "" + channelname);
		try {
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Send event data to log server
	 * 
	 * @param channelname
	 */
	public static synchronized void logStopLiveTV(String channelname) {
		// screen_name is fixed to "main menu" and channelname is the label.
		HashMap<String, String> parameter_list = httpRequestParametersEvents();
		parameter_list.put("event_category", "live tv");
		parameter_list.put("event_action", "exit");
		parameter_list.put("event_label", "" + channelname);
		parameter_list.put("event_value", "1");
		parameter_list.put("event_type", "event");
		parameter_list.put("screen_name", "main menu");
		try {
			Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
					HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			throw e;
		}			
	}
	
	
	/**
	 * Send event data to log server
	 * 
	 * @param username
	 * @param password
	 * @param error_description
	 * @param status_code
	 */
	public static synchronized void logLoginErrors(String username, String password, String error_description, int status_code) {
		// Builds its map directly instead of through httpRequestParametersEvents, so it uses the
		// username and password passed in rather than the stored ones, and sends no
		// device_timezone or app_name.
		String ntype = "";
		String mac = "";
		String macaddress=null;
		// Seconds since the epoch by integer division, e.g. 5999 ms becomes 5.
		long lUnixTime = System.currentTimeMillis() / 1000L;	
		HashMap<String, String> parameter_list = new HashMap<String, String>();
		// The outer try covers everything up to the send, so any Exception, including the
		// NullPointerException rethrown below, is printed here and never reaches the caller.
		try {
		new ArrayList<>();
		if (Global.hasWifi()) {
			ntype = ntype + "1";
			macaddress = Global.getWifiMacAddress();
			mac = mac + macaddress;
			MainActivity2.mac_type = 1;
		} else {
			ntype = ntype + "2";
			mac = mac + Global.getEthernetMacAddress();
			MainActivity2.mac_type = 2;
		}
		// Uses the package versionName, unlike the SDK level sent by sendWatchingTime.
		String version = Global.package_info.versionName;
		String auth = "";
		// With a stored ENCRYPTION_KEY the credential string is encrypted with the decrypted
		// device key; without one, or if decryption or encryption throws, the plain string is sent
		// with an empty password field, e.g. "username=u;password=;boxid=b;appid=a;timestamp=5".
		if (Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
			try {
				String devicePublicKey = Encryption.Decrypt(
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""),
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
				auth = Encryption.Encrypt(
						"username=" + username + ";password=" + password + ";boxid="+ Global.shared_preference.getString(BraradexCacheKey.BOXID, "")+";appid="+Util.AppID+";timestamp=" + lUnixTime,
						devicePublicKey);
			} catch (Exception e) {
				auth = "username=" + username + ";password=" + ";boxid="+ Global.shared_preference.getString(BraradexCacheKey.BOXID, "")+";appid="+Util.AppID+";timestamp=" + lUnixTime;
				e.printStackTrace();
			}
		} else {
			auth = "username=" + username + ";password=" + ";boxid="+ Global.shared_preference.getString(BraradexCacheKey.BOXID, "")+";appid="+Util.AppID+";timestamp=" + lUnixTime;
		}
		parameter_list.put("auth", auth);
		parameter_list.put("macaddress", mac);
		parameter_list.put("appid", Util.AppID);
		parameter_list.put("appversion",version);
		// Three-letter language code, e.g. "eng" for an English locale.
		parameter_list.put("language", Locale.getDefault().getISO3Language());
		parameter_list.put("ntype", ntype);
		parameter_list.put("os",Global.operating_system);
		parameter_list.put("screensize",Global.screensize);
		parameter_list.put("devicebrand",Global.devicebrand);
		parameter_list.put("firmwareversion",Global.firmware_version);
		parameter_list.put("hdmi", Global.hdmi + "");
		parameter_list.put("event_category", "application");
		parameter_list.put("event_action", "login");
		// Description and status joined by one space, e.g. "timeout" and 401 give "timeout 401".
		parameter_list.put("event_label", "" +error_description +" "+status_code);
		parameter_list.put("event_value", "1");
		parameter_list.put("event_type", "event");
		parameter_list.put("screen_name", "login");
	
			try {
				Global.http_request.httpRequest(Server.Log_Server + "/apiv2/events/event",
						HttpRequest.HTTP_REQUEST_METHOD.POST, HttpRequest.EXPECTED_RESPONSE.NO_RESPONSE, parameter_list);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				throw e;
			}	
		
		
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}


	/**
	 * helping HashMap for simplify event parameters
	 * @return
	 */
	private static HashMap<String, String> httpRequestParametersEvents() {
		// A fresh offset on each call, shadowing the static field; this local is what reaches
		// device_timezone.
		String timeZone = getCurrentTimezoneOffset();
		String ntype = "";
		String mac = "";
		String macaddress=null;
		// Seconds since the epoch, placed in the timestamp field of the auth string.
		long lUnixTime = System.currentTimeMillis() / 1000L;	
		HashMap<String, String> parameter_list = new HashMap<String, String>();
		// If anything before the first put throws, the catch blocks below print it and the map
		// comes back empty, so callers still send their own event fields but no device data.
		try {
			if (Global.hasWifi()) {
				ntype = ntype + "1";			
				macaddress = Global.getWifiMacAddress();
				mac = mac + macaddress;
				MainActivity2.mac_type = 1;
			} else {
				ntype = ntype + "2";
				mac = mac + Global.getEthernetMacAddress();
				MainActivity2.mac_type = 2;
			}

			String version = Global.package_info.versionName;
			String password="";
			// Stored password and username are decrypted only when their keys are set; otherwise
			// they stay "" in the auth string.
			if (Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
				password = Encryption.Decrypt(
						Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""),
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
			}
			String username="";
			if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
				username = Encryption.Decrypt(
						Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""),
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
			}
			String devicePublicKey= "";
			// A failure here is caught locally, leaving devicePublicKey as "" and letting the
			// method go on to Encrypt; the password and username decrypts above have no such local
			// catch.
			if (Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
				try {
					devicePublicKey = Encryption.Decrypt(
							Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""),
							Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Plain form before encryption is
			// username=..;password=..;boxid=..;appid=..;timestamp=.., built from stored values
			// rather than caller arguments.
			String auth = Encryption.Encrypt(
					"username=" + username + ";password=" + password + ";boxid="+ Global.shared_preference.getString(BraradexCacheKey.BOXID, "")+";appid="+Util.AppID+";timestamp=" + lUnixTime,
					devicePublicKey);
			parameter_list.put("auth", auth);
			parameter_list.put("macaddress", mac);
			parameter_list.put("appid", Util.AppID);
			// Whitespace is stripped from the padded offset, e.g. " 5" becomes "5" and "- 3"
			// becomes "-3".
			parameter_list.put("device_timezone",(""+timeZone).replaceAll("\\s+", ""));
			parameter_list.put("appversion",version);
			parameter_list.put("language", Locale.getDefault().getISO3Language());
			parameter_list.put("ntype", ntype);
			parameter_list.put("os",Global.operating_system);
			parameter_list.put("screensize",Global.screensize);
			parameter_list.put("devicebrand",Global.devicebrand);
			parameter_list.put("firmwareversion",Global.firmware_version);
			parameter_list.put("hdmi", Global.hdmi + "");
			parameter_list.put("app_name", Global.applicationName);
			
		
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned whether or not the try completed, so callers always get a non-null map to add
		// event fields to.
		return parameter_list;
	}
	
	/**
	 * get the device time zone offset in whole hours, with a leading "-" when negative
	 * 
	 * @return
	 */
	public static String getCurrentTimezoneOffset() {
		// getOffset is asked about the current instant, so any daylight-saving shift in effect now
		// is included.
		TimeZone tz = TimeZone.getDefault();
	    Calendar cal = GregorianCalendar.getInstance(tz);
	    int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

	    // Integer division truncates toward zero and drops minutes, e.g. +5:30 (19800000 ms) gives
	    // 5 and -3:30 gives -3; the absolute value is padded to width two, giving " 5" or " 3".
	    String offset = String.format("%2d", Math.abs(  offsetInMillis/3600000  ));
	  

	    // The sign is prefixed separately, so -3:30 becomes "- 3"; an offset of -0:30 truncates to
	    // 0 yet still gets "-", giving "- 0".
	    offset = ""+ (offsetInMillis >= 0 ? "" : "-") + offset;

	    return offset;	    

	}


}
