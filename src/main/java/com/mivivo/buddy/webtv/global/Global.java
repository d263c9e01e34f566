package com.mivivo.buddy.webtv.global;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.framework.utilityframe.database.DatabaseManager;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.sharedpreference.SharedPreferenceManager;
import com.framework.utilityframe.webhelper.HttpRequest;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.MenuObject;
import com.mivivo.buddy.webtv.database.objects.ServerObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.database.objects.VODCategoryObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.database.objects.VodMostWatchedObject;
import com.mivivo.buddy.webtv.database.objects.VodRecommendedObject;
import com.mivivo.buddy.webtv.database.objects.VodRelatedObject;
import com.mivivo.buddy.webtv.database.objects.VodTopRatedObject;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.TimeZone;

/**
 * Application wide state: preferences, local database, http helper, device facts, server time
 * settings and the ETags of the cached server calls.
 */
public class Global {

	public static final String DATABASE_NAME = "webtv.db";
	public static final int DATABASE_VERSION = 1;

	public static Context context;
	public static SharedPreferenceManager shared_preference;
	public static DatabaseManager database;
	public static HttpRequest http_request;
	public static PackageInfo package_info;

	/** Screen that asks /settings/settings: "login", "livetv" or "vod". */
	public static String activity = "login";
	public static String applicationName = "";
	public static String operating_system = "";
	public static String devicebrand = "";
	public static String firmware_version = "";
	public static String screensize = "";
	public static String logtype = "";
	public static String upgrade_message = "";
	public static boolean hdmi = false;
	public static boolean first_time_run = false;

	/** Time zone settings from /settings/settings; 100 means the server set none. */
	public static boolean auto_timezone = false;
	public static int time_zone = 100;
	public static int ip_time_zone = 0;
	public static long server_timestamp = 0;
	public static int pages_of_movies = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static DeviceTimeZone timeZone = new DeviceTimeZone();

	/** ETags of the cached calls, "0" = nothing cached yet. */
	public static String settingsEtagAtMenu = "0";
	public static String settingsEtagAtLivetv = "0";
	public static String settingsEtagAtVod = "0";
	public static String mainMenuEtag = "0";
	public static String upgradeEtag = "0";
	public static String channelsGenreEtag = "0";
	public static String channelsListEtag = "0";
	public static String channelsFavoritesEtag = "0";
	public static String personalchannelsGenreEtag = "0";
	public static String vodCategoriesEtag = "0";
	public static String vodListEtag = "0";
	public static String vodSubtitlesEtag = "0";
	public static String vodSuggestionsEtag = "0";
	public static String vodMostratedEtag = "0";
	public static String vodMostwatchedEtag = "0";
	public static String categoryFilmsEtag = "0";

	/**
	 * Creates the preferences, the local database with every table the app uses, the http helper
	 * and reads the package facts. Safe to call from every screen that starts the app.
	 */
	public static void initializeGlobalVariables(Context _context) {
		context = _context.getApplicationContext() != null ? _context.getApplicationContext() : _context;

		// UpgradeActivity and DoAction open this same file by name.
		shared_preference = new SharedPreferenceManager(context, "Framework-Settings");
		// MainActivity stores the box id on every start, so none means the app's first run.
		first_time_run = !shared_preference.isSet(BraradexCacheKey.BOXID);

		database = new DatabaseManager(context);
		database.addTable(new MenuObject());
		database.addTable(new TVChannelObject());
		database.addTable(new ChannelCategoryObject());
		database.addTable(new VODObject());
		database.addTable(new VODCategoryObject());
		database.addTable(new SubtitleObject());
		database.addTable(new VodMostWatchedObject());
		database.addTable(new VodRecommendedObject());
		database.addTable(new VodRelatedObject());
		database.addTable(new VodTopRatedObject());
		database.addTable(new ServerObject());
		database.createDatabase(DATABASE_NAME, DATABASE_VERSION);

		http_request = new HttpRequest();

		try {
			package_info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			package_info = new PackageInfo();
			package_info.versionName = "1.0";
		}
		if (package_info.versionName == null) {
			package_info.versionName = "1.0";
		}
		try {
			applicationName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
		} catch (Exception e) {
			applicationName = context.getPackageName();
		}
	}

	/** True when the active network is Wi-Fi. */
	public static boolean hasWifi() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getWifiMacAddress() {
		String mac = "";
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				mac = info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mac.equals("") || mac.equals("02:00:00:00:00:00")) {
			String address = readInterfaceAddress("wlan0");
			if (!address.equals("")) mac = address;
		}
		return mac;
	}

	public static String getEthernetMacAddress() {
		return readInterfaceAddress("eth0");
	}

	private static String readInterfaceAddress(String name) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(new File("/sys/class/net/" + name + "/address")));
			String line = reader.readLine();
			return line == null ? "" : line.trim();
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Local file name under which a downloaded file of this url is kept (the last path part,
	 * spaces as %20, the same name the downloads write).
	 */
	public static String getFilenameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		url = url.replace(" ", "%20");
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** The device's UTC offset in whole hours and the one to apply. */
	public static class DeviceTimeZone {

		private int utc_offset = 0;

		public int getDeviceUtcTimeZone() {
			TimeZone tz = TimeZone.getDefault();
			return tz.getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
		}

		public void setTimeZone(int utc_offset) {
			this.utc_offset = utc_offset;
		}

		/** Sets the device's zone to the fixed offset chosen with setTimeZone. */
		public void applyTimezoneToDevice(Context context) {
			// Olson ids Etc/GMT±N carry the inverted sign: UTC+2 is Etc/GMT-2.
			String id = utc_offset == 0 ? "Etc/GMT" : "Etc/GMT" + (utc_offset > 0 ? "-" : "+") + Math.abs(utc_offset);
			log.i("applyTimezoneToDevice " + id);
			try {
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.setTimeZone(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			TimeZone.setDefault(TimeZone.getTimeZone(id));
		}
	}
}
