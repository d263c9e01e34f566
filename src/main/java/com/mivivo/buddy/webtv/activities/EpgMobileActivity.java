/*
 * Shows a side panel listing the channels of the current category, or of all channels when the
 * category extra is 0, and fills each row later with up to three programme entries fetched from
 * the server. onCreate builds one EpgObjectMobile row per channel with empty EpgObject slots and
 * hands the rows to EpgMobileAdapter. It then posts a Runnable that starts one GetOneChannelEpg
 * task per row, and each task's network callback writes into its own row and refreshes the
 * adapter. Tapping a row copies that row's fields into string extras and opens
 * EpgMobileActivitySchedule. myStatus is 1 from onCreate and 0 after pause, stop or finish, and
 * tasks check it so that those running after the screen goes away skip their request.
 */
package com.mivivo.buddy.webtv.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.EpgMobileAdapter;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.EpgObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EpgMobileActivity extends CustomActivity {

	/**
	 * Scratch reference shared by the row-building loop in onCreate and the click handler; it
	 * holds whichever row was touched last.
	 */
	private EpgObjectMobile epgMobile;
	private ArrayList<TVChannelObject> channels;
	private ArrayList<List<EpgObject>> epgAll;
	private TVChannelObject channel;
	public Handler handler;
	private Runnable GetOneChannelEpgRunnable;
	private EpgMobileAdapter epgMobileAdapter;
	/**
	 * myStatus is 1 while the screen is active and 0 after onPause, onStop or finish;
	 * GetOneChannelEpg reads it on its background thread before sending a request.
	 */
	private int current_category_id, myStatus;
	public ProgressDialog progress_dialog;
	public ListView EpgList;
	/**
	 * Index into channels of the row whose channel number matches the playing channel, or 0 when
	 * none does; it sets the initial selection and the order in which EPG requests start.
	 */
	private int selectedPosition;
	public int playing_channel_number;

	/**
	 * Row model handed to EpgMobileAdapter, with one entry per element of channels at the same
	 * index, so one list position indexes both lists.
	 */
	private ArrayList<EpgObjectMobile> epgObjectMobile;

	/** Channel picked in the list, null until one is clicked */
	public static TVChannelObject clicked_channel= null;

	public static Point ScreenSize;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the screen inactive so EPG tasks that have not yet reached their request return
		// without sending one.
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
		// Finishing on every stop means this screen does not outlive losing visibility; coming
		// back builds it again through onCreate.
		finish();
	}

	@Override
	public void onResume() {
		// EpgMobileActivitySchedule sets staticPosition to 0 when its first row is tapped.
		// Resetting it to 99 here means the flag is acted on once, so this panel closes together
		// with the schedule screen.
		if (EpgMobileActivitySchedule.staticPosition==0) // the schedule screen's first row was picked
		{
			EpgMobileActivitySchedule.staticPosition=99;
			finish();
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myStatus = 1;
		selectedPosition=0;
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		ScreenSize = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize( ScreenSize );

		setContentView(R.layout.epg_mobile_activity);
		// Narrows the window to four fifths of the screen width at full height, for example 864 by
		// 1920 on a 1080 by 1920 screen, and the window background is then made transparent.
		getWindow().setLayout((ScreenSize.x * 4) / 5, ScreenSize.y); 
		getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY,
				EpgMobileActivity.class.getSimpleName());
		current_category_id = getIntent().getIntExtra(
				Util.CURRENT_CATEGORY_ID, 0);
			
		// The field is static, so it is reset here to keep a pick from an earlier instance from
		// carrying over.
		clicked_channel = null; 
		EpgList = (ListView) findViewById(R.id.EpgList);
		handler = new Handler();
		
		if (Global.shared_preference.isSet(BraradexCacheKey.PLAYING_CHANNEL)) {
			// getInt falls back to 100 when no value is stored; PLAYING_CHANNEL is used whenever
			// it is set.
			playing_channel_number = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 100);
		} else // take last channel playing number from cache
		{
			playing_channel_number = Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 100);
		}

		// Category id 0 means all channels; any other id restricts the list to that category.
		channels = (current_category_id == 0) ? DatabaseQueries.getAllObjectChannels(false) : DatabaseQueries.getAllObjectChannels(current_category_id,false);
	
		// for the adapter
		epgObjectMobile = new ArrayList<EpgObjectMobile>(channels.size());

		// One row per channel, EPG filled in later
		for (int i = 0; i < channels.size(); i++) 
		{
			// Compares channel numbers, not positions. With duplicate numbers the last match wins,
			// and with no match selectedPosition stays 0.
			if (playing_channel_number == channels.get(i).channel_number)
				selectedPosition = i;
			// Every row starts with three empty EpgObject slots, so the adapter and the click
			// handler can read their fields before the server has answered.
			epgMobile = new EpgObjectMobile();
			epgMobile.epg1 = new EpgObject();
			epgMobile.epg2 = new EpgObject();
			epgMobile.epg3 = new EpgObject();
			epgMobile.channelNumber = channels.get(i).channel_number;
			epgMobile.channelName = channels.get(i).title;
			epgMobile.channelIconUrl = channels.get(i).icon_url;
			epgObjectMobile.add(epgMobile);
		}
		
		 // Set the action to be taken when an item is clicked
        EpgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {            		 
            	// The same position indexes channels and epgObjectMobile because both lists were
            	// filled in the same loop.
            	clicked_channel = channels.get(position);
            	epgMobile = epgObjectMobile.get(position);           	
 	
            	// Falls back to the preselected channel if the list holds null at the tapped
            	// position.
            	if (clicked_channel == null) 
            	{
            		clicked_channel = channels.get(selectedPosition);            		
            	}
            	
            	System.out.println("elprifit : " + clicked_channel);
            	           	
            	// Values are turned into strings by concatenation because goToScheduleActivity
            	// takes only String parameters.
            	String epg1id = "" + epgMobile.epg1.id;
				String epg2id = "" + epgMobile.epg2.id;
				String epg3id = "" + epgMobile.epg3.id;
				String epg1progress = "" + epgMobile.epg1.progress;
				
				String channelName = epgMobile.channelName;
				String channelIconUrl = epgMobile.channelIconUrl;
				String epg1programstart = epgMobile.epg1.programstart;
				String epg2programstart = epgMobile.epg2.programstart;
				String epg3programstart = epgMobile.epg3.programstart;
				String epg1programend = epgMobile.epg1.programend;
				String epg2programend = epgMobile.epg2.programend;
				String epg3programend = epgMobile.epg3.programend;
				String epg1title = epgMobile.epg1.title;
				String epg2title = epgMobile.epg2.title;
				String epg3title = epgMobile.epg3.title;
				
				String epg1scheduled = "" + epgMobile.epg1.scheduled;
				String epg2scheduled = "" + epgMobile.epg2.scheduled;
				String epg3scheduled = "" + epgMobile.epg3.scheduled;
				
				System.out.println("elio prifti111 : " + epg1scheduled + " " + epg2scheduled + " " + epg3scheduled);
				// Only the first programme's progress is passed on.
				goToScheduleActivity(epg1id, epg2id, epg3id, channelName, channelIconUrl,
						 epg1programstart, epg2programstart, epg3programstart,
						 epg1programend, epg2programend, epg3programend,
						 epg1title, epg2title, epg3title, epg1progress, epg1scheduled,
						 epg2scheduled, epg3scheduled);
            }
        });
		
		 // Starts one EPG request per channel, from the selected one onwards, then the ones before it
		GetOneChannelEpgRunnable = new Runnable() {
			
			@Override
			public void run() {

				// Example: with 6 channels and selectedPosition 3, tasks start for positions 3, 4
				// and 5 and then 2, 1 and 0, so the rows around the playing channel are requested
				// first.
				for (int i = selectedPosition; i < channels.size(); i++)					
				{
					new GetOneChannelEpg().execute(i);
				}
			
					// i runs from 1 to selectedPosition, so selectedPosition - i walks back from
					// the row above the selection down to 0 without repeating the selected row.
					for (int i = 1; i <= selectedPosition; i++)
					{
						new GetOneChannelEpg().execute(selectedPosition-i);
					}
						
			}			
		};

		epgMobileAdapter = new EpgMobileAdapter(this, epgObjectMobile);
	    // setSelectedIndex marks the playing channel's row in the adapter, and setSelection
	    // scrolls the list to it.
	    epgMobileAdapter.setSelectedIndex(selectedPosition);
		EpgList.setAdapter(epgMobileAdapter);
		EpgList.setSelection(selectedPosition);
		// Posting delays the task start until the main thread has finished the current work, which
		// is after the list has its adapter.
		handler.post(GetOneChannelEpgRunnable);
		
	}
	   
	  /**
	   * Puts each argument under a key of the same name. EpgMobileActivitySchedule.onCreate reads
	   * them back by these exact keys, so a key renamed on only one side arrives as null.
	   */
	  public void goToScheduleActivity(String epg1id, String epg2id, String epg3id,
				String channelName, String channelIconUrl,
				String epg1programstart, String epg2programstart,
				String epg3programstart, String epg1programend,
				String epg2programend, String epg3programend,
				String epg1title, String epg2title, String epg3title,
				String epg1progress, 
				String epg1scheduled, String epg2scheduled, String epg3scheduled) {
		
			Intent intent = new Intent();
			intent.setClass(EpgMobileActivity.this, EpgMobileActivitySchedule.class);
			intent.putExtra("epg1id", epg1id);
			intent.putExtra("epg2id", epg2id);
			intent.putExtra("epg3id", epg3id);
			intent.putExtra("epg1progress", epg1progress);			
			
			intent.putExtra("channelName", channelName);
			intent.putExtra("channelIconUrl", channelIconUrl);
			
			intent.putExtra("epg1programstart", epg1programstart);
			intent.putExtra("epg2programstart", epg2programstart);
			intent.putExtra("epg3programstart", epg3programstart);
			
			intent.putExtra("epg1programend", epg1programend);
			intent.putExtra("epg2programend", epg2programend);
			intent.putExtra("epg3programend", epg3programend);
			
			intent.putExtra("epg1title", epg1title);
			intent.putExtra("epg2title", epg2title);
			intent.putExtra("epg3title", epg3title);
			
			
			intent.putExtra("epg1scheduled", epg1scheduled);
			intent.putExtra("epg2scheduled", epg2scheduled);
			intent.putExtra("epg3scheduled", epg3scheduled);
						
			startActivity(intent);
	}
	
	
	
	 /**
	  * The position is stored in channelNumber and indexes both channels and epgObjectMobile.
	  */
	 public class GetOneChannelEpg extends AsyncTask<Integer, Integer, Integer>	// The input is the position of the channel in the list
	    {
			public ProgressDialog progress_dialog;
			/**
			 * Parsed server reply, written from the response callback.
			 */
			private ServerResponseObject<EpgObject> epg;
			private List<EpgObject> epgArray;
			private int number;
			private int channelNumber;
			private String numbers = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();	
			}

			@Override
	        protected Integer doInBackground(Integer... params) 
	        {  
				channelNumber = params[0];			
	            // Skips the request when the screen was paused, stopped or finished after the task
	            // was queued.
	            if (myStatus == 0)
	     	    {
	     	    		return null;
	     	    }
	     	    else
	     	    {	     	    
	     	    		// Starts from the base parameters built by MakeWebRequests and adds the
	     	    		// real channel number taken from the channels list.
	     	    		HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1(); 
	     	    		parameters.put("channelNumber", "" + channels.get(channelNumber).channel_number);
					// The request is only enqueued here, so doInBackground returns at once and
					// onPostExecute runs before any EPG data arrives. A cached reply up to 43200
					// seconds (12 hours) old may be served.
					AndroidNetworking.post(Server.AppHost + "/apiv2/channels/event")
						.setUserAgent(System.getProperty("http.agent"))
						.addBodyParameter(parameters)
						.setTag("OneChannelsEPG")	
						.setPriority(Priority.HIGH)
						.setMaxAgeCacheControl(43200, TimeUnit.SECONDS)
						.build()
						.setAnalyticsListener(new AnalyticsListener() {
				            @Override
				            public void onReceived(long timeTakenInMillis, long bytesSent,
				                                   long bytesReceived, boolean isFromCache) {
				                log.i( "OneChannelsEPG timeTakenInMillis : " + timeTakenInMillis);
				                log.i("OneChannelsEPG bytesSent : " + bytesSent);
				                log.i("OneChannelsEPG bytesReceived : " + bytesReceived);
				                log.i("OneChannelsEPG isFromCache : " + isFromCache);
				            }
				        })
						.getAsJSONObject( new JSONObjectRequestListener() {
							@Override
							public void onResponse(JSONObject response) {
								
								GsonBuilder gson = new GsonBuilder();
								final Type collectionType = new TypeToken<ServerResponseObject<EpgObject>>() {
								}
								.getType();
								// Turns the JSONObject into its string form so Gson can map it to
								// ServerResponseObject<EpgObject> through the TypeToken.
								epg = gson.create().fromJson(String.valueOf(response), collectionType);
								log.i("EPG per 1 kanal:" + response);
					
								// A row is changed only for a parsed reply whose status_code is
								// 200; otherwise it keeps its empty slots.
								if (epg != null && epg.status_code == 200)
								{	
									// Only the first three entries are copied, into epg1, epg2 and
									// epg3, and later entries are passed over. An empty list
									// leaves epgInfo unset.
									for (int x = 0; x < epg.response_object.size(); x++)
									{
										epgObjectMobile.get(channelNumber).epgInfo = "full";
										if (x == 0) {
											epgObjectMobile.get(channelNumber).epg1.title = epg.response_object.get(x).title;
											// substring(11, 16) keeps the characters at indexes 11
											// to 15, which is HH:mm for a timestamp laid out as
											// yyyy-MM-dd HH:mm:ss; a string shorter than 16
											// characters throws StringIndexOutOfBoundsException.
											epgObjectMobile.get(channelNumber).epg1.programstart = epg.response_object.get(x).programstart.substring(11,16);
											epgObjectMobile.get(channelNumber).epg1.programend = epg.response_object.get(x).programend.substring(11, 16);
											epgObjectMobile.get(channelNumber).epg1.progress = epg.response_object.get(x).progress;
										}
										if (x == 1) {
											epgObjectMobile.get(channelNumber).epg2.title = epg.response_object.get(x).title;
											epgObjectMobile.get(channelNumber).epg2.programstart = epg.response_object.get(x).programstart.substring(11, 16);
											epgObjectMobile.get(channelNumber).epg2.programend = epg.response_object.get(x).programend.substring(11, 16);
											epgObjectMobile.get(channelNumber).epg2.scheduled = epg.response_object.get(x).scheduled;
											epgObjectMobile.get(channelNumber).epg2.id = epg.response_object.get(x).id;
										}
										if (x == 2) {
											epgObjectMobile.get(channelNumber).epg3.title = epg.response_object.get(x).title;
											epgObjectMobile.get(channelNumber).epg3.programstart = epg.response_object.get(x).programstart.substring(11, 16);
											epgObjectMobile.get(channelNumber).epg3.programend = epg.response_object.get(x).programend.substring(11, 16);
											epgObjectMobile.get(channelNumber).epg3.scheduled = epg.response_object.get(x).scheduled;
											epgObjectMobile.get(channelNumber).epg3.id = epg.response_object.get(x).id;
										}
									}
									// Replies arrive in any order and each fills only its own row,
									// so the adapter is refreshed after every one.
									epgMobileAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onError(ANError error) {
								log.i("Error : " + error.toString());							
	
								// A non-zero code means the server answered with an error status,
								// so its body is logged as well; code 0 means no HTTP response,
								// and only the detail is logged.
								if (error.getErrorCode() != 0) 
								{
					                // received error from server
									log.i("onError errorCode : " + error.getErrorCode());
									log.i("onError errorBody : " + error.getErrorBody());
									log.i("onError errorDetail : " + error.getErrorDetail());						
									} else {
										log.i("onError errorDetail : " + error.getErrorDetail());
									}								
							}
						}
					);	   
				}				
	        	// The result is always null; the outcome is delivered through the listener, not
	        	// through the task result.
	        	return null;
	        }

	        @Override
	        protected void onPostExecute(Integer result)
	        {   
	        }
	    }
}
