package com.mivivo.buddy.webtv.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.AppInfo;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.AppInfoAdapter;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity that lists the apps installed on the android device so the user
 * can launch them.
 * 
 *
 */
public class AppsActivity extends CustomActivity {
	/**
	 * Set in onCreate and never cleared here, so it keeps pointing at the last created instance
	 * even after that instance is destroyed.
	 */
	public static Activity this_activity;// reference to this activity

	private GridView apps_grid_view;// GridView containing all the apps icons
	private List<AppInfo> list_app_info; // List containing AppInfo objects,
											// contains the app icon and the app
											// name
	ProgressDialog progress_dialog; // Progress dialog

	private LinearLayout background; // background layout

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// set the layout based on the application Id.
		if (Util.AppID.equalsIgnoreCase("4")) {
			setContentView(R.layout.apps_tv_activity);
		} else {
			setContentView(R.layout.apps_activity);
		}

		background = (LinearLayout) findViewById(R.id.apps_layout);

		// in_child is set here and cleared again in onDestroy.
		MainActivity2.in_screen = 4;
		MainActivity2.in_child = true;
		MainActivity2.last_activity = this;
		AppsActivity.this_activity = this;
		apps_grid_view = (GridView) this.findViewById(R.id.apps_grid_view);

		progress_dialog = new ProgressDialog(this);
		// Display background image based on the application ID.
		BitmapDrawable d;
		// AppIDs "1" and "4" fall back to space_1 and "2" to space_2; any other AppID keeps the
		// background from the layout.
		if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
			String url = Global.shared_preference.getString(
					BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-");
			url = Global.getFilenameFromUrl(url);
			File f = new File(getApplicationContext().getFilesDir(),
					Global.getFilenameFromUrl(url));
			Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
			d = new BitmapDrawable(getResources(), b);
			// "-" is the default when no background URL is stored, and in that case the built-in
			// drawable is used instead of the decoded file.
			if (utility.stringCompareIgnoreCase(
					Global.shared_preference.getString(
							BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"),
					"-")) {
				background.setBackgroundResource(R.drawable.space_1);
			} else {
				background.setBackground(d);
			}

		}
		if (Util.AppID.equals("2")) {
			String url = Global.shared_preference.getString(
					BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-");
			url = Global.getFilenameFromUrl(url);
			File f = new File(getApplicationContext().getFilesDir(),
					Global.getFilenameFromUrl(url));
			Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
			d = new BitmapDrawable(getResources(), b);
			if (utility.stringCompareIgnoreCase(
					Global.shared_preference.getString(
							BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"),
					"-")) {
				background.setBackgroundResource(R.drawable.space_2);
			} else {
				background.setBackground(d);
			}

		}
		// Asynchronously load all the apps icons
		new LoadApps().execute("");

	}

	@Override
	public void onResume() {
		// get focus on the grid view
		super.onResume();
		// Puts key navigation into the grid each time the activity returns to the front.
		apps_grid_view.requestFocus();

	}

	@Override
	public void onDestroy() {
		MainActivity2.in_child = false;
		// dismiss the progress dialog on destroy
		if (progress_dialog.isShowing())
			progress_dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Class for asynchronously loading all the apps icons
	 * 
	 *
	 */
	class LoadApps extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!progress_dialog.isShowing()) {
				//display the downloading message
				progress_dialog.setMessage(getString(R.string.downloading));
				progress_dialog.setIndeterminate(true);
				// Not cancelable, so the dialog stays up until onPostExecute has populated the
				// grid.
				progress_dialog.setCancelable(false);
				progress_dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			if (!isFinishing()) {
				// get all the installed apps
				list_app_info = getInstalledApps(false);
			}
			// The result is unused, because the list is handed to onPostExecute through
			// list_app_info.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (!isFinishing()) {
				/*
				 * Populate the gridview with the list of apps using the
				 * AppInfoAdapter
				 */
				apps_grid_view.setAdapter(new AppInfoAdapter(AppsActivity.this,
						list_app_info));
				// pos indexes list_app_info, the same list the adapter was built from, so
				// positions match.
				apps_grid_view
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int pos, long arg3) {
								// Any failure, including a package with no launch intent or one
								// removed since listing, shows the apperror toast instead.
								try {
									// open the selected app
									startActivity(getPackageManager()
											.getLaunchIntentForPackage(
													list_app_info.get(pos)
															.getPackageName()));

								} catch (Exception e) {
									Toast.makeText(AppsActivity.this,
											getString(R.string.apperror),
											Toast.LENGTH_LONG).show();
								}
							}
						});
				//dismiss the progress dialog when the gridview has been populated with the icons.
				if (progress_dialog.isShowing())
					progress_dialog.dismiss();
			}
		}
	}

	/**
	 * Retrieve a list of the launchable apps installed on the android device,
	 * excluding this application's own packages.
	 * 
	 * @param getSysPackages
	 *            unused
	 * @return a list of AppInfo objects
	 */
	@SuppressLint("DefaultLocale")
	private ArrayList<AppInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<AppInfo> res = new ArrayList<AppInfo>();
		PackageManager localPackageManager = getPackageManager();
		Intent localIntent = new Intent("android.intent.action.MAIN", null);
		// category LAUNCHER to extract all the launchable apps
		localIntent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> localList = localPackageManager
				.queryIntentActivities(localIntent, 0);
		// sort the apps by their names using the DisplayNameComparator
		Collections.sort(localList,
				new ResolveInfo.DisplayNameComparator(localPackageManager));
		// iterate through the localList and populate the array of AppInfo
		// objects, skipping this application's own packages
		for (ResolveInfo r : localList) {
			// The check is case-insensitive, and toLowerCase uses the default locale, which is why
			// the lint warning is suppressed.
			if (!r.activityInfo.packageName.toLowerCase().startsWith(
					"com.mivivo.buddy")) {
				// There is one entry per launcher activity, so a package with several appears
				// several times, and each entry opens that package's default launch intent.
				AppInfo newInfo = new AppInfo(r.loadIcon(getPackageManager()),
						r.loadLabel(getPackageManager()).toString(),
						r.activityInfo.packageName);
				res.add(newInfo);
			}
		}
		return res;
	}

	// Back and menu button handling. redirects to the MainActivity;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// Reorders the existing MainActivity2 to the front instead of creating another one, then
		// finishes this activity; returning true skips super.
		case KeyEvent.KEYCODE_BACK:
			Intent i = new Intent();
			i.setClass(this, MainActivity2.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
			return true;
		// Unlike BACK, this keeps the activity alive and still passes the key on to super.
		case KeyEvent.KEYCODE_MENU:
			i = new Intent();
			i.setClass(this, MainActivity2.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
