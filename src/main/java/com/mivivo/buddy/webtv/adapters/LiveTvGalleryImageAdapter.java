/*
 * Builds one Gallery row per TV channel, with the channel icon as the button background and the
 * channel title below it. setChannelPosition finds a channel by number and stores its index;
 * getChannelPosition and getPlayingChannelPosition both return that index. When Util.AppID is "2",
 * row and icon sizes come from the screen width in three bands. Other ids get rows 200 pixels
 * wide, with the height taken from an integer resource. Each getView call inflates a fresh row.
 */
package com.mivivo.buddy.webtv.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.util.Util;

import java.io.InputStream;
import java.util.ArrayList;

public class LiveTvGalleryImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TVChannelObject> Channel;
	/**
	 * Starts at 0 and is left unchanged when setChannelPosition finds no match.
	 */
	private int ChannelPos;
	public Drawable image;
	public DisplayMetrics metrics;
	public LayoutInflater inflater;

	public LiveTvGalleryImageAdapter(Context con,ArrayList<TVChannelObject> channel) {
		context = con;
		Channel = channel;
	}

	public int getChannelPosition(){
		return ChannelPos;
	}

	public void setChannelPosition(TVChannelObject channel){
		// The loop scans every entry, so if several channels share a number the last match wins.
		for(int x = 0; x < Channel.size(); x++){
			if(channel.channel_number == Channel.get(x).channel_number)
				ChannelPos = x;
		}
	}

	public int getPlayingChannelPosition(){
		return ChannelPos;
	}

	public int getCount() {
		return Channel.size();
	}

	public TVChannelObject getItem(int position) {
		return Channel.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int index, View view, ViewGroup viewGroup) {
		// A new row is inflated on every call and the recycled view argument is ignored.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.channel_item, viewGroup, false);

		Button channel_icon = (Button) row.findViewById(R.id.channel_icon);
		TextView channel_name = (TextView) row.findViewById(R.id.channel_name);

		// try-with-resources closes the stream. A missing file or a failed decode falls back to
		// the loginout drawable.
		try (InputStream in = context.openFileInput(TVChannelObject.getFilename(Channel.get(index).icon_url)))
		{
			Drawable image = Drawable.createFromStream(in, "Image");

			/* Set the image */
			channel_icon.setBackground(image);
		}
		catch(Exception ee){
			channel_icon.setBackgroundResource(R.drawable.loginout);
			ee.printStackTrace();
		}

		// Read again on every bind; the context must be an Activity for this cast.
		metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		int width = 0, height = 0;


		if (Util.AppID.equals("2")) {
			log.i("LiveTvGalleryImageAdapter widthPixels: "+widthPixels+" heightPixels: "+heightPixels);
			// The bands are: 2000 pixels and up, 1400 to 1999, and everything below. In the two
			// lower bands the icon value is widthPixels/20; for example, 1600 gives 80 before it
			// is passed to Util.convertDPI.
			if (widthPixels >= 2000) {
				width = Util.convertDPI(context, 100);
				height = Util.convertDPI(context, 130);
				row.setLayoutParams(new Gallery.LayoutParams(width, height));
				int heightIcon = Util.convertDPI(context,70);
				channel_icon.setLayoutParams(new LinearLayout.LayoutParams(heightIcon, heightIcon));
			} else if (widthPixels >= 1400 && widthPixels < 2000) {
				width = Util.convertDPI(context, 80);
				height = Util.convertDPI(context, 100);
				row.setLayoutParams(new Gallery.LayoutParams(width, height));
				int heightIcon = Util.convertDPI(context,(widthPixels/20));
				channel_icon.setLayoutParams(new LinearLayout.LayoutParams(heightIcon, heightIcon));
			}else{

				width = Util.convertDPI(context, 100);
				height = Util.convertDPI(context, 90);
				row.setLayoutParams(new Gallery.LayoutParams(width, height));
				int heightIcon = Util.convertDPI(context,(widthPixels/20));
				channel_icon.setLayoutParams(new LinearLayout.LayoutParams(heightIcon, heightIcon));
			}
		}else{
			// Gallery.LayoutParams takes raw pixels, so this width does not scale with screen
			// density.
			row.setLayoutParams(new Gallery.LayoutParams(200, context.getResources().getInteger(R.integer.livetv_old_carosuel_row_height)));

		}

		channel_name.setText(Channel.get(index).title);
		return row;
	}
}
