/*
 * Binds one row per channel in an EPG list: channel name, channel icon, three consecutive programs
 * with start and end times, and a progress bar for the first program. Rows are recycled, but each
 * view is looked up again on every bind. The icon is read from the app's private file storage,
 * under a name derived from the icon URL. upDateEntries swaps in a new list and asks the list to
 * redraw. The row at selectedIndex gets a drawable background and the other rows get a flat
 * translucent white.
 */
package com.mivivo.buddy.webtv.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.EpgObjectMobile;
import com.mivivo.buddy.webtv.database.objects.EpgObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;

import java.io.InputStream;
import java.util.ArrayList;

public class EpgMobileAdapter extends ArrayAdapter<EpgObjectMobile> {
    private Context context;
    public View vi;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    public ViewHolder holder;
    public TextView Epg1, Epg2, Epg3;
    public Drawable bg;
    public ArrayList<EpgObject> epgForChannel;

    /**
     * getCount and getView read only this field, which upDateEntries replaces.
     */
    private ArrayList<EpgObjectMobile> tvlist;
    public ImageView epg_icon;
    public ProgressBar epg_progress_bar;


    public EpgMobileAdapter(Context context, ArrayList<EpgObjectMobile> tvlistArr) {
        super(context, R.layout.epg_item, tvlistArr);
        this.context = context;
        this.tvlist = tvlistArr;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getCount() {
        return tvlist.size();
    }

    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView tv;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgObjectMobile epgObjectMobile = tvlist.get(position);
        vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.epg_item, parent, false);
        }
        LinearLayout epg_linear_layout_loading = (LinearLayout)convertView.findViewById(R.id.epg_linear_layout_loading);
        TextView epg_loading_message =(TextView)convertView.findViewById(R.id.epg_loading_message);
        ProgressBar epg_loading=(ProgressBar)convertView.findViewById(R.id.single_epg_progressbar);
        // With the literal first, a null epgInfo counts as not "empty" and hides the loading
        // overlay instead of throwing.
        if(!"empty".equals(epgObjectMobile.epgInfo)){
            epg_linear_layout_loading.setVisibility(View.GONE);
        }else{
            epg_linear_layout_loading.setVisibility(View.VISIBLE);
        }
        // Reset on every bind before the selection check below, so a recycled row that was
        // highlighted goes back to translucent white.
        convertView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
        TextView Epg1 = (TextView) convertView.findViewById(R.id.Epg1); // title
        Epg1.setText(tvlist.get(position).epg1.title);

        TextView Epg2 = (TextView) convertView.findViewById(R.id.Epg2);
        Epg2.setText(tvlist.get(position).epg2.title);

        TextView Epg3 = (TextView) convertView.findViewById(R.id.Epg3);
        Epg3.setText(tvlist.get(position).epg3.title);

        TextView Epg1_start = (TextView) convertView.findViewById(R.id.Epg1_start);
        Epg1_start.setText(tvlist.get(position).epg1.programstart);

        TextView Epg1_end = (TextView) convertView.findViewById(R.id.Epg1_end);
        Epg1_end.setText(tvlist.get(position).epg1.programend);

        TextView Epg2_start = (TextView) convertView.findViewById(R.id.Epg2_start);
        Epg2_start.setText(tvlist.get(position).epg2.programstart);

        TextView Epg2_end = (TextView) convertView.findViewById(R.id.Epg2_end);
        Epg2_end.setText(tvlist.get(position).epg2.programend);

        TextView Epg3_start = (TextView) convertView.findViewById(R.id.Epg3_start);
        Epg3_start.setText(tvlist.get(position).epg3.programstart);

        TextView Epg3_end = (TextView) convertView.findViewById(R.id.Epg3_end);
        Epg3_end.setText(tvlist.get(position).epg3.programend);

        ImageView epg_icon = (ImageView) convertView.findViewById(R.id.epg_icon); // thumb image
        TextView channel_name = (TextView) convertView.findViewById(R.id.channel_name);// title
        channel_name.setText(tvlist.get(position).channelName);

        try {
            // Any failure, such as a missing file, is only printed, and a recycled row's ImageView
            // keeps the icon it showed before.
            InputStream iconStream = context.openFileInput(TVChannelObject.getFilename(epgObjectMobile.channelIconUrl));
            try {
                Drawable d1 = Drawable.createFromStream(iconStream, "Image");
                epg_icon.setImageDrawable(d1);
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                iconStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        ProgressBar epg_progress_bar = (ProgressBar) convertView.findViewById(R.id.epg_progress_bar);
        // Only the first program's progress is shown; the other two programs have no bar.
        epg_progress_bar.setProgress(tvlist.get(position).epg1.progress);

        // Compared against the position, so after the list changes the highlight stays on the same
        // index, not the same channel.
        if (position == selectedIndex)
            convertView.setBackgroundResource(R.drawable.layout_bg_epg_mobile);
        return convertView;
    }

    public void upDateEntries(ArrayList<EpgObjectMobile> entries) {
        tvlist = entries;
        notifyDataSetChanged();
    }
}
