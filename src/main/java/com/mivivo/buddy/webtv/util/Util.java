/*
 * Static helpers shared across the app: date formats and a context set up once by initUtil,
 * screen, network and unit conversions, text and file-name parsing, and the login and auth-token
 * steps. Auth and doLogin both read the username, password and server key from
 * Global.shared_preference, where each is kept encrypted under the stored local key and decrypted
 * on every use. doLogin saves the key the server returns, so later Auth calls encrypt with it.
 * initUtil must run first, because the date formats stay null until then and doLogin passes the
 * context it saves.
 */
package com.mivivo.buddy.webtv.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.database.objects.LoginObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressLint("SimpleDateFormat")
public class Util {
	/**
	 * Shared formatter instances, all null until initUtil builds them with the chosen locale.
	 */
	public static SimpleDateFormat standart_format, HH_MM, dd_MM_yyyy, dd_MMM_yyy, dd_MMMM_yyy, M_d_yyyy_h_m_s, d_M_yyyy_h_m_s, yyyy_M_d_h_m_s, HH_mm_ss, milisecond, mm_dd_yyyy_h_mm_ss,
			mm_dd_yyyy_h_mm_ss_a, mm_dd_yyyy_hh_mm_ss, mm_dd_yyyy_HH_mm_ss, yyyy_mm_dd_hh_mm_ss;
	public static int CORNER_LEFT = 1, CORNER_RIGHT = 2, CORNER_MIDDLE = 3, PAGE_CHANNEL_NUMBER = 12, MENU_CODE_LIVE_TV = 1, MENU_CODE_INFO_CHANNEL = 22, MENU_CODE_CATCH_UP = 21,
			MENU_CODE_PERSONALE = 20, MENU_CODE_LOGIN = 2, MENU_CODE_LOGOUT = 3, MENU_CODE_APPS = 4, MENU_CODE_MY_INFO = 5, MENU_CODE_NETWORK_TEST = 10,
			MENU_CODE_VIDEO_ON_DEMAND = 11, MENU_CODE_WEB_URL = 0;
	/**
	 * Status texts that callers compare web results against.
	 */
	public static String RESPONSE_TIME_OUT = "time_out";
	public static String RESPONSE_NULL = "null";
	public static String RESPONSE_OK = "ok";
	public static String RESPONSE_ERROR = "Error";
	public static int WEBHELPER_RESPOSE_INTEGER = 1;
	public static int WEBHELPER_RESPOSE_DOUBLE = 2;
	public static int WEBHELPER_RESPOSE_BOOLEAN = 3;
	public static int WEBHELPER_RESPOSE_STRING = 4;
	public static int WEBHELPER_RESPOSE_NOT_NEEDED = 5;

	/**
	 * Set to "2" by initUtil and embedded as the appid field of every Auth token.
	 */
	public static String AppID = "";
	public static boolean SYNCHRONIZED = false;
	public static String REGISTRATION_ID = "registration_id";
	public static String CLIENT_MESSAGE = "CLIENT_MESSAGE";
	public static String SOFTWARE_INSTALL = "SOFTWARE_INSTALL";
	public static String CLIENT_PHOTO = "CLIENT_PHOTO";
	public static String DELETE_SHP = "DELETE_SHP";
	public static String DELETE_DATA = "DELETE_DATA";
	public static String APP = "app";
	public static String SENDER = "sender";
	public static String SENDER_ID = "YOUR_SENDER_ID";
	public static String MAIL_TITLE = "title";
	public static String MAIL_DESCRIPTION = "description";
	public static String AD_PICTURE = "picture";
	public static String AD_DURATION = "duration";
	public static String AD_VIDEO_ID = "videoid";
	public static String PASSWORD_DIALOG_TITLE = "password_dialog_title";
	public static String CURRENT_CATEGORY_ID = "current_category_id";

	/**
	 * Saved by initUtil; doLogin hands it to the web request, so it must be set before a login.
	 */
	public static Context context;
	public static String LIVE_TV = "0", INFO_CHANNEL = "1", CATCHUP_TV = "2";
	public static HashMap<String, ArrayList<TVChannelObject>> catchup_channels;

	public static void initUtil(Context _context) {
		// When the default locale's ISO3 country is ALB, US is used instead, so every formatter
		// below parses and prints with US month and AM/PM names.
		Locale locale = Locale.getDefault();
		if (utility.stringCompareIgnoreCase(locale.getISO3Country(), "ALB"))
			locale = Locale.US;

		standart_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
		HH_MM = new SimpleDateFormat("HH:mm", locale);
		dd_MM_yyyy = new SimpleDateFormat("dd/MM/yyyy", locale);
		dd_MMM_yyy = new SimpleDateFormat("dd MMM yyyy", locale);
		dd_MMMM_yyy = new SimpleDateFormat("dd MMMM yyyy", locale);
		M_d_yyyy_h_m_s = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", locale);
		d_M_yyyy_h_m_s = new SimpleDateFormat("d/M/yyyy h:m:s", locale);
		yyyy_M_d_h_m_s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
		HH_mm_ss = new SimpleDateFormat("HH:mm:ss", locale);
		milisecond = new SimpleDateFormat("HH:mm:ss.SSS", locale);
		mm_dd_yyyy_h_mm_ss = new SimpleDateFormat("MM/dd/yyyy h:mm:ss", locale);
		mm_dd_yyyy_h_mm_ss_a = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", locale);
		mm_dd_yyyy_hh_mm_ss = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", locale);
		mm_dd_yyyy_HH_mm_ss = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", locale);
		yyyy_mm_dd_hh_mm_ss = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", locale);
		context = _context;

		try {
			AppID = "2";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * Get screen width of Phone.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null active network counts as offline, as does one that exists but is not connected.
		return netInfo != null && netInfo.isConnected();
	}

	/*
	 * format: username=..;password=..;boxid=..;appid=..;timestamp=..
	 * encrypted with the stored encryption key
	 */
	public static String Auth() {
		// Each credential starts as "" and stays so if its key is missing or decryption throws, so
		// the token is still built with empty fields.
		String password = "";

		if (Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
			try {
				password = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""),
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String username = "";
		if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
			try {
				username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""),
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Taken fresh on each call, so two calls never yield the same plain text.
		long timestamp = System.currentTimeMillis();

		String encryption_key = "";
		// The key that encrypts the token comes from the server via doLogin; before any successful
		// login it is "" here.
		if (Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
			try {
				encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""),
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String encrypted = "";
		// If this last encryption throws, "" is returned, so callers get an empty token rather
		// than an exception.
		try {
			encrypted = Encryption.Encrypt("username=" + username +
					";password=" + password +
					";boxid=" + Global.shared_preference.getString(BraradexCacheKey.BOXID, "") +
					";appid=" + AppID +
					";timestamp=" + timestamp,
					encryption_key);
		} catch (Exception e) {
			e.printStackTrace();
			encrypted = "";
		}
		return encrypted;
	}

	public static int convertDPI(Context context, int imgDpi) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 48 dp at density 1.5 gives
		// 72.5, which becomes 72.
		return (int) (imgDpi * scale + 0.5f);
	}

	public static String getFileNameFromUrl(String url) {
		String filename = "";
		if (url.contains("?")) {
			String[] spl = url.split(Pattern.quote("?"));
			filename = spl[0].substring(spl[0].lastIndexOf("/") + 1);
		}
		else {
			// With no slash, lastIndexOf gives -1 and the whole text is returned.
			filename = url.substring(url.lastIndexOf("/") + 1);
		}
		return filename;
	}

	/**
	 * Compares the numbers of two version texts in turn, so "1.10" is below "webtv-2.0.apk" and
	 * above "1.9": negative, zero or positive as the first is lower, the same or higher. A number
	 * that one text lacks counts as 0.
	 */
	public static int compareVersions(String first, String second) {
		// Each run of non-digits becomes one space and the ends are trimmed, so "webtv-2.0.apk"
		// splits into ["2","0"]; a text with no digits yields [""], which the isEmpty check below
		// counts as 0.
		String[] a = first.replaceAll("\\D+", " ").trim().split(" ");
		String[] b = second.replaceAll("\\D+", " ").trim().split(" ");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A run longer than a long can hold makes parseLong throw NumberFormatException to the
			// caller.
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				// "1.10" against "1.9" compares [1,10] with [1,9]: equal at the first place, 10
				// above 9 at the second, so 1.
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	public static String getDigitsfromString(String _string) {
		char[] temp = _string.toCharArray();
		String digit = "";
		for (int i = 0; i < _string.length(); i++) {
			try {
				// Only a lone decimal digit parses, so "a1-b2" gives "12"; a sign character alone
				// throws and is dropped like any other letter.
				Integer.parseInt("" + temp[i]);
				digit += temp[i];
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return digit;
	}

	public static boolean doLogin() {
		String encryption_key = "";

		try {
			ServerResponseObject<LoginObject> response = new ServerResponseObject<LoginObject>();

			String _username = "";
			try {
				_username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""),
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Only the username is trimmed; the password is sent as decrypted.
			_username = _username.trim();

			String _password = "";
			try {
				_password = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""),
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			response = MakeWebRequests.doLogin(context, _username, _password);
			// A status below 300 counts as success; the server's key is then re-encrypted with the
			// local key and stored, but only when none is stored or it differs ignoring case.
			if (response.status_code < 300 && response != null) {
				try {
					if (Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
						encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""),
								Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
						if (!encryption_key.equalsIgnoreCase(response.response_object.get(0).encryption_key)) {
							encryption_key = Encryption.Encrypt(response.response_object.get(0).encryption_key,
									Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
							Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTION_KEY, encryption_key);
						}
					}
					else {
						encryption_key = Encryption.Encrypt(response.response_object.get(0).encryption_key,
								Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
						Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTION_KEY, encryption_key);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Success is reported even if saving the key failed above, since that catch only
				// prints.
				return true;
			}
			else {
				try {
					// One retry: the session is ended and the same credentials are sent again; a
					// second failing status or any exception returns false.
					MakeWebRequests.doLogout();
					response = MakeWebRequests.doLogin(context, _username, _password);

					if (response.status_code < 300 && response != null) {
						if (Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
							encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""),
									Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
							if (!encryption_key.equalsIgnoreCase(response.response_object.get(0).encryption_key)) {
								encryption_key = Encryption.Encrypt(response.response_object.get(0).encryption_key,
										Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
								Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTION_KEY, encryption_key);
							}
						}
						else {
							encryption_key = Encryption.Encrypt(response.response_object.get(0).encryption_key,
									Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
							Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTION_KEY, encryption_key);
						}
					}
					else {
						return false;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static String StreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		String line = null;
		String fullReply = "";
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			// readLine drops each line ending and the loop adds "\n", so the result always ends
			// with a newline and "\r\n" endings become "\n".
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
			rd.close();
			is.close();
			// Set only after the whole read, so a failure part way returns "" and not a partial
			// reply.
			fullReply = sb.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return fullReply;
	}

	public static String getLocalIpAddress() {
		String ip = "0.0.0.0";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String _ip = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(_ip)) {
							ip = _ip;
							log.i("tek util ipv4 eshte", _ip);
							return ip;
						}
					}
				}
			}
		}
		catch (SocketException ex) {
			ex.printStackTrace();
		}
		return ip;
	}

	public static String getFilename(final String path) {
		// "/a/b.txt" gives "b.txt"; a path with no slash is returned whole.
		return path.substring(path.lastIndexOf('/') + 1, path.length());
	}

	public String truncateDouble(double number, int numDigits) {
		// Cuts, never rounds: 3.14159 with 2 digits is "3.14159", the dot is at 1, and
		// substring(0, 4) keeps "3.14".
		String arg = number + "";
		int idx = arg.indexOf('.');
		if (idx != -1) {
			if (arg.length() > idx + numDigits) {
				arg = arg.substring(0, idx + numDigits + 1);
			}
		}
		return arg;
	}

	public static void setViewVisibleWithAnimation(View view, Animation anim) {
		if (view != null) {
			// Only a GONE view is shown; an INVISIBLE one is left as it is, and the animation
			// starts before the view becomes visible.
			if (view.getVisibility() == View.GONE) {
				view.startAnimation(anim);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void setViewGoneWithAnimation(View view, Animation anim) {
		if (view != null) {
			// Only a VISIBLE view is hidden, so calling this twice runs the animation once.
			if (view.getVisibility() == View.VISIBLE) {
				view.startAnimation(anim);
				view.setVisibility(View.GONE);
			}
		}
	}

	public static boolean isMagoAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just the top task and compares its top activity's package with this app's, so
		// true means this app is in front.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		String currentApp = taskInfo.get(0).topActivity.getPackageName();

		return currentApp.equals(context.getPackageName());
	}

	/**
	 * According to the resolution of the mobile phone from the dp unit into
	 * pixels
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * According to the resolution of the mobile phone from the unit of pixels
	 * into dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Divides by density and rounds: 100 px at density 2.0 gives 50.5, which becomes 50.
		return (int) (pxValue / scale + 0.5f);
	}
}
