/*
 * Runs a network check screen: it picks a background image by app id, gauges router, server and
 * portal reachability into three shared boolean flags, and shows one of four bundled GIFs in a
 * WebView according to them. onCreateView runs testNetwork before initWebView, so the flags are
 * set when the first image is chosen. The refresh button repeats the check. On wifi it starts
 * CheckWifi, which posts to the portal test endpoint and picks the image in the request callbacks;
 * otherwise it reruns testNetwork and applies the same image order. mContent is kept across
 * recreation through the saved-state bundle.
 */
package com.mivivo.buddy.webtv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.database.objects.CountryObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.JsHandler;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class NetworkTestFragment extends Fragment {
	private Handler handler = new Handler();
	/**
	 * router_status comes from isOnline (active network available) and server_status from
	 * isWebConnectionSuccessful (active network connected). testNetwork and CheckWifi both rewrite
	 * them before each image choice.
	 */
	boolean router_status, server_status;
	/**
	 * Starts true; testNetwork replaces it with the portal check result, or with false on a
	 * connect timeout.
	 */
	boolean portal_status=true;
	TextView txt;
	/**
	 * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
	 */
	final static private String KEY_CONTENT = "NetworkTestFragment:Content";
	private WebView webview;
	private LinearLayout background;
	private Button btn_refresh;
	private String mContent = "???";
	private JsHandler _jsHandler;

	/**
	 * Builds mContent by appending content followed by the separator "&&&&& " twenty times.
	 */
	public static NetworkTestFragment newInstance(String content) {
		NetworkTestFragment fragment = new NetworkTestFragment();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(content).append("&&&&& ");
		}
		// Drops the trailing space of the last separator. With content "A" the result is "A&&&&& "
		// repeated 20 times, ending in "A&&&&&" with no final space.
		builder.deleteCharAt(builder.length() - 1);
		fragment.mContent = builder.toString();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores mContent only when a previous instance saved it; otherwise the value from
		// newInstance, or the "???" default, stays.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.networktest_frag,container, false);
		background = (LinearLayout) view.findViewById(R.id.networktest_layout);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Apps 1 and 4 fall back to space_1 and app 2 to space_2; any other AppID keeps the
		// layout's own background. The preference value "-" is the default returned when no
		// background URL was cached, and it selects the fallback drawable.
		if(Util.AppID.equals("1") || Util.AppID.equals("4")){
			String file_name = Global.getFilenameFromUrl(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"));
			File f = new File(getActivity().getApplicationContext().getFilesDir(), Global.getFilenameFromUrl(file_name));
			Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
			BitmapDrawable d = new BitmapDrawable(getResources(), b);
			if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"),"-")) {
				background.setBackgroundResource(R.drawable.space_1);
			} else {
				background.setBackground(d);
		}}

		if(Util.AppID.equals("2")) {
			String file_name = Global.getFilenameFromUrl(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"));
			File f = new File(getActivity().getApplicationContext().getFilesDir(), Global.getFilenameFromUrl(file_name));
			Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
			BitmapDrawable d = new BitmapDrawable(getResources(), b);
			if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"),"-")) {
				background.setBackgroundResource(R.drawable.space_2);
			} else {
				background.setBackground(d);
			}
		}
		webview = (WebView) view.findViewById(R.id.networktest_web_view);
		webview.getSettings().setJavaScriptEnabled(true);
		btn_refresh = (Button) view.findViewById(R.id.btn_try);
		btn_refresh.requestFocus();
		setupListeners(btn_refresh);
		// testNetwork must run before initWebView, because initWebView reads the three flags to
		// choose the first image.
		testNetwork();
		initWebView();
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		// The handler is exposed to page scripts as the global JsHandler, and onPageFinished calls
		// its loadView after each page, including the GIF files, finishes loading.
		_jsHandler = new JsHandler(getActivity(), webview);
		webview.addJavascriptInterface(_jsHandler, "JsHandler");
		webview.getSettings().setUseWideViewPort(false);

		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				_jsHandler.loadView();
			}

		});
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.requestFocus(View.FOCUS_DOWN);
		// Keys other than back and left/right return false and get the default handling.
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// back key is consumed here
						handled = true;
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						log.i("right dpad", "right dpad");
						// Right/left move the pager indicator by one page from the WebView, once a
						// press: on the key down, while the key up is only consumed.
						if (event.getAction() == KeyEvent.ACTION_DOWN)
							MainActivity.indicator.setCurrentItem(MainActivity.indicator.getSelectedItem() + 1);
						handled = true;
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						log.i("left dpad", "left dpad");
						if (event.getAction() == KeyEvent.ACTION_DOWN)
							MainActivity.indicator.setCurrentItem(MainActivity.indicator.getSelectedItem() - 1);
						handled = true;
						break;

				}
				return handled;
			}
		});
		// Portal status outranks the others: when it is true the success image shows even if
		// router or server is false. A portal check that times out in testNetwork sets it false.
		if(portal_status){
			webview.loadUrl("file:///android_asset/www/success_server.gif");

		}
		else if (!router_status) {
			webview.loadUrl("file:///android_asset/www/error_router.gif");
		} else if (!server_status) {
			webview.loadUrl("file:///android_asset/www/error_server.gif");
		} else if (!portal_status) {
			webview.loadUrl("file:///android_asset/www/error_portal.gif");
		}
	}

	/**
	 * Returns true when an active network reports itself available, even if it is not yet
	 * connected; returns false when there is no active network.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	private void setupListeners(Button btn_refresh) {

		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On wifi the check makes a server round trip in CheckWifi. On any other
				// connection, or with none, only the local checks and the portal check in
				// testNetwork run, here on the UI thread.
				if (isConnectedToWifi(getActivity())) {
					new CheckWifi().execute("");
				} else {
					testNetwork();
					// Same precedence as in initWebView, so both paths choose the image the same
					// way from the same flags.
					if (portal_status) {
						webview.loadUrl("file:///android_asset/www/success_server.gif");
					} else if (!router_status) {
						webview.loadUrl("file:///android_asset/www/error_router.gif");
					} else if (!server_status) {
						webview.loadUrl("file:///android_asset/www/error_server.gif");
					} else if (!portal_status) {
						webview.loadUrl("file:///android_asset/www/error_portal.gif");
					}
				}
			}

		});
	}

	/**
	 * Stricter than isOnline: the active network must be connected, not just available.
	 */
	public boolean isWebConnectionSuccessful(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public void testNetwork() {
		try {
	
			// Router and server flags are set before the portal call, so a ConnectTimeoutException
			// there updates them, and the portal counts as unreachable.
			server_status = isWebConnectionSuccessful(getActivity());
			router_status = isOnline(getActivity());
			portal_status= Server.isPortalConnectionSuccessful();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			portal_status = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this fragment's simple class name as the running screen, and skips this when the
		// shared preference wrapper has not been set up.
		if (Global.shared_preference  != null) {
			Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());
		}
	}

	/**
	 * Runs the portal round trip for the wifi case. doInBackground only enqueues the request and
	 * returns null at once, and there is no onPostExecute. The dialog from onPreExecute is
	 * dismissed in the response callback, the error callback or the catch block.
	 */
	class CheckWifi extends AsyncTask<String, String, String> {
		private ProgressDialog progress_dialog_checkWifi;

		@Override
		protected void onPreExecute() {
			progress_dialog_checkWifi = new ProgressDialog(getActivity());
			progress_dialog_checkWifi.setMessage(getString(R.string.checkwifi));
			progress_dialog_checkWifi.setIndeterminate(true);
			// Not cancelable, so the dialog stays until one of the three dismiss paths runs.
			progress_dialog_checkWifi.setCancelable(false);
			if (progress_dialog_checkWifi != null && progress_dialog_checkWifi.isShowing() == false) {
				progress_dialog_checkWifi.show();
			}
		}

		protected String doInBackground(String... args) {
			try {

				server_status = isWebConnectionSuccessful(getActivity());
				router_status = isOnline(getActivity());
				// The body parameters come from MakeWebRequests. The request tag
				// TestConnectionToPortal lets AndroidNetworking find or cancel this request by
				// tag.
				HashMap<String, String> parameters=MakeWebRequests.httpRequestParameters1();

					AndroidNetworking.post(Server.AppHost + "/apiv2/network/dbtest")
							.setUserAgent(System.getProperty("http.agent"))
							.addBodyParameter(parameters)
							.setTag("TestConnectionToPortal")
							.setPriority(Priority.HIGH)
							.build()
							.setAnalyticsListener(new AnalyticsListener() {
								@Override
								public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
									log.i("TestConnectionToPortal timeTakenInMillis : " + timeTakenInMillis);
									log.i("TestConnectionToPortal bytesSent : " + bytesSent);
									log.i("TestConnectionToPortal bytesReceived : " + bytesReceived);
									log.i("TestConnectionToPortal isFromCache : " + isFromCache);

								}
							})
							.getAsJSONObject(new JSONObjectRequestListener() {
								@Override
								public void onResponse(JSONObject response) {

									GsonBuilder gson = new GsonBuilder();
									// The anonymous TypeToken subclass keeps the generic argument,
									// so Gson builds CountryObject items instead of plain maps.
									Type collectionType = new TypeToken<ServerResponseObject<CountryObject>>() {}.getType();
									ServerResponseObject<CountryObject> portalJson = gson.create().fromJson(String.valueOf(response), collectionType);
									log.i("pergjigja per testimin e lidhjes me portalin" + response);
									// Any element in response_object counts as portal success. An
									// empty list with router and server both true matches no
									// branch, so no new image is loaded and the previous one stays
									// on screen.
									if (portalJson.response_object.size() > 0) {
										webview.loadUrl("file:///android_asset/www/success_server.gif");
									} else if (!router_status) {
										webview.loadUrl("file:///android_asset/www/error_router.gif");
									} else if (!server_status){
										webview.loadUrl("file:///android_asset/www/error_server.gif");
									}
									if (progress_dialog_checkWifi != null && progress_dialog_checkWifi.isShowing()) {
										progress_dialog_checkWifi.dismiss();
									}

								}
								@Override
								public void onError(ANError error) {
									log.i("Error : " + error.toString());
									// When the error carries a non-zero code, its body is logged
									// as well; otherwise only the detail is logged.
									if (error.getErrorCode() != 0) {
										log.i("onError errorCode : " + error.getErrorCode());
										log.i("onError errorBody : " + error.getErrorBody());
										log.i("onError errorDetail : " + error.getErrorDetail());
									} else {
										log.i("onError errorDetail : " + error.getErrorDetail());
									}

									// Unlike the response path, every error ends with an image:
									// router first, then server, and portal when both flags are
									// true.
									if (!router_status) {
										webview.loadUrl("file:///android_asset/www/error_router.gif");
									} else if (!server_status) {
										webview.loadUrl("file:///android_asset/www/error_server.gif");
									} else {
										webview.loadUrl("file:///android_asset/www/error_portal.gif");
									}
									if (progress_dialog_checkWifi != null && progress_dialog_checkWifi.isShowing()) {
										progress_dialog_checkWifi.dismiss();
									}

								}
							});

			} catch (Exception e) {
				// Reached when building or enqueuing the request throws. No callback runs then, so
				// this block dismisses the dialog and shows the portal error itself.
				if (progress_dialog_checkWifi != null && progress_dialog_checkWifi.isShowing()) {
					progress_dialog_checkWifi.dismiss();
				}
				// this runs off the UI thread, where the WebView may not be touched
				webview.post(new Runnable() {
					@Override
					public void run() {
						webview.loadUrl("file:///android_asset/www/error_portal.gif");
					}
				});
			}
			return null;
		}
	}

	/**
	 * Checks the wifi network specifically, whichever network is currently active.
	 */
	public boolean isConnectedToWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// devices without a wifi adapter report no wifi network info
		return mWifi != null && mWifi.isConnected();
	}
}
