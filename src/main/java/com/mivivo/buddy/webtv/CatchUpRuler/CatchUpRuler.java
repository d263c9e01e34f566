/*
 * Shows a 24-hour catch-up timeline for today or one of the seven previous days, drawing each
 * programme as a button on a layer above a scrolling ruler. A day button stores the chosen day and
 * the playing channel from shared preferences, then asks the server for that day's programme list;
 * onResponse turns each programme's start and end times into a pixel offset and width through
 * setpositionOfButton. Sliding the ruler, or holding one of four arrow buttons that repeat every
 * 100 ms, updates an HH:mm label and posts HelloWorldEvent1 with that time as epoch seconds for
 * the chosen day, built by getSeconds. An EventCatchUp event relabels the day buttons and reloads
 * today. init runs from the constructor and finds the child views before onFinishInflate wires the
 * scroll view and ruler listener and takes the host Activity from the context. Loads end by
 * dismissing one of two static progress dialogs, picked by ChannelActivity.bool.
 */
package com.mivivo.buddy.webtv.CatchUpRuler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.ChannelActivity;
import com.mivivo.buddy.webtv.activities.PlayerActivity;
import com.mivivo.buddy.webtv.database.objects.CatchUpObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.exoplayer_activities.ExoPlayerActivity;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.EventCatchUp;
import com.mivivo.buddy.webtv.web.HelloWorldEvent1;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The listeners share the fields declared at the bottom of the class; they run on the main thread,
 * except the Timer task in onSlide and the background part of the AsyncTask runnables.
 */
public class CatchUpRuler extends RelativeLayout {
    /**
     * Counts onSlide calls since the Timer task last posted HelloWorldEvent1; it is read and
     * written only inside synchronized (CatchUpRuler.this) because the Timer thread resets it.
     */
    int firsTimeRunning = 0;
    LayoutInflater mInflater;
    /**
     * Root returned by inflate in init; with attachToRoot true that is this view itself, so
     * v.findViewById and findViewById search the same children.
     */
    View v;
    private View completeCatchUpRuler;

    private TextView tv;

    private MyHorizontalScrollView horizontalScrollView;

    // Constructor used when inflating from XML
    public CatchUpRuler(Context context, AttributeSet attrs) {
        // Inflation and all child lookups happen in init here, before onFinishInflate runs, which
        // relies on tv and ruleView already being set.
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setpositionOfButton(String name, float position1, float position2, int id) {
        // rl and linearLayout both refer to the R.id.linearLayout child: programme buttons are
        // added through rl, and getCathUpEpg and onEvent clear them through linearLayout.
        rl = (RelativeLayout) findViewById(R.id.linearLayout);
        Button btnTag;

        // Converts the "hours.minutes" float built in onResponse into a pixel offset. The fraction
        // holds minutes/100, and adding two thirds of it again scales it to minutes/60. For 13:45,
        // passed as 13.45, this gives 13.45 + 0.30 = 13.75 hour slots, so 00:00 sits at offset 0,
        // under the ruler's first label. The result is multiplied by RuleView.gap * RuleView.unit.
        int margin1 = (int) (((position1) + (((position1) - (int) (position1)) * 2 / 3)) * RuleView.gap * RuleView.unit);
        // Same conversion for the end time. For a programme from 23:30 to 00:00, passed as 23.30
        // and 24.00, the slots are 23.5 and 24, so the button is half a slot wide; both offsets
        // are truncated to whole pixels.
        int margin2 = (int) (((position2) + (((position2) - (int) (position2)) * 2 / 3)) * RuleView.gap * RuleView.unit);
        ViewGroup.MarginLayoutParams testparams = new ViewGroup.MarginLayoutParams(linearLayout.getLayoutParams());
        // The programme layer's left margin is reset from RuleView.marginToLeft plus 11 pixels on
        // every call; it does not depend on the programme, so repeated calls leave it unchanged as
        // long as marginToLeft does.
        testparams.setMargins(RuleView.marginToLeft + 11, 10, 10, 10);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(testparams);
        linearLayout.setLayoutParams(p);
        btnTag = new Button(getContext());
        // Width is the end offset minus the start offset; height is the catchup_button dimension,
        // converted to pixels by getDimension.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(margin2 - margin1, (int) getResources().getDimension(R.dimen.catchup_button));
        params.leftMargin = margin1;
        params.topMargin = 2;
        btnTag.setText(name);
        btnTag.setId(id);
        btnTag.destroyDrawingCache();

        rl.addView(btnTag, params);
        // v is set in init, so this check passes once init has run; the dialog is therefore
        // dismissed after each programme button and again when onResponse finishes.
        if (rl.getParent() != null || v != null) {
            // ChannelActivity.bool picks which static dialog to dismiss: false picks the
            // ExoPlayerActivity catch-up dialog, true the PlayerActivity one. Every exit of
            // getCathUpEpg repeats the same choice.
            if (!ChannelActivity.bool) {
                ExoPlayerActivity.progressDialogCatchup.dismiss();
            } else {
                PlayerActivity.progress_dialog_init.dismiss();
            }
        }
    }

    /**
     * Loads and draws the programmes of one channel for one day, where dayNumber 0 is today and 1
     * to 7 count days back. clicked is the day button to highlight, and the other eight arguments
     * are all the day buttons, clicked among them. Existing programme buttons are removed before
     * the request, so the layer stays empty while the load runs and after an error.
     */
    public void getCathUpEpg(final int dayNumber, int playingchannel, final Button clicked, final Button today, final Button day1, final Button day2,
                             final Button day3, final Button day4, final Button day5, final Button day6, final Button day7) {
        linearLayout.removeAllViews();
        // The catch covers failures while the request is built and submitted; the listener methods
        // run after this method has returned, outside it.
        try {

            String timezoneoffset;
            timezoneoffset = MakeWebRequests.getCurrentTimezoneOffset();
            // httpRequestParameters1 supplies the common request fields; the channel, the device
            // offset with all whitespace stripped, and the day are added on top.
            HashMap<String, String> ChannelPara = MakeWebRequests.httpRequestParameters1();
            ChannelPara.put("channelNumber", "" + playingchannel);
            ChannelPara.put("device_timezone", ("" + timezoneoffset).replaceAll("\\s+", ""));
            ChannelPara.put("day", "" + dayNumber);

            log.i("CatchUpEPG : channelNumber " + playingchannel + " day : " + dayNumber);

            // The request carries a Cache-Control max-age of 43200 seconds, that is 12 hours; the
            // analytics listener logs timing, sizes and whether the reply came from cache.
            AndroidNetworking.post(Server.AppHost + "/apiv2/channels/catchup_events")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(ChannelPara)
                    .setTag("CatchUpEPG")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(43200, TimeUnit.SECONDS)
                    .build().setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    log.i("CatchUpEPG timeTakenInMillis : " + timeTakenInMillis);
                    log.i("CatchUpEPG bytesSent : " + bytesSent);
                    log.i("CatchUpEPG bytesReceived : " + bytesReceived);
                    log.i("CatchUpEPG isFromCache : " + isFromCache);
                }
            }).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {

                    GsonBuilder gson = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject<CatchUpObject>>() {
                    }.getType();
                    // The JSON object is turned back into a string and parsed by Gson into a
                    // ServerResponseObject of CatchUpObject items; its response_object list is
                    // iterated below.
                    ServerResponseObject<CatchUpObject> catchupEpgJson = gson.create().fromJson(String.valueOf(response), collectionType);
                    log.i("getCatchUpEPG response:" + response);
                    if (catchupEpgJson != null) {
                        // The highlight is updated only when a response parsed; see
                        // setFocusClicked for why the chosen button stays selected even though it
                        // is also among the eight buttons passed.
                        setFocusClicked(clicked, day7);
                        setFocusClicked(clicked, day6);
                        setFocusClicked(clicked, day5);
                        setFocusClicked(clicked, day4);
                        setFocusClicked(clicked, day3);
                        setFocusClicked(clicked, day2);
                        setFocusClicked(clicked, day1);
                        setFocusClicked(clicked, today);
                        // Each programme becomes one button on the layer; an empty list leaves the
                        // layer empty.
                        for (CatchUpObject catchUpObject : catchupEpgJson.response_object) {


                            System.out.println("status code : " + catchUpObject.channelName);
                            // Only the first two colon-separated fields of the second token are
                            // read below, so a trailing seconds field such as 13:45:00 is ignored.
                            String[] programstart = catchUpObject.programstart.split("\\s+");
                            String[] programend = catchUpObject.programend.split("\\s+");

                            // midnight is placed at the end of the ruler
                            int hours;
                            // The time is the second whitespace-separated token of programstart
                            // and programend, read as "HH:mm". An end hour of 00 after a later start becomes 24,
                            // so a programme ending at midnight reaches the right end of the ruler.
                            String[] split = programstart[1].split(":");
                            hours = Integer.valueOf(split[0]);
                            int minutes = Integer.valueOf(split[1]);
                            int hours1;
                            String[] split1 = programend[1].split(":");
                            // The hours > 0 test keeps a programme that both starts and ends in
                            // the 00 hour at end hour 0.
                            if (Integer.valueOf(split1[0]) == 0 && hours > 0) {
                                hours1 = 24;
                            } else {
                                hours1 = Integer.valueOf(split1[0]);
                            }
                            int minutes1 = Integer.valueOf(split1[1]);

                            // Minutes are zero-padded so the float keeps the hours.minutes layout
                            // that setpositionOfButton expects: 9:05 becomes 9.05, while an
                            // unpadded 9.5 would be read there as 9:50.
                            setpositionOfButton(catchUpObject.title + "", Float.valueOf(hours + "." + String.format("%02d", minutes)), Float.valueOf(hours1 + "." + String.format("%02d", minutes1)), catchUpObject.id);
                            System.out.println("programstart : " + hours + "." + minutes + " programend : " + hours1 + "." + minutes1);
                        }
                    }
                    // Reached whether or not the response parsed to a non-null object, so a null
                    // result still closes the dialog and leaves an empty layer.
                    if (!ChannelActivity.bool) {
                        ExoPlayerActivity.progressDialogCatchup.dismiss();
                    } else {
                        PlayerActivity.progress_dialog_init.dismiss();
                    }
                }


                @Override
                public void onError(ANError error) {
                    log.i("Error : " + error.toString());
                    // An error code of 0 means the error carries no HTTP status, so only the
                    // detail text is logged.
                    if (error.getErrorCode() != 0) {
                        log.i("onError errorCode : " + error.getErrorCode());
                        log.i("onError errorBody : " + error.getErrorBody());
                        log.i("onError errorDetail : " + error.getErrorDetail());
                    } else {
                        log.i("onError errorDetail : " + error.getErrorDetail());
                    }
                    if (!ChannelActivity.bool) {
                        ExoPlayerActivity.progressDialogCatchup.dismiss();
                    } else {
                        PlayerActivity.progress_dialog_init.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (!ChannelActivity.bool) {
                ExoPlayerActivity.progressDialogCatchup.dismiss();
            } else {
                PlayerActivity.progress_dialog_init.dismiss();
            }
        }
    } // end getCathUpEpg

    /**
     * Called once from the constructor. It registers with EventBus, inflates the mobile layout
     * when Util.AppID is "2" and the other layout otherwise, finds the child views and installs
     * their listeners. The day and live listeners use thisActivity, which onFinishInflate sets, so
     * they work only after inflation has finished.
     */
    public void init() {
        // greenrobot EventBus rejects registering the same subscriber twice, so the call is
        // guarded; onAttachedToWindow repeats the guarded registration after a detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        handler = new Handler();

        mInflater = LayoutInflater.from(getContext());
        if (Util.AppID.equals("2")) {
            v = mInflater.inflate(R.layout.activity_catch_up_mob, this, true);
        } else {
            v = mInflater.inflate(R.layout.activity_catch_up, this, true);
        }
        // here we disable Hardware Acceleration of the view and his children
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        tv = (TextView) v.findViewById(R.id.tv);
        // onFinishInflate replaces this text with "0.0", and each onSlide replaces it with an
        // HH:mm time; day clicks pass tv's current text to getSeconds.
        tv.setText(" Custom RelativeLayout");
        ruleView = (RuleView) findViewById(R.id.rule_view);

        linearLayout = (RelativeLayout) findViewById(R.id.linearLayout);

        goToLive = (Button) v.findViewById(R.id.goToLive);

        day7 = (Button) v.findViewById(R.id.day7);
        day6 = (Button) v.findViewById(R.id.day6);
        day5 = (Button) v.findViewById(R.id.day5);
        day4 = (Button) v.findViewById(R.id.day4);
        day3 = (Button) v.findViewById(R.id.day3);
        day2 = (Button) v.findViewById(R.id.day2);
        day1 = (Button) v.findViewById(R.id.day1);
        today = (Button) v.findViewById(R.id.today);


        // The eight day buttons follow one pattern: store the day number and the channel from
        // shared preferences (default 1), load that day's programmes, and post the ruler time as
        // epoch seconds for that day. The AsyncTask only hops back through runOnUiThread, and the
        // runnable reads the dayNumber and playingChannel fields when it runs, not copies taken at
        // click time.
        today.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayNumber = 0;
                playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCathUpEpg(dayNumber, playingChannel, today, today, day1, day2, day3, day4, day5, day6, day7);
                            }
                        });
                    }
                });
                // Posted at once, before the queued load has run, using the newly chosen day and
                // whatever time tv shows.
                if (dayNumber != -1 && tv.getText().toString() != null)
                    EventBus.getDefault().post(new HelloWorldEvent1(getSeconds(dayNumber, tv.getText().toString())));
            }
        });
        // Same flow with dayNumber 1 and day1 as the highlighted button; the buttons below differ
        // only in these two values.
        day1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayNumber = 1;
                playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCathUpEpg(dayNumber, playingChannel, day1, today, day1, day2, day3, day4, day5, day6, day7);
                            }
                        });
                    }
                });
                if (dayNumber != -1 && tv.getText().toString() != null)
                    EventBus.getDefault().post(new HelloWorldEvent1(getSeconds(dayNumber, tv.getText().toString())));
            }
        });
        day2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayNumber = 2;
                playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCathUpEpg(dayNumber, playingChannel, day2, today, day1, day2, day3, day4, day5, day6, day7);
                            }
                        });
                    }
                });
                if (dayNumber != -1 && tv.getText().toString() != null)
                    EventBus.getDefault().post(new HelloWorldEvent1(getSeconds(dayNumber, tv.getText().toString())));
            }
        });
        day3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayNumber = 3;
                playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCathUpEpg(dayNumber, playingChannel, day3, today, day1, day2, day3, day4, day5, day6, day7);
                            }
                        });
                    }
                });
                if (dayNumber != -1 && tv.getText().toString() != null)
                    EventBus.getDefault().post(new HelloWorldEvent1(getSeconds(dayNumber, tv.getText().toString())));
            }
        });
        day4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayNumber = 4;
                playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCathUpEpg(dayNumber, playingChannel, day4, today, day1, day2, day3, day4, day5, day6, day7);
                            }
                        });
                    }
                });
                if (dayNumber != -1 && tv.getText().toString() != null)
                    EventBus.getDefault().post(new HelloWorldEvent1(getSeconds(dayNumber, tv.getText().toString())));
            }
        });
        day5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayNumber = 5;
                playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCathUpEpg(dayNumber, playingChannel, day5, today, day1, day2, day3, day4, day5, day6, day7);
                            }
                        });
                    }
                });
                if (dayNumber != -1 && tv.getText().toString() != null)
                    EventBus.getDefault().post(new HelloWorldEvent1(getSeconds(dayNumber, tv.getText().toString())));
            }
        });
        day6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayNumber = 6;
                playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCathUpEpg(dayNumber, playingChannel, day6, today, day1, day2, day3, day4, day5, day6, day7);
                            }
                        });
                    }
                });
                if (dayNumber != -1 && tv.getText().toString() != null)
                    EventBus.getDefault().post(new HelloWorldEvent1(getSeconds(dayNumber, tv.getText().toString())));
            }
        });
        day7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayNumber = 7;
                playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCathUpEpg(dayNumber, playingChannel, day7, today, day1, day2, day3, day4, day5, day6, day7);
                            }
                        });
                    }
                });
                if (dayNumber != -1 && tv.getText().toString() != null)
                    EventBus.getDefault().post(new HelloWorldEvent1(getSeconds(dayNumber, tv.getText().toString())));
            }
        });

        goToLive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts ChannelActivity with Util.LIVE_TV as its data URI and
                // FLAG_ACTIVITY_NEW_TASK; this view does not finish thisActivity.
                Intent newIntent = new Intent(thisActivity, ChannelActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setData(Uri.parse(Util.LIVE_TV));
                thisActivity.startActivity(newIntent);

            }
        });


        // Four hold-to-scroll buttons move the ruler through RuleView.setScaleScroll by +5, +30,
        // -5 and -30 per step. A press posts a runnable that repeats its step every 100 ms until
        // buttonPressed becomes false, and onClick adds one step of its own.
        right1 = (Button) v.findViewById(R.id.right1);
        right1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RuleView.setScaleScroll(5);
            }
        });
        right1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonPressed = true;
                        right1.post(buttonPressedRight1);
                        break;
                    case MotionEvent.ACTION_UP:
                        buttonPressed = false;
                        break;
                }

                // Returning false leaves the button's own touch handling active, so onClick still
                // fires on release; a short tap gives one step from the posted runnable, if it
                // runs while buttonPressed is still true, plus one from onClick.
                return false;
            }
        });
        right1.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only an ENTER key-down starts the repeat and is consumed; every other key event,
                // ENTER key-up included, clears buttonPressed and is passed on, which stops the
                // repeat.
                boolean returnVal = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    buttonPressed = true;
                    right1.post(buttonPressedRight1);
                } else {
                    buttonPressed = false;
                    returnVal = false;
                }
                return returnVal;
            }
        });

        right2 = (Button) v.findViewById(R.id.right2);
        right2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RuleView.setScaleScroll(30);
            }
        });
        right2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonPressed = true;
                        // All four repeating runnables are posted through right1's queue whichever
                        // button is held; the view only provides the main-thread queue, and the
                        // step comes from the runnable.
                        right1.post(buttonPressedRight2);
                        break;
                    case MotionEvent.ACTION_UP:
                        buttonPressed = false;
                        break;
                }

                return false;
            }
        });
        right2.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnVal = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    buttonPressed = true;
                    right1.post(buttonPressedRight2);
                } else {
                    buttonPressed = false;
                    returnVal = false;
                }
                return returnVal;
            }
        });

        left1 = (Button) v.findViewById(R.id.left1);
        left1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RuleView.setScaleScroll(-5);
            }
        });
        left1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonPressed = true;
                        right1.post(buttonPressedLeft1);
                        break;
                    case MotionEvent.ACTION_UP:
                        buttonPressed = false;
                        break;
                }

                return false;
            }
        });
        left1.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnVal = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    buttonPressed = true;
                    right1.post(buttonPressedLeft1);
                } else {
                    buttonPressed = false;
                    returnVal = false;
                }
                return returnVal;
            }
        });

        left2 = (Button) v.findViewById(R.id.left2);
        left2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RuleView.setScaleScroll(-30);
            }
        });
        left2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonPressed = true;
                        right1.post(buttonPressedLeft2);
                        break;
                    case MotionEvent.ACTION_UP:
                        buttonPressed = false;
                        break;
                }

                return false;
            }
        });
        left2.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnVal = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    buttonPressed = true;
                    right1.post(buttonPressedLeft2);
                } else {
                    buttonPressed = false;
                    returnVal = false;
                }
                return returnVal;
            }
        });
    }

    /**
     * EventBus calls this because of its onEvent name and EventCatchUp parameter, on the posting
     * thread, so the view changes here need the event posted on the main thread. It clears the
     * programmes, relabels day2 to day7 with weekday names, moves the ruler to ruleView's
     * current-time value and marks today selected, then reloads day 0 after 100 ms; day1 and today
     * keep their layout text.
     */
    public void onEvent(EventCatchUp event) {
        linearLayout.removeAllViews();
        day2.setText(getButtonName(2));
        day3.setText(getButtonName(3));
        day4.setText(getButtonName(4));
        day5.setText(getButtonName(5));
        day6.setText(getButtonName(6));
        day7.setText(getButtonName(7));
        ruleView.setScaleScrollByTime(ruleView.getCurrerntTimeInFloat());
        // today is passed as clicked against day1 to day7 only; every call paints it selected.
        setFocusClicked(today, day1);
        setFocusClicked(today, day2);
        setFocusClicked(today, day3);
        setFocusClicked(today, day4);
        setFocusClicked(today, day5);
        setFocusClicked(today, day6);
        setFocusClicked(today, day7);
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // These fields are written on the AsyncTask thread and then read on the
                        // main thread by the runnable posted next.
                        dayNumber = 0;
                        playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCathUpEpg(dayNumber, playingChannel, today, today, day1, day2, day3, day4, day5, day6, day7);
                            }
                        });
                    }
                });
            }
        };
        // The local Handler uses the calling thread's Looper, so the reload is queued there after
        // 100 ms.
        handler.postDelayed(run, 100 /*delay*/);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops EventCatchUp deliveries while the view is off screen;
        // onAttachedToWindow registers it again if it returns.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        completeCatchUpRuler = this;
        // The context must be an Activity itself, or this cast fails; the day buttons use
        // thisActivity for runOnUiThread, and the live button uses it for startActivity.
        thisActivity = (Activity) getContext();

        horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.hor_scrollview);
        // Over-scroll effects are turned off; ruleView gets the scroll view, and each
        // onScrollChanged offset pair is forwarded to it.
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tv.setText("0.0");
        ruleView.setHorizontalScrollView(horizontalScrollView);
        horizontalScrollView.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }


            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                ruleView.setScrollerChanaged(l, t, oldl, oldt);
                System.out.println("onscroll changed : " + l + " " + t + " " + oldl + " " + oldt);
            }
        });


        final DecimalFormat df = new DecimalFormat("0.00");


        ruleView.onChangedListener(new RuleView.onChangedListener() {

            @Override
            public void onSlide(float number) {
                System.out.println("vlera e mira1111 " + number + " " + dayNumber);

                synchronized (CatchUpRuler.this) {
                    firsTimeRunning++;
                }
                String currentTime;
                int minute, hour;

                // number is the ruler position in hours with a fractional part: minute is 60 times
                // that fraction, truncated, and hour is the whole part. For example, 13.75 gives
                // hour 13 and minute 45.
                minute = (int) (60 * ((1 + number) - (int) (1 + number)));
                hour = (int) (0 + number);
                // Both parts are zero-padded to two digits, so 9 and 5 give "09:05", because the
                // substring(0, 5) below and getSeconds need the exact HH:mm form.
                if (minute >= 10) {
                    if (hour >= 10)
                        currentTime = hour + ":" + minute;
                    else currentTime = "0" + hour + ":" + minute;
                } else {
                    if (hour >= 10)
                        currentTime = hour + ":0" + minute;
                    else currentTime = "0" + hour + ":0" + minute;
                }

                String date1 = ruleView.getCurrentTime();

                String s = date1;
                // Both times are reduced to minutes since midnight from their first five
                // characters, so ruleView.getCurrentTime must begin with HH:mm. For example,
                // "14:30" gives 870 and "15:00" gives 900; on day 0, 870 < 900 moves the ruler
                // back to getCurrerntTimeInFloat.
                String[] parts = s.substring(0, 5).split(":");
                int minutes1 = 60 * Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]);
                String s2 = currentTime;
                String[] parts2 = s2.substring(0, 5).split(":");
                int minutes2 = 60 * Integer.parseInt(parts2[0]) + Integer.parseInt(parts2[1]);
                System.out.println("ruleView  minutes  : " + minutes1 + " system  : " + minutes2);
                // today cannot be scrolled past the current time
                if (dayNumber == 0 && minutes1 < minutes2)
                    ruleView.setScaleScrollByTime(ruleView.getCurrerntTimeInFloat());
                final String s1 = currentTime;

                // Each slide starts a new Timer whose single task runs after 3 ms and then cancels
                // it, ending the thread. The task posts only when at least two slides have been
                // counted since the last post, then resets the count, so the first slide after a
                // reset posts nothing and a burst of slides gives fewer posts than slides.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (CatchUpRuler.this) {
                            if (firsTimeRunning > 1) {
                                // Runs on the Timer thread and reads dayNumber and tv's text as
                                // they are at that moment, normally the text set at the end of
                                // this callback.
                                EventBus.getDefault().post(new HelloWorldEvent1(getSeconds(dayNumber, tv.getText().toString())));
                                firsTimeRunning = 0;
                                System.out.println(" : " + s1);
                            }
                        }
                        t.cancel();

                    }
                }, 3);

                // The label now shows the slid-to time; the Timer task and the day buttons read it
                // back for getSeconds.
                tv.setText(s1);

            }
        });


    }


    // Converts a ruler time on the given number of days back into epoch seconds
    private static String getSeconds(int day, String timeFromRuler) {
        String myTime = null;

        // The date part is taken in the device's zone, as the day buttons and the ruler's
        // programmes are, counting day days back from now.
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.DATE, -day);

        // Example: day 1 with ruler text 13:45 builds yesterday's date followed by " 13:45:00.0",
        // and the result is that moment in whole epoch seconds as a decimal string.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String myDate = format1.format(cal.getTime());

        if (timeFromRuler != null && !(timeFromRuler.equalsIgnoreCase("")))

            myTime = timeFromRuler + "";
        String myDateTime = myDate + " " + myTime + ":00.0";
        // Timestamp.valueOf parses the string in the JVM default time zone, so its time is already
        // the epoch of that moment, whatever the zone's offset (minutes included). It throws
        // IllegalArgumentException unless myTime is "HH:mm", so the ruler text must already be in
        // that form.
        Timestamp timestamp = Timestamp.valueOf(myDateTime);
        // The fraction part of the string is .0, so the milliseconds are zero and the division
        // loses nothing.
        long s = timestamp.getTime() / 1000;

        myTime = s + "";

        return myTime;

    }

    public String getButtonName(int day) {

        // Returns the full weekday name, in the default locale, of the date day days before today;
        // for example, if today is a Monday, day 2 gives Saturday. onEvent uses it for day2 to
        // day7.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -day);
        SimpleDateFormat format1 = new SimpleDateFormat("EEEE");
        String formatted = format1.format(cal.getTime());

        return formatted;

    }

    /**
     * Paints clicked in the selected colour and, when others is a different button, paints others
     * in MidnightBlue. Callers pair the chosen button with every day button in turn, so the equal
     * case keeps the chosen button from being repainted blue when it comes up as others.
     */
    public void setFocusClicked(Button clicked, Button others) {
        if (clicked == others) {
            clicked.setTextColor(getResources().getColor(R.color.catch_up_button_selected));
        } else {
            clicked.setTextColor(getResources().getColor(R.color.catch_up_button_selected));
            others.setTextColor(getResources().getColor(R.color.MidnightBlue));
        }

    }

    /**
     * Ruler child found in init; onSlide and onEvent read its current time and move it with
     * setScaleScrollByTime.
     */
    public RuleView ruleView;

    RelativeLayout linearLayout;
    Button goToLive;
    Button day7;
    Button day6;
    Button day5;
    Button day4;
    Button day3;
    Button day2;
    Button day1;
    Button today;
    RelativeLayout rl;

    ServerResponseObject<CatchUpObject> response;
    CatchUpObject catchUpObject;
    Button right1;
    Button right2;
    Button left1;
    Button left2;
    int hours, minutes;
    int hours1, minutes1;
    public Handler handler;
    ArrayList<CatchUpObject> CatchUpObject;
    /**
     * Selected day: 0 is today and 1 to 7 count days back. The day buttons and onEvent set it;
     * onSlide, its Timer task and the load runnables read it, and the onSlide limit applies only
     * while it is 0.
     */
    private int dayNumber = 0;
    /**
     * Channel number read from shared preferences at each day click or reload, with 1 as the
     * default.
     */
    private int playingChannel;
    private EventBus bus = EventBus.getDefault();
    /**
     * Set in onFinishInflate from the view's context; used for runOnUiThread and to start
     * ChannelActivity.
     */
    private Activity thisActivity;

    /**
     * One flag shared by all four scroll buttons: true while one is held or has ENTER down, and
     * cleared on release or by any other key event on them. Each repeating runnable stops at its
     * next check once the flag is false.
     */
    private boolean buttonPressed = false;

    /**
     * Scrolls one step of +5 and reposts itself on right1 every 100 ms while buttonPressed is
     * true; once the flag is false, it returns without reposting.
     */
    private final Runnable buttonPressedRight1 = new Runnable() {
        @Override
        public void run() {
            if (buttonPressed) {
                Log.d("debug mira", "mira");
                RuleView.setScaleScroll(5);
                right1.postDelayed(this, 100);
            }
        }
    };
    /**
     * Same repeat with a step of +30, posted on press of right2.
     */
    private final Runnable buttonPressedRight2 = new Runnable() {
        @Override
        public void run() {
            if (buttonPressed) {
                Log.d("debug mira", "mira");
                RuleView.setScaleScroll(30);
                right1.postDelayed(this, 100);
            }
        }
    };
    /**
     * Same repeat with a step of -5, posted on press of left1.
     */
    private final Runnable buttonPressedLeft1 = new Runnable() {
        @Override
        public void run() {
            if (buttonPressed) {
                Log.d("debug mira", "mira");
                RuleView.setScaleScroll(-5);
                right1.postDelayed(this, 100);
            }
        }
    };
    /**
     * Same repeat with a step of -30, posted on press of left2.
     */
    private final Runnable buttonPressedLeft2 = new Runnable() {
        @Override
        public void run() {
            if (buttonPressed) {
                RuleView.setScaleScroll(-30);
                right1.postDelayed(this, 100);
            }
        }
    };

}
