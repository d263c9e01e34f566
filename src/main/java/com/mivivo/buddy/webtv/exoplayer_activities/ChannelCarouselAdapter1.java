/*
 * Feeds a RecyclerView carousel from a list of TVChannelObject, where each row shows the channel
 * icon loaded by Picasso and a "number-title" label. Clicking a row posts a ChannelClickEvent with
 * the row position on the default EventBus, so the screen reacts through its subscriber rather
 * than through a callback. Focus changes scale rows up and down for remote-control navigation.
 */
package com.mivivo.buddy.webtv.exoplayer_activities;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.util.Util;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChannelCarouselAdapter1 extends RecyclerView .Adapter<ChannelCarouselAdapter1 .MyViewHolder> {

    private List<TVChannelObject> channelList;
    private Context mContext;

    /**
     * Caches the three views found in channel_item_newcarousel so binding does not search the
     * layout again; the click and focus listeners go on the RelativeLayout, not on the whole item
     * view.
     */
    public class MyViewHolder extends RecyclerView. ViewHolder {

        private ImageView channelIcon;
        private TextView channelName;
        private RelativeLayout relativeLayout;

        public MyViewHolder(View view) {
            super(view);

            channelIcon = (ImageView)view.findViewById(R.id.channel_icon);
            channelName = (TextView)view.findViewById(R.id.channel_name);
            relativeLayout = (RelativeLayout)view.findViewById(R.id.new_channel_item);

            int width = view.getLayoutParams().width;
            int height = view.getLayoutParams().height;
        }
    }

    /**
     * Keeps the caller's list as given, and getItemCount reads its size live, so changes to that
     * list show once the adapter is notified.
     */
    public ChannelCarouselAdapter1(Context c , List<TVChannelObject> channelList) {
        this.channelList = channelList;
        this.mContext = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_item_newcarousel, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        log.i("ChannelCarouselAdapter1 onBindViewHolder ");
        final TVChannelObject channel = channelList.get(position);

        final int itemPosition = position;
        // If the icon URL fails to load, the placeholder drawable is shown instead.
        Picasso.with(mContext).load(channel.icon_url).error(R.drawable.placeholder).into(holder.channelIcon);

        // Channel 5 titled News shows as 5-News.
        holder.channelName.setText(channel.channel_number + "-" + channel.title);

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.i("ChannelCarouselAdapter1 onBindViewHolder onClick view: " + view + " position: " + itemPosition);

                // Posts the position captured at bind time, so the fourth entry in the list posts
                // 3; this is a list position, not the channel's number.
                EventBus.getDefault().post(new ChannelClickEvent(itemPosition));
            }
        });
        holder.relativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View view, boolean b) {
                int width = holder.relativeLayout.getLayoutParams().width;
                int height = holder.relativeLayout.getLayoutParams().height;
                log.i("ChannelCarouselAdapter1 onBindViewHolder onFocusChange view: " + view + " b: " + b + " width: " + width + " height: " + height);
                // Gaining focus plays scale_in_tv and losing it plays scale_out_tv; setFillAfter
                // keeps the end state, so a focused row stays enlarged until it loses focus.
                if(b) {
                    Animation animation = AnimationUtils.loadAnimation(Util.context, R.anim.scale_in_tv);
                    view.startAnimation(animation);
                    animation.setFillAfter(true);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(Util.context, R.anim.scale_out_tv);
                    view.startAnimation(animation);
                    animation.setFillAfter(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return channelList.size() ;
    }
}
