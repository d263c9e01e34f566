/*
 * Hosts the personal area as fragments: a MenuFragment reports picks through onItemSelected, which
 * builds the matching page fragment and swaps it in. On large and extra-large screens the menu and
 * the page sit side by side and the username is shown in the header. On smaller screens the page
 * replaces the menu, and back returns to it. layout_mask, set once in onCreate, drives each of
 * these choices.
 */
package com.mivivo.buddy.webtv.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.TextView;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.fragments.personal_activity.MenuFragment;
import com.mivivo.buddy.webtv.fragments.personal_activity.MychannelsFragment;
import com.mivivo.buddy.webtv.fragments.personal_activity.ParentingFragment;
import com.mivivo.buddy.webtv.fragments.personal_activity.SalesreportFragment;
import com.mivivo.buddy.webtv.fragments.personal_activity.SettingsFragment;
import com.mivivo.buddy.webtv.fragments.personal_activity.SubscriptionFragment;
import com.mivivo.buddy.webtv.fragments.personal_activity.UserFragment;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;

public class Personal1Activity extends FragmentActivity implements
		MenuFragment.onItemSelectedListener {

	private Fragment firstFragment;

	/**
	 * Screen size bits of the configuration: 1 small, 2 normal, 3 large, 4 extra large. The
	 * recurring test layout_mask > 2 therefore means a large or extra-large screen.
	 */
	private int layout_mask;

	@TargetApi(17)
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		// Globals are initialised first, before anything here reads Global.shared_preference.
		Global.initializeGlobalVariables(this);

		super.onCreate(savedInstanceState);
		layout_mask = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		log.i("layout_mask: " + layout_mask);

		// App id 4, compared ignoring case, gets the personal_tv_frag layout; every other id gets
		// personal_frag.
		if (Util.AppID.equalsIgnoreCase("4")) {

			setContentView(R.layout.personal_tv_frag);
		} else {
			setContentView(R.layout.personal_frag);
		}

		String username="User";
		TextView username_textview=(TextView) findViewById(R.id.personal_frag_header_right);

		TextView view = (TextView) findViewById(R.id.personal_frag_header);

		Util.initUtil(this);

		if (Global.shared_preference != null) {
			Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY,getClass().getSimpleName());
		}

		// The username is decrypted from the stored encrypted value with the stored local key; if
		// decryption throws, the default "User" stays.
		try {
			username= Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED,""),Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));

		} catch (Exception e) {
			e.printStackTrace();
		}

		if(layout_mask > 2){
			username_textview.setText(username);

		}

		// This runs only on a fresh start. After recreation the fragment manager restores the
		// existing fragments, and adding them again would stack duplicates.
		if (savedInstanceState == null) {
			setupMenuFragments();
		}

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	 
	    // On large screens back leaves for MainActivity2 in a new task and finishes this one. On
	    // smaller screens back gets default handling, which can pop a page off the back stack and
	    // show the menu again.
	    if (layout_mask>2 && keyCode == KeyEvent.KEYCODE_BACK)
	    {
	     
	       Intent intent=new Intent();
	       intent.setClass(Personal1Activity.this, MainActivity2.class);
	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       startActivity(intent);
	       finish();
	       return true;
	    }
	    return super.onKeyDown(
	            keyCode, event);
	}

	@Override
	public void onItemSelected(int position) {
		Fragment selectedFragment;

		Bundle args = new Bundle();

		String username="User";

		TextView header;

		if(layout_mask > 2){
			header = (TextView) findViewById(R.id.personal_frag_header_right);
		}else{
			header = (TextView) findViewById(R.id.personal_frag_header);
		}

		String[] MenuItems = getResources().getStringArray(
				R.array.personal_activity_menu_items);
		try {
			username= Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED,""),Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));

		} catch (Exception e) {
			e.printStackTrace();
		}

		if(layout_mask>2){
			MenuItems[0] = username;
		}


		if (position == 0) {
			selectedFragment = new UserFragment();
			UserFragment fragment = (UserFragment) selectedFragment;
			args.putInt("position", position);
			if (header != null) {
				header.setText(MenuItems[position]);
			}
		} else if (position == 1) {
			selectedFragment = new SettingsFragment();
			SettingsFragment fragment = (SettingsFragment) selectedFragment;
			args.putInt("position", position);
			if (header != null) {
				header.setText(MenuItems[position]);
			}
		} else if (position == 2) {
			selectedFragment = new SubscriptionFragment();
			SubscriptionFragment fragment = (SubscriptionFragment) selectedFragment;
			args.putInt("position", position);
			if (header != null) {
				header.setText(MenuItems[position]);
			}
		} else if (position == 3) {
			selectedFragment = new SalesreportFragment();
			SalesreportFragment fragment = (SalesreportFragment) selectedFragment;
			args.putInt("position", position);
			if (header != null) {
				header.setText(MenuItems[position]);
			}
		} else if (position == 4) {
			selectedFragment = new MychannelsFragment();
			MychannelsFragment fragment = (MychannelsFragment) selectedFragment;
			args.putInt("position", position);
			if (header != null) {
				header.setText(MenuItems[position]);
			}
		} else {
			selectedFragment = new ParentingFragment();
			ParentingFragment fragment = (ParentingFragment) selectedFragment;
			args.putInt("position", position);
			if (header != null) {
				header.setText(MenuItems[position]);
			}
		}
		selectedFragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// The container depends on screen size: on large screens only the right-hand page changes,
		// while on smaller ones the menu itself is replaced. addToBackStack lets back undo the
		// swap.
		transaction.replace(
				layout_mask > 2 ? R.id.item_fragment_container
						: R.id.menu_fragment_container, selectedFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Called from onCreate on a fresh start. Each fragment receives the launching intent's extras
	 * as arguments, and each add is committed in its own transaction.
	 */
	public void setupMenuFragments() {
		if (layout_mask > 2) {
			// Large layout: menu and item fragments side by side
			firstFragment = new MenuFragment();

			firstFragment.setArguments(getIntent().getExtras());

			UserFragment secondFragment = new UserFragment();

			secondFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.menu_fragment_container, firstFragment).commit();

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.item_fragment_container, secondFragment).commit();

		} else {
			// Smaller layout: menu fragment only
			firstFragment = new MenuFragment();
			firstFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.menu_fragment_container, firstFragment).commit();

		}

	}
}
