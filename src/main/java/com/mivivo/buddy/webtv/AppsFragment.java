/*
 * Fragment that shows a grid of launchable installed apps and opens the one tapped, leaving out
 * packages whose name starts with com.mivivo.buddy. onCreateView records this screen in
 * MainActivity's static fields, picks a background from a cached file or a drawable depending on
 * Util.AppID, and then starts LoadApps. In LoadApps, onPreExecute shows a progress dialog,
 * doInBackground fills list_app_info from the package manager, and onPostExecute binds the grid
 * and dismisses the dialog. The fragment's class name is stored under RUNNING_ACTIVITY on create
 * and on resume.
 */
package com.mivivo.buddy.webtv;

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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.adapters.AppInfoAdapter;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFragment extends Fragment {

    private Handler handler = new Handler();

    private String mContent = "???";
    private List<AppInfo> list_app_info;
    private GridView apps_grid_view;
    private LinearLayout background ; 
    ProgressDialog progress_dialog;
    /**
     * Set in onCreateView before LoadApps starts; getInstalledApps reads its package manager from
     * the background thread, so it must be set by then.
     */
    public static Activity this_activity ; 
    
    /**
     * Repeats content 20 times, each copy followed by "&&&&& ", and drops the final space; for
     * example "ab" gives nineteen copies of "ab&&&&& " followed by "ab&&&&&".
     */
    public static AppsFragment newInstance(String content) {
        AppsFragment fragment = new AppsFragment();
         
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append("&&&&& ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }

    private static final String KEY_CONTENT = "AppsFragment:Content";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state overrides the content built by newInstance.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        // The screen name is written only once Global.shared_preference exists.
        if(Global.shared_preference != null ){
        	Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apps_frag, container, false);

        background = (LinearLayout) view.findViewById(R.id.apps_layout);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Marks screen 4 as showing in a child view; onDestroy clears in_child again.
		MainActivity.in_screen = 4; 
		MainActivity.in_child = true; 
		MainActivity.last_activity = getActivity();
		this_activity = getActivity();
		
        apps_grid_view =  (GridView) view.findViewById(R.id.apps_grid_view);
      
        progress_dialog = new ProgressDialog(getActivity());
        
        // AppIDs 1 and 4 fall back to space_1, and AppID 2 to space_2, when no background URL is
        // cached; any other id keeps the layout's own background.
        if(Util.AppID.equals("1") || Util.AppID.equals("4")){
			  String main_menu_background_url = 
					  Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-");
			  main_menu_background_url = Global.getFilenameFromUrl(main_menu_background_url);
			  
			 
		         File f=new File(getActivity().getApplicationContext().getFilesDir(), Global.getFilenameFromUrl(main_menu_background_url));
		         Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
		         BitmapDrawable d = new BitmapDrawable(getResources(), b);
		        
		        // The "-" default means no URL was ever stored; the comparison trims and ignores
		        // case, so any stored value other than "-" uses the decoded file.
		        if(utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"), "-"))
		        	background.setBackgroundResource( R.drawable.space_1 );
		        else
		        	background.setBackground( d );
		   }
        
        if(Util.AppID.equals("2") ){
			  String main_menu_background_url = 
					  Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-");
			  main_menu_background_url = Global.getFilenameFromUrl(main_menu_background_url);
			  
			 
		         File f=new File(getActivity().getApplicationContext().getFilesDir(), Global.getFilenameFromUrl(main_menu_background_url));
		         Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
		         BitmapDrawable d = new BitmapDrawable(getResources(), b);
		        
		        if(utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"), "-"))
		        	background.setBackgroundResource( R.drawable.space_2 );
		        else
		        	background.setBackground( d );
		   }
        
        
        // The single empty string argument is never read by doInBackground.
        new LoadApps().execute( new String[] {""} );
        
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

	public void onResume() {
		super.onResume();
		if(Global.shared_preference != null ){
			Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());
		}
	}
	public void onDestroy() {

		MainActivity.in_child = false;
		// Dismisses a dialog that LoadApps still shows when the fragment is destroyed before
		// onPostExecute runs.
		if(progress_dialog.isShowing()){
			progress_dialog.dismiss();
		}
		super.onDestroy();
	}
	class LoadApps extends AsyncTask<String, String, String> {
		protected void onPreExecute() {

			super.onPreExecute();
            // Shown only if not already visible; it stays up, non-cancelable, until onPostExecute
            // or onDestroy dismisses it.
            if(!progress_dialog.isShowing()){
                progress_dialog.setMessage(getString(R.string.downloading));progress_dialog.setIndeterminate(true);progress_dialog.setCancelable(false);progress_dialog.show();
            }
		}

		protected String doInBackground(String... strings)
		{
			Activity activity = getActivity();
			// Skips the query when the activity is gone or finishing; list_app_info then keeps its
			// earlier value.
			if(activity == null || activity.isFinishing()){return null;}
			
			list_app_info = getInstalledApps( false);
 
			return null;
		}
		protected void onPostExecute(String unused) {
			
			// Checked again on the UI thread because the activity may have finished while the
			// query ran.
			if(getActivity() == null || getActivity().isFinishing()){return;}
			
			apps_grid_view.setAdapter(new AppInfoAdapter( getActivity() , list_app_info ));
			apps_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					
					try {
						
						// pos indexes list_app_info, the same list the adapter shows; any
						// exception from looking up or starting the launch intent shows the
						// apperror toast instead.
						startActivity(getActivity().getPackageManager().getLaunchIntentForPackage( list_app_info.get(pos).getPackageName() ));	
						
					} catch ( Exception e) {
						Toast.makeText(getActivity(), getString(R.string.apperror) , Toast.LENGTH_LONG ).show();
					}

				}
			});
			
			if(progress_dialog.isShowing()){
				progress_dialog.dismiss();
			}

		}
	}

	@SuppressLint("DefaultLocale")
	private ArrayList<AppInfo> getInstalledApps(boolean getSysPackages) 
	{
		ArrayList<AppInfo> res = new ArrayList<AppInfo>(); 
		PackageManager localPackageManager = this_activity.getPackageManager();
		// Matches only activities that handle MAIN with LAUNCHER, sorted by their display label.
		Intent localIntent = new Intent("android.intent.action.MAIN", null);
		localIntent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> localList = localPackageManager.queryIntentActivities(localIntent, 0);
        Collections.sort(localList, new ResolveInfo.DisplayNameComparator(localPackageManager));
		for(ResolveInfo r:localList)
		{	if(!(r.activityInfo.packageName.toLowerCase().startsWith("com.mivivo.buddy"))){
			AppInfo newInfo = new AppInfo(r.loadIcon(this_activity.getPackageManager()), r.loadLabel(this_activity.getPackageManager()).toString(), r.activityInfo.packageName);
			res.add(newInfo);
			}
		} 
		return res; 
	}
    
	
	
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
    	boolean exit = false ; 
    	
    	// Back returns true without further action; menu brings MainActivity to the front and then
    	// lets the activity handle the key; any other key goes straight to the activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
 
    		exit = true ; 
    	}else if (keyCode == KeyEvent.KEYCODE_MENU){ 
    		
    		Intent intent = new Intent();
	        intent.setClass(getActivity(), MainActivity.class );
	        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        startActivity( intent ); 
	        
    		exit = getActivity().onKeyDown(keyCode, keyevent);
        }else{
        	
        	exit = getActivity().onKeyDown(keyCode, keyevent);
        }
		return exit;

	}

}
