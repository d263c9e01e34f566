/*
 * Full-screen notice opened by an intent carrying a programme's event, id, channel number, time,
 * name and description. It shows the title and description when present and a client message from
 * shared preferences. A handler closes it after 30 seconds. Go to saves the channel number as the
 * last viewed channel and opens the live TV screen; cancel only closes. The buttons reset all
 * three static fields, while the timeout clears only CHANNEL_NUMBER.
 */
package com.mivivo.buddy.webtv.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;

public class GCMinfoActivity extends CustomActivity {
    /**
     * Static, so the value outlives this screen; set from the intent in onCreate and cleared to
     * null by the timeout and by both buttons.
     */
    public static String CHANNEL_NUMBER = null;
    /**
     * Copy of the same extra; both buttons clear it, but the timeout does not, so it keeps its
     * value after an automatic close.
     */
    public static String CHANNEL_NUMBER1 = null;
    /**
     * Set true when the user picks go to and false on cancel; the timeout leaves it as it was.
     */
    public static Boolean openScheduledPinProtected = false;
    String program_name;
    String program_description;
    String EVENT;
    String PROGRAM_ID;
    String EVENT_TIME;
    TextView title;
    TextView desc;
    private Button cancel_button;
    private Button gotTo_button;
    private TextView info_message_txt;
    private Handler handler;

    @Override
    public void onDestroy() {
        // Removes the pending 30-second close so its finish() call does not run once the activity
        // is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();

    }

    @SuppressLint("WorldReadableFiles")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gcminfo_activity);

        title = (TextView) findViewById(R.id.title);
        desc = (TextView) findViewById(R.id.desc);

        Intent intent = getIntent();
        EVENT = intent.getStringExtra("EVENT");
        PROGRAM_ID = intent.getStringExtra("PROGRAM_ID");
        CHANNEL_NUMBER = intent.getStringExtra("CHANNEL_NUMBER");
        CHANNEL_NUMBER1 = intent.getStringExtra("CHANNEL_NUMBER");
        EVENT_TIME = intent.getStringExtra("EVENT_TIME");
        program_name = intent.getStringExtra("program_name");
        program_description = intent.getStringExtra("program_description");

        if (program_name != null) {
            title.setText("Title : " + program_name);
        }

        if (program_description != null) {
            desc.setText("Description : " + program_description);
        }

        // Close the notice automatically after 30 seconds
        handler = new Handler();
        // Handler() binds to the looper of the creating thread, here the UI thread running
        // onCreate, so the close runs on that thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CHANNEL_NUMBER = null;
                finish();
            }
        }, 30 * 1000);

        info_message_txt = (TextView) findViewById(R.id.info_message);
        gotTo_button = (Button) findViewById(R.id.go_to_button);
        cancel_button = (Button) findViewById(R.id.cancel_button);

        // Falls back to "-" when no client message is stored.
        info_message_txt.setText(Global.shared_preference.getString(BraradexCacheKey.CLIENT_MESSAGE, "-"));

        gotTo_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reads CHANNEL_NUMBER before it is cleared a few lines below; reversing that
                // order would store null as the last viewed channel.
                Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, CHANNEL_NUMBER);

                Intent live_tv_intent = new Intent();
                live_tv_intent.setClass(GCMinfoActivity.this, ChannelActivity.class);
                // ChannelActivity receives the LIVE_TV data URI; this screen finishes right after
                // starting it.
                live_tv_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                live_tv_intent.setData(Uri.parse(Util.LIVE_TV));
                GCMinfoActivity.this.startActivity(live_tv_intent);
                CHANNEL_NUMBER = null;
                CHANNEL_NUMBER1 = null;
                openScheduledPinProtected = true;
                finish();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CHANNEL_NUMBER = null;
                CHANNEL_NUMBER1 = null;
                openScheduledPinProtected = false;
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, Enter and D-pad centre return true, so the activity's default handling never sees
        // them; other keys fall through to the superclass.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;

        }
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            handled = true;

        }
        if (handled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

    }

}
