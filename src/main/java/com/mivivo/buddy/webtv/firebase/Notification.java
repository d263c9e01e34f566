/*
 * Starts activities from a context that is not an Activity to show pushed content.
 * showNotification opens GCMinfoActivity with a program event's details, and showNotificationNew
 * opens AlertDialogActivity with a title and a message. Both add FLAG_ACTIVITY_NEW_TASK, which
 * Android requires when startActivity is called from a non-Activity context such as the messaging
 * service's application context.
 */
package com.mivivo.buddy.webtv.firebase;

import android.content.Context;
import android.content.Intent;

import com.mivivo.buddy.webtv.activities.AlertDialogActivity;
import com.mivivo.buddy.webtv.activities.GCMinfoActivity;

public class Notification {
	
	

	public static void showNotification(Context cn,String EVENT,String PROGRAM_ID,
			String CHANNEL_NUMBER,String EVENT_TIME,String program_name,String program_description)
	{   
			Intent infoIntent=new Intent();
			infoIntent.setClass(cn, GCMinfoActivity.class);
			// Without this flag, startActivity from an application context throws instead of
			// opening the screen.
			infoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//This will carry information about the event
						
			infoIntent.putExtra("EVENT",EVENT);
			infoIntent.putExtra("PROGRAM_ID",PROGRAM_ID);
			infoIntent.putExtra("CHANNEL_NUMBER",CHANNEL_NUMBER);
			infoIntent.putExtra("EVENT_TIME",EVENT_TIME);
			
			infoIntent.putExtra("program_name",program_name);
			infoIntent.putExtra("program_description",program_description);
			
			cn.startActivity(infoIntent);
	}
	public static void showNotificationNew(Context cn,String TITLE,String MESSAGE)
	{
		Intent infoIntent=new Intent(cn, AlertDialogActivity.class);
		infoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//This will carry the title and message to show
		infoIntent.putExtra("TITLE",TITLE);
		infoIntent.putExtra("MESSAGE",MESSAGE);

		cn.startActivity(infoIntent);
	}

}
