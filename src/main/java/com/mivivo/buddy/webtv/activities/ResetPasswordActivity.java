/*
 * Lets a user ask the server for a password reset by username. The OK button starts a
 * resetPassword AsyncTask, and its background step posts the username, together with the common
 * request parameters, to the forgot-password endpoint. The JSON listener, not the task's own
 * completion, ends the flow: on success or error it shows a toast, dismisses the progress dialog
 * and finishes the activity. The activity and the task share the progress_dialog field: the task
 * creates and shows the dialog, the callbacks close it, and onDestroy closes it if it is still
 * showing.
 */
package com.mivivo.buddy.webtv.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.ResetPasswordObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class ResetPasswordActivity extends CustomActivity
{
	private Button resetPassword_btn;
	private EditText username_txt;
	private ProgressDialog progress_dialog;
	@Override
	public void onDestroy()
	{
		// Dismissing a dialog that is still attached when its activity is destroyed avoids a
		// leaked window; nulling it afterwards makes the callbacks' null checks skip it if the
		// request finishes later.
		if(progress_dialog!=null && progress_dialog.isShowing())
		{
			progress_dialog.dismiss();
		}
		progress_dialog = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_activity);
		setTitle(R.string.ResetPassword);
		resetPassword_btn = (Button)findViewById(R.id.ok);
		username_txt = (EditText)findViewById(R.id.username);
		resetPassword_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
		    public void onClick(View arg0) 
			{
				// An empty username sends no request, so the click has no visible effect.
				if(username_txt.getText().length()!=0)
				{
					try 
					{
		                // A new task is built on every click because an AsyncTask instance can be
		                // executed only once.
		                resetPassword resetPassword_task = new resetPassword();
		        		resetPassword_task.execute(username_txt.getText().toString());
		           
		            } 
				    catch (Exception e) 
		            {
		                e.printStackTrace();
		            }
			    }
		    }
		});
		
		// center the window title text
		try
		{
			// Assumes the decor view's first child is a LinearLayout whose first child is the
			// title TextView; if a cast or lookup fails, the exception is caught and the title
			// keeps its default alignment.
			ViewGroup vg = (ViewGroup)this.getWindow().getDecorView();
		    LinearLayout my_content = (LinearLayout)vg.getChildAt(0);
			TextView tv = (TextView) my_content.getChildAt(0);
	        tv.setGravity(Gravity.CENTER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	class resetPassword extends AsyncTask<String, String, String>
	{
		private ServerResponseObject<ResetPasswordObject> obj;
		protected void onPreExecute()
		{
			// The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
			// the request is pending; only the response callbacks or onDestroy close it.
			progress_dialog = new ProgressDialog(ResetPasswordActivity.this);
            progress_dialog.setMessage(getString(R.string.downloading));
            progress_dialog.setIndeterminate(true);
            progress_dialog.setCancelable(false);
            
            if(progress_dialog!=null && !progress_dialog.isShowing())
            {
                progress_dialog.show();
            }
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// The username is sent exactly as typed, with no trimming, on top of the shared
			// request parameters.
			HashMap<String, String> postParam = MakeWebRequests.httpRequestParameters1();
			postParam.put("username",params[0]);
			
			// getAsJSONObject only queues the request, so doInBackground returns null at once and
			// onPostExecute is not used; the real outcome arrives in the listener below.
			AndroidNetworking.post(Server.AppHost+"/apiv2/password/forgot")
            .setUserAgent(System.getProperty("http.agent"))
            .addBodyParameter(postParam)
            .setTag("ResetPassword")
            .setPriority(Priority.HIGH)
            .build()
            .setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    log.i("ResetPassword timeTakenInMillis : " + timeTakenInMillis);
                    log.i("ResetPassword bytesSent : " + bytesSent);
                    log.i("ResetPassword bytesReceived : " + bytesReceived);
                    log.i("ResetPassword isFromCache : " + isFromCache);
                }
            })
            .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                	ServerResponseObject res;
                	GsonBuilder builder = new GsonBuilder();
					Type type = new TypeToken<ServerResponseObject<ResetPasswordObject>>(){}.getType();
					// A TypeToken keeps the generic ServerResponseObject<ResetPasswordObject> type
					// for Gson, which a plain class literal would lose.
					res = builder.create().fromJson(String.valueOf(response),type);
					log.i("response i resetPassword"+response);
					// The "requested" toast and finish happen for any JSON reply, whatever its
					// content.
					Toast.makeText(ResetPasswordActivity.this, getString(R.string.resetpasswordrequested), Toast.LENGTH_LONG).show();
					
					if(progress_dialog!=null && progress_dialog.isShowing())
	                {
	    				progress_dialog.dismiss();
	    				progress_dialog = null;
	                }
					ResetPasswordActivity.this.finish();
                }

                @Override
                public void onError(ANError error) {
                	// Any network or server failure shows the no-response toast and also finishes,
                	// so the user must reopen the screen to retry.
                	Toast.makeText(ResetPasswordActivity.this, getString(R.string.noresponse), Toast.LENGTH_LONG).show();
                	if(progress_dialog!=null && progress_dialog.isShowing())
	                {
	    				progress_dialog.dismiss();
	    				progress_dialog = null;
	                }
                	ResetPasswordActivity.this.finish();
                }
            });
			return null;
		}
	}
}
