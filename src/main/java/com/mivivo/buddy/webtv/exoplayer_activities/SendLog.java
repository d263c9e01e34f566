/*
 * Sends one channel-change analytics record off the UI thread through
 * SendAnalyticsLogs.logOnLiveTV, tagged as coming from the exo player.
 */
package com.mivivo.buddy.webtv.exoplayer_activities;

import android.os.AsyncTask;

import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

public class SendLog extends AsyncTask<Integer, Integer, Integer> {

    String method;
    long channel_playtime;
    String current_channel , prev_channel;

    /**
     * The previous channel comes first here but is passed second to logOnLiveTV, after the fixed
     * "channel change" label.
     */
    SendLog(String prev_channel, String method, long channel_playtime, String current_channel){
        this.method = method;
        this.channel_playtime = channel_playtime;
        this.current_channel = current_channel;
        this.prev_channel = prev_channel;
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        Thread.currentThread().setName("SleepTask");

        SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel, method, channel_playtime, current_channel, "player exo");

        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {


    }
}
