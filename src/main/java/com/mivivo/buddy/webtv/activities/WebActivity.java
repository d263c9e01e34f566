/*
 * Shows the page at the static url in a full-screen WebView with JavaScript, DOM storage and
 * database storage on, while a progress bar tracks loading. It sets MainActivity2's static screen
 * state on create and clears in_child on destroy. Link clicks are intercepted: YouTube links open
 * the YouTube app by video ID, the server's vod.aspx restarts VODActivity, and anything else loads
 * in the same WebView. Back returns to MainActivity2 and finishes; Menu brings MainActivity2
 * forward without finishing.
 */
package com.mivivo.buddy.webtv.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.vod.old.VODActivity;

@SuppressLint("DefaultLocale")
public class WebActivity extends CustomActivity
{
	private LinearLayout web_layout;
	private WebView web_view;
	public static Activity this_activity;
	
	/**
	 * Read once in onCreate, so callers must set it before starting the activity.
	 */
	public static String url;
	
	@Override
	public void onDestroy()
	{
		// Teardown order: stop loading, detach from the layout, clear child views, then destroy.
		// Each WebView call has its own try, so one failure does not skip the rest.
		MainActivity2.in_child = false;
		try
		{
			web_view.stopLoading();
		}
		catch (Exception e)
		{
		}
		web_layout.removeAllViews();
		try
		{
			web_view.removeAllViews();
		}
		catch (Exception e)
		{
		}
		try
		{
			web_view.destroy();
		}
		catch (Exception e)
		{
		}
		super.onDestroy();
	}
	
	@Override
    public void onPause()
    {
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one; onResume undoes it.
        web_view.pauseTimers();
        web_view.onPause();
        super.onPause();
    }
	
	@Override
    public void onResume()
    {
		web_view.resumeTimers();
		web_view.onResume();
        super.onResume();
    }
	
	@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.web_activity);
		
		this_activity = WebActivity.this;
		
		MainActivity2.in_screen = 1;
		MainActivity2.in_child = true;
		MainActivity2.last_activity = WebActivity.this;
		
		web_layout = (LinearLayout) findViewById(R.id.channels_layout);
		
		web_view = (WebView) findViewById(R.id.web_view);
		
		final ProgressBar progress_bar = (ProgressBar)findViewById(R.id.channel_progress_bar);
		
		web_view.setKeepScreenOn(true);

		web_view.getSettings().setBuiltInZoomControls(false);
		
		web_view.getSettings().setSupportZoom(false);
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		
		web_view.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		web_view.getSettings().setSupportMultipleWindows(false);
		web_view.getSettings().setUseWideViewPort(true);
		web_view.getSettings().setLoadWithOverviewMode(true);
		web_view.getSettings().setAllowFileAccess(true);
		web_view.getSettings().setAppCacheEnabled(false);
		web_view.getSettings().setDatabaseEnabled(true);
		web_view.getSettings().setDatabasePath("/data/data/com.tibo.webtv/databases");
		web_view.getSettings().setDomStorageEnabled(true);
		web_view.getSettings().setGeolocationEnabled(true);
		
		// setLayerType exists from API 11, hence the guard; software rendering is forced there.
		if (Build.VERSION.SDK_INT >= 11)
		{
			web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		web_view.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				progress_bar.setProgress(newProgress);
				// The bar is reset to 0 when loading reaches 100, so a finished page shows an
				// empty bar.
				if(newProgress==100)
				{
					progress_bar.setProgress(0);
				}
	        }
		});
		
		web_view.setWebViewClient(new WebViewClient()
		{
			@Override
		    public void onPageFinished(WebView view, String url)
		    {
		        
		    }
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
				// The ID is the second piece after splitting on '=' and '&'; for
				// ...watch?v=abc&t=5 the pieces are "...watch?v", "abc", "t", "5", giving "abc". A
				// URL with neither character makes id[1] throw, which shows the no-app toast, as
				// does a missing handler.
				if(url.toLowerCase().contains("youtube.com"))
				{
					try
					{
						String[] id;
						id = url.split("[=&]");
						Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "vnd.youtube:" + id[1] ) );
						intent.putExtra( "VIDEO_ID", id[1]);
						startActivity( intent );
					}
					catch (Exception e)
					{
						Toast.makeText(WebActivity.this, getString(R.string.noappfound), Toast.LENGTH_LONG).show();
					}					
				}
				else
				{
					if(url.toLowerCase().contains(Server.currentServer+"/vod.aspx"))
					{
						try
						{
							// Finishes any existing VODActivity through its static reference
							// before starting a new one; a failure here, such as a null reference,
							// is ignored.
							VODActivity.this_activity.finish();
						}
						catch (Exception e)
						{
						}
						try
						{
							Intent intent = new Intent();
							intent.setClass(WebActivity.this, VODActivity.class);
							startActivity(intent);
						}
						catch (Exception e)
						{
							Toast.makeText(WebActivity.this, getString(R.string.videoplaybackfail), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						try
						{
							web_view.loadUrl(url);
						}
						catch (Exception e)
						{
						}
					}
					
				}
		        // Always returning true stops the WebView's own navigation; ordinary URLs are
		        // loaded explicitly through loadUrl above.
		        return true;
		    }
		});
		
		web_view.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent1 = new Intent();
			intent1.setClass(WebActivity.this, MainActivity2.class);
			// REORDER_TO_FRONT brings an existing MainActivity2 instance forward instead of
			// creating another.
			intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent1);
			WebActivity.this.finish();
			handled = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			Intent intent1 = new Intent();
			intent1.setClass(WebActivity.this, MainActivity2.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent1);
			// Unlike Back, Menu keeps this activity alive and returns whatever the superclass
			// decides.
			handled = super.onKeyDown(keyCode, event);
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
