/*
 * Shows scheduled EPG programs one row per item: the first row shows a progress bar and every
 * later row shows a check box. Tapping a check box copies its view id, which getView set to the
 * program's epg1 id, into id_program. It then posts a Runnable that starts a fresh AsyncTask. That
 * task POSTs program_id with the common request parameters to the schedule endpoint and stores the
 * first returned action in the public field action. The success, error and exception paths each
 * dismiss PlayerActivity's shared progress dialog if it is showing. id_program is shared between
 * the listener and the task, so the latest tap decides which program is sent.
 */
package com.mivivo.buddy.webtv.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.EpgObjectMobileSchedule;
import com.mivivo.buddy.webtv.activities.PlayerActivity;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.ScheduleEpgProgram;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EpgMobileActivityScheduleAdapter extends ArrayAdapter<EpgObjectMobileSchedule> {
    private Context context;
    View rowView;
    private int selectedIndex;
    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * adapter.
     */
    private Handler handler = new Handler();
    String previousView="";
    String id_program="";
    /**
     * Each run creates a new task because an AsyncTask instance can execute only once.
     */
    private Runnable ScheduleFilmServerProgram = new Runnable(){
        public void run() {
            ScheduleFilmFromServerProgram scheduleFilmFromServerProgram=new ScheduleFilmFromServerProgram();
            scheduleFilmFromServerProgram.execute();
        }
    };
      /**
       * Stays null until a response arrives whose response_object is non-empty; later responses
       * overwrite it.
       */
      public String action;
     TextView Epg;
    /**
     * The constructor replaces this with the list it is given; getCount and getView read only this
     * field.
     */
    public ArrayList<EpgObjectMobileSchedule> feedItemList=new ArrayList<>();
    ViewHolder holder;
    String image1,image2;

    public EpgMobileActivityScheduleAdapter(Context context, int textViewResourceId, ArrayList<EpgObjectMobileSchedule> objects) {
        super(context, textViewResourceId,  objects);
        this.context = context;
        feedItemList=objects;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getCount() {
        return feedItemList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        // The holder and the click listener are set up once per inflated row. The listener reads
        // the id from the clicked view, so it follows whichever program the row is bound to later.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.content_mobile_schedule_adapter, parent,
                    false);

            holder=new ViewHolder();
            holder.epg_icon=(ImageView)rowView.findViewById(R.id.epg_icon);
            holder.channel_name=(TextView)rowView.findViewById(R.id.channel_name);
            holder.epg_start=(TextView)rowView.findViewById(R.id.Epg2_start2);
            holder.epg_end=(TextView)rowView.findViewById(R.id.Epg2_end2);
            holder.program_name=(TextView)rowView.findViewById(R.id.Epg2);
            holder.epg_progress_bar=(ProgressBar)rowView.findViewById(R.id.epg_progress_bar);
            holder.CheckBox=(CheckBox)rowView.findViewById(R.id.schedule_checked);

            rowView.setTag(holder);

            holder.CheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cb = (CheckBox) v ;
                    // This is the epg1 id written into the view id during binding, turned back
                    // into a string for the request body.
                    id_program=cb.getId()+"";
                    // Removing first collapses taps that land before the handler runs into a
                    // single task; a tap after the task has started launches another.
                    handler.removeCallbacks(ScheduleFilmServerProgram);
                    handler.post(ScheduleFilmServerProgram);
                }
            });
        }
        else
        {
            holder = (ViewHolder) rowView.getTag();
        }

        EpgObjectMobileSchedule epgObjectMobileSchedule=feedItemList.get(position);

        holder.program_name.setText(epgObjectMobileSchedule.getEpgtitle());
        holder.epg_start.setText(epgObjectMobileSchedule.getEpg1programstart());
        holder.epg_end.setText(epgObjectMobileSchedule.getEpg1programend());
        holder.channel_name.setText(epgObjectMobileSchedule.getChannelName());

        // Every position sets both visibilities, so recycled rows show no stale state.
        // getProgress must parse as an int.
        if(position == 0) {
            holder.epg_progress_bar.setVisibility(View.VISIBLE);
            holder.CheckBox.setVisibility(View.GONE);
            holder.epg_progress_bar.setProgress(Integer.parseInt((feedItemList.get(position).getProgress())));
        }else if(position == 1){
            holder.epg_progress_bar.setVisibility(View.GONE);
            holder.CheckBox.setVisibility(View.VISIBLE);
        }else{
            holder.epg_progress_bar.setVisibility(View.GONE);
            holder.CheckBox.setVisibility(View.VISIBLE);
        }

        // Replacing the view id with the program id needs getEpg1id to parse as an int, or
        // parseInt throws during binding.
        holder.CheckBox.setId(Integer.parseInt(epgObjectMobileSchedule.getEpg1id()));
        // Boolean.parseBoolean is true only for "true" in any case; any other text, including
        // null, leaves the box unchecked.
        holder.CheckBox.setChecked(Boolean.parseBoolean(epgObjectMobileSchedule.getEpgscheduled()));
        holder.CheckBox.setTag(epgObjectMobileSchedule);
        // Glide ties the load to this ImageView, so a recycled row's earlier icon request is
        // replaced by this one.
        Glide.with(context)
                .load(epgObjectMobileSchedule.getChannelIconUrl())
                .centerCrop()
                .crossFade()
                .into(holder.epg_icon);

        rowView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
        return rowView;
    }
    /**
     * Stored as the row tag on inflate so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView epg_start,epg_end,channel_name,program_name;
        ImageView epg_icon ;
        ProgressBar epg_progress_bar;
        CheckBox CheckBox;
    }
    CheckBox cb;
    /**
     * The request goes through AndroidNetworking's listener-based call. The outcome is handled in
     * the callbacks, and doInBackground's return value is always null.
     */
    class ScheduleFilmFromServerProgram extends AsyncTask<Void, String, String> {
        ServerResponseObject <ScheduleEpgProgram> response;
        ArrayList <ScheduleEpgProgram> epg;
        int status;

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(Void... unused) {
            try{
                // The shared request parameters are fetched fresh for each call, with program_id
                // added from the last tapped check box.
                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
                parameters.put("program_id", id_program);
                // The tag "ScheduleProgram" labels the request in the networking library. The user
                // agent is taken from the JVM's http.agent property.
                AndroidNetworking.post(Server.AppHost + "/apiv2/channels/schedule")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(parameters)
                        .setTag("ScheduleProgram")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            // Logs timing and byte counts only; it does not change any state.
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                log.i("ScheduleProgram timeTakenInMillis : " + timeTakenInMillis);
                                log.i("ScheduleProgram bytesSent : " + bytesSent);
                                log.i("ScheduleProgram bytesReceived : " + bytesReceived);
                                log.i("ScheduleProgram isFromCache : " + isFromCache);
                            }
                        })
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject res) {
                                GsonBuilder gson = new GsonBuilder();
                                // A TypeToken keeps the generic argument at runtime; without it
                                // Gson could not know the list element type after erasure.
                                Type collectionType = new TypeToken<ServerResponseObject<ScheduleEpgProgram>>(){}.getType();
                                // The JSONObject is turned back into text so Gson can map it onto
                                // the generic response type.
                                response = gson.create().fromJson(String.valueOf(res), collectionType);
                                log.i("ScheduleProgram response:" + res);
                                // Element 0 is read only when response_object holds at least one
                                // element.
                                if(response !=null && response.response_object != null && !response.response_object.isEmpty())
                                {
                                    action = response.response_object.get(0).action;
                                }
                                if(PlayerActivity.progress_dialog !=null && PlayerActivity.progress_dialog.isShowing()) {
                                    PlayerActivity.progress_dialog.dismiss();
                                }
                            }
                            @Override
                            public void onError(ANError error) {
                                log.i("Error : " + error.toString());
                                // A non-zero code is logged with the body and detail. A zero code
                                // comes without a server response, so only the detail is logged.
                                if (error.getErrorCode() != 0) {
                                    log.i("onError errorCode : " + error.getErrorCode());
                                    log.i("onError errorBody : " + error.getErrorBody());
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                }
                                if(PlayerActivity.progress_dialog !=null && PlayerActivity.progress_dialog.isShowing()) {
                                    PlayerActivity.progress_dialog.dismiss();
                                }
                            }
                        });
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
                // Covers failures while building the request; the dialog is dismissed so the
                // player screen is not left blocked.
                if(PlayerActivity.progress_dialog !=null && PlayerActivity.progress_dialog.isShowing()) {
                    PlayerActivity.progress_dialog.dismiss();
                }
            }
            return(null);
        }
    }

}
