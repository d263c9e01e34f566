/*
 * Builds grid cells for TV channels. Each cell is a button whose background is the channel icon,
 * read from the app's private files under the last path segment of the channel's icon URL, plus a
 * text label with the title. Building a cell also sets the grid's column width. A separate lookup
 * maps a channel number to its list position.
 */
package com.mivivo.buddy.webtv.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class TwoWayChannelAdapter extends ArrayAdapter<TVChannelObject>{
	private final Context context;
	private final List<TVChannelObject> values;
	private final int layout_id;
	private final TwoWayGridView channels;
        
	public TwoWayChannelAdapter(Context context, int layout_id, List<TVChannelObject> values, TwoWayGridView channels) {
		super(context,layout_id,values);
		this.context = context;
		this.values = values;
		this.layout_id = layout_id;
		this.channels = channels;
	}
	
	@Override
    public TVChannelObject getItem(int position){
        return values.get(position);
	}
	
	/**
	 * Scans the list in order and returns the first index whose channel_number matches; when
	 * nothing matches it returns 0, which cannot be told apart from a match at the first position.
	 */
	public int getChannelPosition(int channel_number){
		for(int i=0;i<values.size();i++){
			if(values.get(i).channel_number ==channel_number)
				return i;
		}
		return 0;
	}
	
        @SuppressLint("ViewHolder")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {	    	
	    	 
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
	        // convertView is ignored, so each call inflates a new cell.
	        View rowView = inflater.inflate(layout_id, parent, false);
	        Button channel_button_icon = (Button) rowView.findViewById(R.id.channel_icon);
	        TextView channel_name = (TextView) rowView.findViewById(R.id.channel_name);
	        
	        // The column width is set again on every cell build; the button's setWidth and
	        // setHeight are TextView setters that take pixels.
	        channels.setColumnWidth(140);
	        channel_button_icon.setWidth(140);
	        channel_button_icon.setHeight(80);
	        
	        FileInputStream icon_stream = null;
	        try {
	        	// For example, icon_url "a/b/My Icon.png" opens the file "My%20Icon.png"; a
	        	// missing file throws and the catch shows the placeholder.
	        	icon_stream = context.openFileInput(TVChannelObject.getFilename(values.get(position).icon_url));
	        	Drawable channel_icon = Drawable.createFromStream(icon_stream, "Image");
	        	// createFromStream returns null when the bytes cannot be decoded, which also leads
	        	// to the placeholder.
	        	if(channel_icon==null)
	        		channel_button_icon.setBackgroundResource(R.drawable.placeholder);
	        	else        	
	        		channel_button_icon.setBackground(channel_icon);
		    } catch (Exception e) {
		    	channel_button_icon.setBackgroundResource(R.drawable.placeholder);
		        e.printStackTrace();
		    } finally {
		    	// Closing in finally releases the stream whether decoding succeeded or threw.
		    	if(icon_stream!=null)
		    		try { icon_stream.close(); } catch (IOException e) { e.printStackTrace(); }
		    }
	        
		    channel_name.setText(values.get(position).title);
	        return rowView;
	    }	
}
