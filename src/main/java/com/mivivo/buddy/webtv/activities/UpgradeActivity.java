/*
 * Keeps the user on an upgrade screen until a downloaded package file can be handed to the system
 * installer. onCreate marks the upgrade as in progress, sets SystemUpgradeLock and removes
 * DataVersion in the Framework-Settings preferences, and clears MainActivity.is_loaded. OK, Enter
 * or D-pad centre post the GetData runnable, which starts the GetData task. While
 * DoAction.downloading_upgrade is true, that task re-posts itself. Once it is false, the task
 * checks for updatee.apk and opens the installer. A RESULT_OK result clears the upgrade flags and
 * finishes; RESULT_CANCELED restarts the polling.
 */
package com.mivivo.buddy.webtv.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivo.buddy.webtv.MainActivity;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.braradex.braradex.BroadcastAction.DoAction;

import java.io.File;

public class UpgradeActivity extends CustomActivity
{
	public static Activity this_activity;
	private Button ok_btn;
	private TextView upgrade_message_txt;
	private SharedPreferences system_pref;
	private ProgressDialog dialog;
	/**
	 * Created during construction on the main thread, so runnables posted here run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Static flag set in onCreate and cleared only on a RESULT_OK result; the missing-file path
	 * finishes without clearing it.
	 */
	public static boolean upgrade_in_progress = false;
	/**
	 * The field shares its name with the inner class: new GetData() builds the task class, while
	 * handler calls pass this Runnable.
	 */
	private Runnable GetData = new Runnable()
	{
		@Override
		public void run()
		{
			new GetData().execute(0);
		}
	};
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The same dismiss-and-null step runs in onPause, onStop and onDestroy, so whichever runs
		// first leaves a null dialog for the others.
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@SuppressLint("WorldReadableFiles")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upgrade_activity);
		upgrade_in_progress = true;
		this_activity = UpgradeActivity.this;
		upgrade_message_txt = (TextView)findViewById(R.id.upgrade_message);
		ok_btn = (Button)findViewById(R.id.yes_btn);
		ok_btn.setFocusable(true);
		ok_btn.requestFocus();
		// The button background shows the focus state: active when the focus request took effect,
		// standard otherwise.
		if(ok_btn.hasFocus()==true)
		{
			ok_btn.setBackgroundResource(R.drawable.btn_aktiv);
		}
		else
		{
			ok_btn.setBackgroundResource(R.drawable.btn_standart);
		}
		
		upgrade_message_txt.setText("Upgrading to "+Global.upgrade_message);
		
		ok_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
		    public void onClick(View arg0)
			{
				ok_btn.setBackgroundResource(R.drawable.btn_klikuar);
				handler.post(GetData);
			    }
		});
		try
		{
			// If the package context or preferences cannot be obtained, system_pref stays null.
			// The edit below then throws inside its own try, so the lock is not set and is_loaded
			// is not reset.
			system_pref = createPackageContext("com.mivivo.buddy.webtv", CONTEXT_IGNORE_SECURITY).getSharedPreferences("Framework-Settings", MODE_PRIVATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		try
		{
			SharedPreferences.Editor ed = system_pref.edit();
			// commit writes synchronously, so the lock and the removed DataVersion are stored
			// before onCreate returns.
			ed.putBoolean("SystemUpgradeLock", true);
			ed.remove("DataVersion");
			ed.commit();
			MainActivity.is_loaded = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{ 
			// Success clears the need-upgrade flag and the last viewed channel, so startup does
			// not resume the old channel.
			Global.shared_preference.setValue(BraradexCacheKey.NEED_UPGRADE, false);
			Global.shared_preference.deleteKey(BraradexCacheKey.LAST_CHANNEL_VIEWED);
			UpgradeActivity.upgrade_in_progress = false;
			UpgradeActivity.this.finish();
	    } 
		else if (resultCode == RESULT_CANCELED)
		{
	    	// On cancel, polling restarts and, if the file still exists, the installer opens
	    	// again.
	    	handler.post(GetData);
	    }
	}
	public void doUpgrade()
	{
		Uri packageURI = Uri.parse("com.mivivo.buddy.webtv");
		Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
		String PATH = getExternalCacheDir().getAbsolutePath()+"/updatee.apk";
		// setDataAndType replaces the data set in the constructor, so the intent points at the
		// cached file with the package-archive MIME type.
		intent.setDataAndType(Uri.fromFile(new File(PATH)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// handled starts true, so Back is consumed and does nothing; Enter and D-pad centre act
		// like the OK click, and other keys go to super.
		boolean handled = true;
		if (keyCode != KeyEvent.KEYCODE_BACK) 
		{
			if(keyCode==KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				ok_btn.setBackgroundResource(R.drawable.btn_klikuar);
				handler.post(GetData);
			}
			else
			{
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}
	
	/**
	 * Left empty so the system Back action cannot finish the activity during an upgrade.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	private class GetData extends AsyncTask<Integer, Integer, Integer>
    {
    	@Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    	@Override
        protected Integer doInBackground(Integer... nml)
        {
            return 0;
        }
    	@Override
        protected void onPostExecute(Integer maxLine2)
        {
        	
        	// Polls while the download flag is true. Each round removes any pending copy, then
        	// re-posts with no delay, so a fresh task runs every pass and at most one copy waits
        	// in the queue.
        	if(DoAction.downloading_upgrade==true)
        	{
        		handler.removeCallbacks(GetData);
				handler.postDelayed(GetData, 0);
        	}
        	else
        	{
        		handler.removeCallbacks(GetData);
            	try
            	{
    		    	if (dialog!=null && dialog.isShowing()){
    		    		dialog.dismiss();
    		    	}
    		    	dialog = null;
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            	
            	// A missing file cancels with a toast and finishes instead of launching an
            	// installer with no file.
            	File f = new File(getExternalCacheDir().getAbsolutePath(), "updatee.apk");
            	if(f.exists()==false)
            	{
            		Toast.makeText(UpgradeActivity.this, "Upgrade file is missing. Cancelling upgrade", Toast.LENGTH_LONG).show();
            		UpgradeActivity.this.finish();
            		return;
            	}
                doUpgrade();
        	}
        }
    }
}
