/*
 * Runs the tabbed start screen and prepares the device: onCreate loads globals, holds a partial
 * wake lock and a Wi-Fi lock, and stores screen size, user-agent parts, HDMI state and the Android
 * ID. It then fills the static CONTENT and ICONS arrays before attaching the ViewPager adapter
 * that reads them. On resume, stored encrypted credentials make mHandler post CheckLogin_2, whose
 * CheckLogin task calls the login endpoint and opens MainActivity2 on success or offers a retry on
 * failure. GCM registration runs at the end of onCreate and again after each successful login, and
 * SendGoogleAppID reports the Firebase token to the server.
 */
package com.mivivo.buddy.webtv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRouter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.adapters.IconPagerAdapter;
import com.mivivo.buddy.webtv.database.objects.LoginObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity 
{
	private Handler handler = new Handler();
	private Handler mHandler = new Handler();
	public static int in_screen;
	public static Activity last_activity;
	public static boolean in_child = false;
	public static boolean is_loaded;
	public static boolean is_active;
	public static boolean is_visible;
	/**
	 * Static, so one partial wake lock is shared by every instance of this activity in the
	 * process; onCreate builds it only while it is still null.
	 */
	private static PowerManager.WakeLock lock_static; // WakeLock Variable
	/**
	 * Replaced by a newly created lock on each onCreate; because it is not reference-counted, a
	 * single release drops it however often it was acquired.
	 */
	private static WifiManager.WifiLock wifi_lock;
	private ProgressDialog progress_dialog;
	private ProgressDialog progress_dialog_login;
	GoogleCloudMessaging gcm;
	private AlertDialog.Builder retry_alertdialog;
	public static boolean from_GCM = false;
    /**
     * Tab titles, filled in onCreate; ICONS holds the drawable for the same index, so both arrays
     * must keep the same length and order.
     */
    private static String[] CONTENT;
    private static int[] ICONS;

    FragmentPagerAdapter adapter;
    public static TabPageIndicator indicator;
    ViewPager pager;
    
    String regid;
    
	private ViewPager.OnPageChangeListener mClickListener;
	public ViewPager.OnPageChangeListener mPageChangeListener;
	
	private MediaRouter mMediaRouter;
	
    @SuppressLint("Wakelock")	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override	
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		  
		try
		{
			Global.initializeGlobalVariables(MainActivity.this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Lifts the main-thread policy so disk and network calls made on the UI thread, such as
		// the sysfs read in isHdmiSwitchSet, are not flagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Util.initUtil(MainActivity.this);
     
		// AppID "4" uses the simple_tabs_tv layout and every other value uses simple_tabs; both
		// layouts must contain pager1 and indicator for the lookups below.
		if (Util.AppID.equals("4"))
		{
			setContentView(R.layout.simple_tabs_tv);
		}
		else
		{
			setContentView(R.layout.simple_tabs);
		}
		
		is_visible = true;
		
		try // acquire PowerManager.WakeLock
		{
			if (lock_static == null)
			{
	            try
	            {
	            	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	            	lock_static = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TiboTV Power");
	            	// Not reference-counted, so the acquire below, which runs on every onCreate,
	            	// does not stack holds.
	            	lock_static.setReferenceCounted(false);
	            }
	            catch (Exception e)
	            {
	            	e.printStackTrace();
	            }
			}
			
            // Acquired with no timeout; if creation above failed, the lock is still null and the
            // outer catch swallows the resulting exception.
            lock_static.acquire();
		}
		catch (Exception e)
		{			
			e.printStackTrace();
		}			
		
		try // acquire WifiLock
		{
            WifiManager wm = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
            // WIFI_MODE_FULL_HIGH_PERF keeps the Wi-Fi radio active at full performance even while
            // the screen is off.
            wifi_lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "TiboTV WIFI");
            wifi_lock.setReferenceCounted(false);
            wifi_lock.acquire();			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		disableWIFISleep();
		
		is_active = false;
		is_loaded = false;
		
		DisplayMetrics metrics = new DisplayMetrics();

		// Raw pixel size of the default display; for example 1920 by 1080 gives screensize
		// "1920x1080".
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Global.screenWidth = metrics.widthPixels;
		Global.screenHeight = metrics.heightPixels;
		Global.screensize = "" + Global.screenWidth + "x" + Global.screenHeight;
		
		log.i("Screen resolution" + Global.screensize);
		
		String system_agent = System.getProperty("http.agent");
		// Splits the user agent on its parentheses: for "Dalvik/2.1.0 (Linux; U; Android 9; Box
		// Build/X)" the OS part is "Linux; U; Android 9" and the brand is " Box Build/X", leading
		// space kept; the agent must contain "(", ";" and ")" in that order or substring throws.
		Global.operating_system = system_agent.substring(system_agent.indexOf("(")+1,system_agent.lastIndexOf(";"));
		Global.devicebrand = system_agent.substring(system_agent.lastIndexOf(";")+1,system_agent.indexOf(")"));
			
		Global.firmware_version = Build.DISPLAY;		
		
		if (Util.AppID.equals("2"))
		{
		}

		// Records this activity as the running one; onResume writes the same key again.
		if (Global.shared_preference != null)
		{
			Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, getClass().getSimpleName());
		}

		// A stored non-empty SERVER value replaces the host used by every request built from
		// Server.AppHost below.
		if (Global.shared_preference.isSet(BraradexCacheKey.SERVER))
		{
			if (!Global.shared_preference.getString(BraradexCacheKey.SERVER,"").equals(""))
			{
				Server.AppHost = Global.shared_preference.getString(BraradexCacheKey.SERVER,"");
			}
		}

		// AppIDs "2" and "4" get three tabs (login, sign-up, help); all other IDs get five, adding
		// apps and network test.
		if (Util.AppID.equals("2") || Util.AppID.equals("4"))
		{			
			CONTENT = new String[] { getString(R.string.logintab), getString(R.string.signuptab), getString(R.string.helptab)};
			ICONS = new int[] { R.drawable.perm_group_calendar, R.drawable.perm_group_camera, R.drawable.perm_group_help};
		}
		else
		{
			CONTENT = new String[] { getString(R.string.logintab), getString(R.string.signuptab), getString(R.string.appstab), getString(R.string.networktab), getString(R.string.helptab)};
			ICONS = new int[] { R.drawable.perm_group_calendar, R.drawable.perm_group_camera, R.drawable.perm_group_device_alarms, R.drawable.perm_group_location, R.drawable.perm_group_help};
		}
		
        // The adapter reads CONTENT and ICONS whenever the pager asks, so it is created only after
        // both arrays are filled.
        adapter = new GoogleMusicAdapter(getSupportFragmentManager());        
        pager = (ViewPager) findViewById(R.id.pager1);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(mPageChangeListener);

        
        boolean hdmi = isHdmiSwitchSet();
        log.i("hdmi "+hdmi);
        Global.hdmi = hdmi;
		// Stores Settings.Secure.ANDROID_ID under BOXID on every start, overwriting any earlier
		// value.
		Global.shared_preference.setValue(BraradexCacheKey.BOXID, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)); 

        runGCM();	
    }    
    
    // Disable wifi sleep policy (never sleep)
    private void disableWIFISleep()
    {
    	// Writing a system setting needs write-settings access; any exception, such as a
    	// SecurityException, is printed and ignored so startup continues.
    	try
    	{
    		Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);    	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Reads the first integer in the kernel HDMI switch state file, trying the virtual-device path
	 * first and the class path second; a value above zero, e.g. 1, means connected, while 0, a
	 * missing file or non-numeric content returns false.
	 */
	private boolean isHdmiSwitchSet()
	{
		boolean connected = false;
		try
		{
			Scanner s;
			File switchFile = new File("/sys/devices/virtual/switch/hdmi/state");
			if (!switchFile.exists())
			{
				switchFile = new File("/sys/class/switch/hdmi/state");
			}
			s = new Scanner(switchFile);
			int value = s.nextInt();
			s.close();
			if (value > 0)
			{
				connected = true;
			}
		}
		catch (Exception e)
		{
		}
		return connected;
	}    
	
	@Override
	public void onResume()
	{
		super.onResume();	
		
        // Keeps the soft keyboard hidden when the screen returns, even if a text field has focus.
        getWindow().setSoftInputMode(
        	      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
		if (Global.shared_preference != null)
		{
			Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, getClass().getSimpleName());
			if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED) && Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED))
			{
				if (!Global.first_time_run)
				{				
					if (Util.isOnline(MainActivity.this))
					{
						// Removing before posting keeps at most one pending CheckLogin_2 on
						// mHandler, even after repeated resumes.
						mHandler.removeCallbacks(CheckLogin_2); 
						mHandler.post(CheckLogin_2);					
					}     
				}
			}
		}
	 
		// Clears the notifications this app has shown each time the screen comes back.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();   
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// A progress dialog still showing when the activity leaves the screen would leak its
		// window, so it is closed and dropped here, as in onStop and onDestroy.
		if (progress_dialog_login != null && progress_dialog_login.isShowing()) 
    	{
    		progress_dialog_login.dismiss();
    		progress_dialog_login = null;
        }

        retry_alertdialog = null;      		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if (progress_dialog_login != null && progress_dialog_login.isShowing()) 
    	{
    		progress_dialog_login.dismiss();
    		progress_dialog_login = null;
        }

        retry_alertdialog = null;      		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (progress_dialog_login != null && progress_dialog_login.isShowing()) 
    	{
    		progress_dialog_login.dismiss();
    		progress_dialog_login = null;
        }

        retry_alertdialog = null;
        
        // Drops a login check still queued so it cannot start after the activity is gone.
        mHandler.removeCallbacks(CheckLogin_2); 
	}
	
	public void runGCM()
	{
       // Sends the C2DM REGISTER intent to this app's own package, with a PendingIntent
       // identifying the app and the SENDER_ID to register under.
       Intent intent_gcm = new Intent("com.google.android.c2dm.intent.REGISTER");
       intent_gcm.setPackage(getPackageName());
       intent_gcm.putExtra(Util.APP, PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(), 0));
       intent_gcm.putExtra(Util.SENDER, Util.SENDER_ID);
       startService(intent_gcm);	  
	}
	
	// Send the Google app id to the server
	public Runnable SendGoogleAppId = new Runnable()
	{
		@Override
		public void run() 
		{
			// Runs the token upload as an AsyncTask; the empty argument is ignored.
			new SendGoogleAppID().execute("");			
		}
	};
	
	
	public class SendGoogleAppID extends AsyncTask<String, String, String> 
	{
		
		private ServerResponseObject<String> googleAppIdResponse = null;
		
		@Override
		protected String doInBackground(String... args) 
		{        	        					
			try
			{
				// mac_type is 1 when Global.hasWifi() is true and 2 otherwise.
				if (Global.hasWifi())
				{
					MainActivity2.mac_type = 1;
				}
				else
				{
					MainActivity2.mac_type = 2;
				}

				
				// Current Firebase registration token; it can be null if no token has been
				// generated yet.
				String regId = FirebaseInstanceId.getInstance().getToken();
	        	HashMap<String, String> params = MakeWebRequests.httpRequestParameters1();
			        		            
		        params.put("google_app_id",regId);	              

		        log.i("google app id tek Webhelper", regId);
		         
				// AndroidNetworking queues the request and answers on the callbacks, so
				// doInBackground returns null at once, before any response arrives.
				AndroidNetworking.post(Server.AppHost + "/apiv2/network/gcm")
				        .setUserAgent(System.getProperty("http.agent"))
				        .addBodyParameter(params)
				        .setTag("SendGoogleAppID")
				        .setPriority(Priority.HIGH)
				        .build()
				        .setAnalyticsListener(new AnalyticsListener() {
				            @Override
				            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
				                log.i("SendGoogleAppID timeTakenInMillis : " + timeTakenInMillis);
				                log.i("SendGoogleAppID bytesSent : " + bytesSent);
				                log.i("SendGoogleAppID bytesReceived : " + bytesReceived);
				                log.i("SendGoogleAppID isFromCache : " + isFromCache);
				            }
				        })
				        .getAsJSONObject(new JSONObjectRequestListener() {
				            @Override
				            public void onResponse(JSONObject res) {
				            	
				            	final GsonBuilder gson = new GsonBuilder();
				            	Type collectionType = new TypeToken<ServerResponseObject<LoginObject>>(){}.getType();
				            	// Any parsed status below 300 marks the device as synchronized.
				            	googleAppIdResponse = gson.create().fromJson(String.valueOf(res), collectionType);
				            	log.i("pergjigja tek sendGoogleAppID" +res);
				            	if (googleAppIdResponse.status_code < 300)
				            	{
				            		Util.SYNCHRONIZED = true;
				            	}
				            }
				            @Override
				            public void onError(ANError error) {
				                // handle error
				            	log.i("Error : " + error.toString());

				                if (error.getErrorCode() != 0) {
				                    // received error from server
				                    // error.getErrorCode() - the error code from server
				                    // error.getErrorBody() - the error body from server
				                    // error.getErrorDetail() - just an error detail
				                    log.i("onError errorCode : " + error.getErrorCode());
				                    log.i("onError errorBody : " + error.getErrorBody());
				                    log.i("onError errorDetail : " + error.getErrorDetail());
				                } else {
			                        // error.getErrorDetail() : connectionError, parseError, requestCancelledError
				                	log.i("onError errorDetail : " + error.getErrorDetail());
				                }

				            	// SYNCHRONIZED is cleared only when a response was already parsed
				            	// on this task; a failure with no prior response leaves the flag
				            	// unchanged.
				            	if (googleAppIdResponse != null)
						        {
					            	Util.SYNCHRONIZED = false;
						        }
				            }
				        });
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
	
    /**
     * Maps pager positions to fragments, titles and icons from the CONTENT and ICONS arrays.
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter implements IconPagerAdapter
    {
        public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
        public Fragment getItem(int position) 
		{
			// AppID "1" maps positions 0 to 4 to login, sign-up, apps, network test and help;
			// other IDs map 0 to login, 1 to sign-up and every later position to help.
			if (Util.AppID.equals("1"))
			{
	            return position == 0?LoginFragment.newInstance(CONTENT[position % CONTENT.length]): position == 1?SignUpFragment.newInstance(CONTENT[position % CONTENT.length]): position == 2?AppsFragment.newInstance(CONTENT[position % CONTENT.length]): position == 3?NetworkTestFragment.newInstance(CONTENT[position % CONTENT.length]):HelpFragment.
	            		newInstance(CONTENT[position % CONTENT.length]);
			}
			else
			{
	            return position == 0?LoginFragment.newInstance(CONTENT[position % CONTENT.length]): position == 1?SignUpFragment.newInstance(CONTENT[position % CONTENT.length]):HelpFragment.
	            		newInstance(CONTENT[position % CONTENT.length]);
			}
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
            // The title is the tab label in upper case, e.g. "Login" shows as "LOGIN".
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getIconResId(int index) 
        {
            // Indexes ICONS directly, so index must be below its length.
            return ICONS[index];
        }

        @Override
        public int getCount() 
        {
            return CONTENT.length;
        }
    }
  
    /**
     * Rebuilds the fragment at pager position id: instantiateItem returns the existing fragment or
     * creates one, finishUpdate commits the adapter's pending transaction, and detach then attach
     * recreates the fragment's view.
     */
    public void refresh(int id)
    {
    	Fragment fragment = null;
    	fragment = (Fragment) adapter.instantiateItem(pager, id);
    	adapter.finishUpdate(pager);
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	ft.detach(fragment).attach(fragment).commit();
    }
    
	// Login check
	public Runnable CheckLogin_2 = new Runnable()
	{
		@Override
		public void run() 
		{
			new CheckLogin().execute("");			
		}
	};


    /**
     * Checks stored credentials against the server behind a blocking progress dialog;
     * doInBackground only queues the request, and the response callbacks finish the work and close
     * the dialog.
     */
    class CheckLogin extends AsyncTask<String, String, String> 
    {
    	private ServerResponseObject<LoginObject> response;
    	boolean hasNetwork;
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();        	
		    // Built on the UI thread before the request; setCancelable(false) stops Back from
		    // closing it, so a callback below or a lifecycle method must dismiss it.
		    progress_dialog_login = new ProgressDialog(MainActivity.this);
		    progress_dialog_login.setMessage(getString(R.string.verifying) + "Kontrollo loginin");
		    progress_dialog_login.setIndeterminate(true);
		    progress_dialog_login.setCancelable(false);	
	        if (progress_dialog_login != null && !progress_dialog_login.isShowing()) 
	        {
	            progress_dialog_login.show();
	        }
        }

        @Override
        protected String doInBackground(String... params) 
        {  	        
        	try
        	{
	            String password = "";
	            // The username is decrypted with the key stored under
	            // ENCRYPTED_LOCAL_ENCRYPTION_KEY; a decryption failure lands in the catch below,
	            // which closes the dialog.
	            final String username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED,""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));

				// The encrypted password takes priority and is decrypted with the local key;
				// otherwise the plain stored password is used.
				if (Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED))
					password = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED,""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
				else
					password = Global.shared_preference.getString(BraradexCacheKey.PASSWORD,"");	            
				
	            HashMap<String, String> parameters = MakeWebRequests.loginRequestParameters(MainActivity.this, username, password);
	            
			        AndroidNetworking.post(Server.AppHost + "/apiv2/credentials/login")
			                .setUserAgent(System.getProperty("http.agent"))
			                .addBodyParameter(parameters)
			                .setTag("Login")
			                .setPriority(Priority.HIGH)
			                .build()
			                .setAnalyticsListener(new AnalyticsListener() {
			                    @Override
			                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
			                        log.i("Login timeTakenInMillis : " + timeTakenInMillis);
			                        log.i("Login bytesSent : " + bytesSent);
			                        log.i("Login bytesReceived : " + bytesReceived);
			                        log.i("Login isFromCache : " + isFromCache);
			                    }
			                })
			                .getAsJSONObject(new JSONObjectRequestListener() {
			                    @Override
			                    public void onResponse(JSONObject res) {
			                    	
			                    	final GsonBuilder gson = new GsonBuilder();
					            	Type collectionType = new TypeToken<ServerResponseObject<LoginObject>>(){}.getType();
					            	response = gson.create().fromJson(String.valueOf(res), collectionType);
					            	log.i("pergjigja tek login" +res);
					                // A status below 300 counts as success: MainActivity2 opens in
					                // a separate task and GCM registration repeats. A status of
					                // exactly 300 matches neither branch and only closes the
					                // dialog.
					                if (response != null && response.status_code < 300)
					                {
					                	  Intent i = new Intent();
							            	i.setClass(MainActivity.this, MainActivity2.class);
							            	i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							            	startActivity(i);
							            	runGCM();
					                }
					                // A refused login (status above 300) is logged for the server.
					                else if (response != null && response.status_code > 300 && !response.extra_data.equalsIgnoreCase(""))
					                {
					                	try
					                	{
					                		SendAnalyticsLogs.logLoginErrors(username, "", response.error_description, response.status_code);
					                	}
					                	catch (Exception e)
					                	{
					                		e.printStackTrace();
					                	}
					                }
					                
						            if (progress_dialog_login != null && progress_dialog_login.isShowing()) 
						            {
							            	progress_dialog_login.dismiss();
							            	progress_dialog_login = null;
							        } 
			                    }
			                    @Override
			                    public void onError(ANError error) {
					                // handle error
					            	log.i("Error : " + error.toString());

					                if (error.getErrorCode() != 0) {
					                    // received error from server
					                    // error.getErrorCode() - the error code from server
					                    // error.getErrorBody() - the error body from server
					                    // error.getErrorDetail() - just an error detail
					                    log.i("onError errorCode : " + error.getErrorCode());
					                    log.i("onError errorBody : " + error.getErrorBody());
					                    log.i("onError errorDetail : " + error.getErrorDetail());
					                } else {
				                        // error.getErrorDetail() : connectionError, parseError, requestCancelledError
					                	log.i("onError errorDetail : " + error.getErrorDetail());
					                }

				                	// A request that failed is offered again.
				                	{
			                			// Yes reposts CheckLogin_2 after removing any queued copy,
			                			// which opens a new progress dialog and request; No only
			                			// closes the prompt.
			                			retry_alertdialog = new AlertDialog.Builder(MainActivity.this);
					        			retry_alertdialog.setMessage(getString(R.string.retry))
					        			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
					        			{
					        				public void onClick(DialogInterface dialog, int which) 
					        				{
					        					mHandler.removeCallbacks(CheckLogin_2); 
					        					mHandler.post(CheckLogin_2);
					        				}
					        			})
					        			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() 
					        			{
					        				public void onClick(DialogInterface dialog, int which) 
					        				{
					        				}
					        			})
					        			.setCancelable(false)
					        			.show(); 				                			
					                }
					                
					                if (progress_dialog_login != null && progress_dialog_login.isShowing()) 
					                {
						            	progress_dialog_login.dismiss();
						            	progress_dialog_login = null;
					                }
			                    }
			                });
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				// Covers failures before the request is queued, such as decryption or building the
				// parameters.
				if (progress_dialog_login != null && progress_dialog_login.isShowing()) 
				{
					progress_dialog_login.dismiss();
					progress_dialog_login = null;
				}
			}
            
            return null;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {	    
        // Back with AppID "1" is consumed and does nothing; for other IDs the task moves to the
        // background without finishing this activity. Every other key returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) 
        {
        	if (Util.AppID.equals("1"))
        	{
        		return true;
        	}
        	else
        	{
        		moveTaskToBack(true);
        	}
        }

        return false;
    }


}
