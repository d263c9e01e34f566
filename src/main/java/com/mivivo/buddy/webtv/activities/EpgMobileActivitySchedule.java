/*
 * Shows the three programme entries of one channel, received as string extras from
 * EpgMobileActivity, in a list backed by EpgMobileActivityScheduleAdapter. onCreate copies the
 * extras into five parallel lists and builds one EpgObjectMobileSchedule per index into
 * feedItemList. Tapping the first row sets the shared staticPosition to 0 and finishes, and
 * EpgMobileActivity.onResume reads that value to close as well. On resume, a set
 * GCMinfoActivity.CHANNEL_NUMBER makes the screen look up that channel, clear the value and
 * finish.
 */
package com.mivivo.buddy.webtv.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.EpgMobileActivityScheduleAdapter;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;

import java.util.ArrayList;

public class EpgMobileActivitySchedule extends CustomActivity {

	private ArrayList<EpgObjectMobile> epgObjectMobile;
	private ArrayList<TVChannelObject> channels;
	private int current_category_id, myStatus;
	private int selectedPosition;
	public int playing_channel_number;
	private Runnable GetOneChannelEpgRunnable;
	private EpgMobileActivityScheduleAdapter adapter;
	/**
	 * Shared with EpgMobileActivity: 0 means the first row here was tapped, and 99 means nothing
	 * is pending. EpgMobileActivity puts it back to 99 once it acts on it.
	 */
	public static int staticPosition = 99;

	/** Channel picked in the list, null until one is clicked */
	public static TVChannelObject clicked_channel= null;
	

	public static Point ScreenSize;
	ListView list;
	
	/**
	 * Parallel lists where index 0 to 2 holds the first to third programme; entry i of each list
	 * feeds row i of feedItemList.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> epgprogramstart = new ArrayList<String>();
	ArrayList<String> epgprogramend = new ArrayList<String>();
	ArrayList<String> epgptitle = new ArrayList<String>();
	ArrayList<String> epgscheduled = new ArrayList<String>();

	public ArrayList<EpgObjectMobileSchedule> feedItemList = new ArrayList<EpgObjectMobileSchedule>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myStatus = 0;
	}

	@Override
	public void finish() {
		myStatus = 0;
		super.finish();
	}

	@Override
	protected void onStop() {
		myStatus = 0;
		super.onStop();
		// Finishing on stop closes the screen once it is no longer visible.
		finish(); 
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (GCMinfoActivity.CHANNEL_NUMBER != null) 
		{
			// Integer.parseInt throws NumberFormatException if the shared value is not a whole
			// number. Clearing the value before finishing makes it take effect only once.
			clicked_channel = DatabaseQueries.getChannelByNumber(Integer.parseInt(GCMinfoActivity.CHANNEL_NUMBER));
			GCMinfoActivity.CHANNEL_NUMBER = null;
			System.out.println("schedule activity : " + clicked_channel);
			finish();
		}
			
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myStatus = 1;
		selectedPosition=0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		ScreenSize = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize( ScreenSize );

		setContentView(R.layout.epg_mobile_activity);
		// The window is narrowed to four fifths of the screen width, but unlike EpgMobileActivity
		// no transparent background is set.
		getWindow().setLayout((ScreenSize.x * 4) / 5, ScreenSize.y); 

		Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY,
				EpgMobileActivitySchedule.class.getSimpleName());
		current_category_id = getIntent().getIntExtra(
				Util.CURRENT_CATEGORY_ID, 0);
			
		// The field is static and may still hold a pick from an earlier instance, so it is reset
		// here.
		clicked_channel = null; 

		// Replaces the layout set above, so the list below is looked up in this one.
		setContentView(R.layout.activity_epg_mobile_schedule);
		
		list = (ListView) findViewById(R.id.EpgList);
				
		if (Global.shared_preference.isSet(BraradexCacheKey.PLAYING_CHANNEL)) {
			playing_channel_number = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 100);
		} else // take last channel playing number from cache
		{
			playing_channel_number = Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 100);
		}

		channels = (current_category_id == 0) ? DatabaseQueries.getAllObjectChannels(false) : DatabaseQueries.getAllObjectChannels(current_category_id,false);
		
		// GETTING THE PARAMETERS FROM EPGMOBILEACTIVITY
				Intent intent = getIntent();
				String epg1id = intent.getStringExtra("epg1id");
				String epg2id = intent.getStringExtra("epg2id");
				String epg3id = intent.getStringExtra("epg3id");
				// Each list gets the epg1, epg2 and epg3 values in that order.
				id.add(epg1id); id.add(epg2id);id.add(epg3id);
				
				String channelName = intent.getStringExtra("channelName");
				String channelIconUrl = intent.getStringExtra("channelIconUrl");
				
				String epg1programstart = intent.getStringExtra( "epg1programstart");
				String epg2programstart = intent.getStringExtra("epg2programstart");
				String epg3programstart = intent.getStringExtra("epg3programstart");
				
				String epg1progress = intent.getStringExtra("epg1progress");

				epgprogramstart.add(epg1programstart); epgprogramstart.add(epg2programstart);epgprogramstart.add(epg3programstart);
				
				String epg1programend = intent.getStringExtra("epg1programend");
				String epg2programend= intent.getStringExtra("epg2programend");
				String epg3programend = intent.getStringExtra("epg3programend");
				epgprogramend.add(epg1programend); epgprogramend.add(epg2programend);epgprogramend.add(epg3programend);
				
				String epg1title = intent.getStringExtra("epg1title");
				String epg2title = intent.getStringExtra("epg2title");
				String epg3title = intent.getStringExtra("epg3title");
				epgptitle.add(epg1title); epgptitle.add(epg2title);epgptitle.add(epg3title);
				
				
				String epg1scheduled = intent.getStringExtra("epg1scheduled");
				String epg2scheduled = intent.getStringExtra("epg2scheduled");
				String epg3scheduled = intent.getStringExtra("epg3scheduled");
				epgscheduled.add(epg1scheduled); epgscheduled.add(epg2scheduled);epgscheduled.add(epg3scheduled);
				
				if( feedItemList == null)
				{
			        feedItemList = new ArrayList<EpgObjectMobileSchedule>();
				}

		// id always holds three entries, so three rows are built even when extras are missing;
		// getStringExtra then returns null for those fields.
		for (int i=0; i< id.size(); i++)
		{
			EpgObjectMobileSchedule s = new EpgObjectMobileSchedule();
			s.setEpg1id(id.get(i));
			s.setChannelName(channelName);
			s.setChannelIconUrl(channelIconUrl);
			// Only the first programme's progress is received, so every row gets this same value.
			s.setProgress(epg1progress);
			s.setEpg1programstart(epgprogramstart.get(i));
			s.setEpg1programend(epgprogramend.get(i));
			s.setEpgtitle(epgptitle.get(i));
			s.setEpgscheduled(epgscheduled.get(i));
			feedItemList.add(s);
		}
		
		 // Set the action to be taken when an item is clicked
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            	// Copies the channel picked on the list screen into this class's static field.
            	clicked_channel = EpgMobileActivity.clicked_channel;
            	// Only the first row does anything more: it leaves the 0 flag for
            	// EpgMobileActivity.onResume and closes this screen.
            	if ( position ==0 )
            	{
            		staticPosition=0;
            		finish();
            	}

            	
            }
        });
		
		adapter = new EpgMobileActivityScheduleAdapter(EpgMobileActivitySchedule.this, R.layout.content_mobile_schedule_adapter, feedItemList);
		list.setAdapter(adapter);
		
	}

	@Override
	public void onBackPressed() {
		// Clears the list screen's pick when the user backs out, so no channel stays chosen.
		EpgMobileActivity.clicked_channel = null;
		super.onBackPressed();
	}

	
	
}
