/*
 * Records the simple class name of whichever subclass is showing under RUNNING_ACTIVITY in the
 * shared preference store, on create and again on resume; nothing is written while that store is
 * null.
 */
package com.mivivo.buddy.webtv.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;

public class CustomActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Global.shared_preference != null) {
			Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY,
					this.getClass().getSimpleName());
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Written again on resume because another CustomActivity subclass created since then will
		// have replaced the value with its own name.
		if (Global.shared_preference != null) {
			Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY,
					this.getClass().getSimpleName());
		}
	}

}
