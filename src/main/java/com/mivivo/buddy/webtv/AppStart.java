/*
 * Broadcast receiver that starts MainActivity2 on any broadcast it receives; starting an activity
 * from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
 */
package com.mivivo.buddy.webtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("static-access")
public class AppStart extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClassName(MainActivity2.class.getPackage().getName(), MainActivity2.class.getName());  
		context.startActivity(i);
	}

}
