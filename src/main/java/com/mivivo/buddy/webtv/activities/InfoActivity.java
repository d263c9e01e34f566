/*
 * Overlay that lists the programme guide for the channel stored as playing in shared preferences
 * and lets the user browse it with the D-pad. onCreate picks a layout and window size by app id,
 * then starts GetChannelInfo, which shows a progress dialog and queues a network request. The
 * request's listener parses the JSON into channel_epg, builds one button per entry through
 * infoScrollButton, and loads the channel icon from a local file. Focusing or tapping a row shows
 * its title and description. Long-press, Back, Menu and onStop all finish the activity, and
 * request errors show either an info dialog or a retry prompt.
 */
package com.mivivo.buddy.webtv.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.EpgButton;
import com.mivivo.buddy.webtv.R;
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
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class InfoActivity extends CustomActivity {
    /**
     * Filled only in the mobile branch (app id "2"); it stays null for other ids.
     */
    private Point ScreenSize;
    /**
     * Parsed response of the last request; reset to null before each request, and onError chooses
     * its dialog by whether it is null.
     */
    private ServerResponseObject<EpgObject> channel_epg;

    private ProgressDialog progress_dialog;
    private LinearLayout info_layout;
    private LinearLayout info_scroll;
    private TextView channel_title;
    /**
     * Channel number read from shared preferences in onCreate, default 1; sent as channelNumber
     * and used to look up the icon file.
     */
    private int playing_channel;
    private Dialog dialog;

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing so no dialog window outlives the activity.
        super.onDestroy();
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        // App ids 1 and 4 get the full-screen layout and 2 the mobile layout; any other id sets no
        // content view at all.
        if (Util.AppID.equals("1") || Util.AppID.equals("4")) {

            setContentView(R.layout.info_activity);

            getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        } else if (Util.AppID.equals("2")) {
            setContentView(R.layout.info_activity_mobile);
            ScreenSize = new Point();
            Display display = getWindowManager().getDefaultDisplay();
            display.getSize(ScreenSize);

            // Integer division runs first: on 1920x1080, 1920/5*4 = 1536 and 1080/5*4 = 864; a
            // width of 1366 gives 273*4 = 1092, rounding down.
            getWindow().setLayout(ScreenSize.x / 5 * 4, ScreenSize.y / 5 * 4);

        }

        // A transparent background with no dimming keeps the screen underneath visible around the
        // overlay.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        info_layout = (LinearLayout) findViewById(R.id.info_layout);
        info_scroll = (LinearLayout) findViewById(R.id.info_scroll);

        progress_dialog = null;

        playing_channel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);

        (new GetChannelInfo()).execute("");

    }

    @Override
    protected void onStop() {
        // Finishing on stop means moving to the background ends this screen for good instead of
        // leaving it paused.
        finish();
        super.onStop();
    }

    /**
     * doInBackground only queues the request and returns null at once; rows, icon and error
     * dialogs are all handled in the request listener, so the task itself completes before the
     * response arrives.
     */
    public class GetChannelInfo extends AsyncTask<String, String, String> {
        private ImageView channel_icon;
        private Calendar servertime_utc;
        /**
         * Reused for every row: each loop pass overwrites it before passing it to
         * infoScrollButton, which reads it straight away and keeps no reference.
         */
        private Calendar program_start;

        @Override
        protected void onPreExecute() {
            progress_dialog = new ProgressDialog(InfoActivity.this);
            progress_dialog.setMessage(getString(R.string.downloading));
            progress_dialog.setIndeterminate(true);
            // Cancelable, so Back can dismiss the spinner; that does not stop the queued request.
            progress_dialog.setCancelable(true);
            if (!progress_dialog.isShowing())
                progress_dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setName("Info");

            servertime_utc = Calendar.getInstance();
            program_start = Calendar.getInstance();
            try {
                // Turns the server timestamp into a Date string and parses it back through
                // Util.standart_format; if parsing fails, the device's current time is used
                // instead.
                servertime_utc.setTime(Util.standart_format.parse(new Date(Long.parseLong("" + Global.server_timestamp)).toString()));

            } catch (ParseException e) {

                e.printStackTrace();
                servertime_utc.setTime(Calendar.getInstance().getTime());
            }

            // Cleared so that, when the request then fails, onError takes its retry branch.
            channel_epg = null;
            try {
                // Base parameters from MakeWebRequests plus the channel number as a string, all
                // sent as form body fields.
                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
                parameters.put("channelNumber", "" + playing_channel);

                // Responses may be served from cache for up to 12 hours (12*60*60 = 43200
                // seconds).
                AndroidNetworking.post(Server.AppHost + "/apiv2/channels/event")
                        .setUserAgent(System.getProperty("http.agent")).addBodyParameter(parameters)
                        .setTag("OneChannelsEPG").setPriority(Priority.HIGH)
                        .setMaxAgeCacheControl(12 * 60 * 60, TimeUnit.SECONDS).build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived,
                                                   boolean isFromCache) {
                                // Logs timing and whether the answer came from cache; it has no
                                // effect on the result.
                                log.i("OneChannelsEPG timeTakenInMillis : " + timeTakenInMillis);
                                log.i("OneChannelsEPG bytesSent : " + bytesSent);
                                log.i("OneChannelsEPG bytesReceived : " + bytesReceived);
                                log.i("OneChannelsEPG isFromCache : " + isFromCache);
                            }
                        }).getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject apiResponse) {
                        JSONObject response = apiResponse;

                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<EpgObject>>() {
                        }.getType();
                        // Gson maps the JSON text into a ServerResponseObject holding EpgObject
                        // entries; the TypeToken keeps the generic element type that a plain class
                        // literal would lose.
                        channel_epg = gson.create().fromJson(String.valueOf(response), collectionType);

                        log.i("EPG per 1 kanal:" + response);

                        // Rows are built only for a status below 300 with at least one entry;
                        // otherwise only the spinner is dismissed below.
                        if (channel_epg.status_code < 300 && channel_epg.response_object.size() > 0) {
                            channel_title = (TextView) findViewById(R.id.channel_title);
                            channel_icon = (ImageView) findViewById(R.id.channel_icon_);

                            info_layout.setVisibility(View.VISIBLE);
                            info_layout.requestFocus();
                            // Clears rows left from an earlier run so the ids set below stay
                            // unique within the list.
                            info_scroll.removeAllViews();

                            // Index of the last row: with 4 entries it is 3.
                            final int max_button_id = channel_epg.response_object.size() - 1;
                            for (int i = 0; i < channel_epg.response_object.size(); i++) {
                                // programstart is taken as epoch milliseconds; the Calendar then
                                // yields the local hour and minute for the row text.
                                Date programstart_date = new Date(channel_epg.response_object.get(i).programstart);
                                program_start.setTime(programstart_date);
                                Button scroll_button = infoScrollButton(channel_epg.response_object.get(i), i, program_start);
                                // The id equals the row index, which the next-focus ids rely on:
                                // row i points down to i+1 and up to i-1.
                                scroll_button.setId(i);

                                // Focus wraps around between the first and last button
                                if (i == max_button_id) {
                                    log.i("@@ info 1");
                                    // With 4 rows, row 3 points down to id 0.
                                    scroll_button.setNextFocusDownId(0);

                                } else {
                                    log.i("@@ info 2");
                                    scroll_button.setNextFocusDownId(i + 1);
                                }

                                if (i == 0) {
                                    log.i("@@ info 3");
                                    // With 4 rows, row 0 points up to id 3; with a single row,
                                    // both up and down point back to id 0.
                                    scroll_button.setNextFocusUpId(max_button_id);
                                    scroll_button.requestFocus();
                                } else {
                                    log.i("@@ info 4");
                                    scroll_button.setNextFocusUpId(i - 1);
                                }
                                info_scroll.addView(scroll_button);

                                if (i == 0) {
                                    log.i("@@ info 5");
                                    scroll_button.requestFocus();
                                }
                            }
                            // Focuses the first row once every row is attached; the list is
                            // non-empty here because the branch requires at least one entry.
                            info_scroll.getChildAt(0).requestFocus();

                            // The icon comes from a local file named after the channel's icon URL;
                            // any failure, such as a missing file or a failed channel lookup, is
                            // printed and the icon view is left as it was. The stream is closed
                            // either way.
                            try (java.io.InputStream in = openFileInput(TVChannelObject.getFilename(
                                                DatabaseQueries.getChannelByNumber(playing_channel).icon_url))) {
                                Drawable image = Drawable.createFromStream(in, "Image");
                                channel_icon.setImageDrawable(image);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Title of the first entry; the focus handlers later replace it with
                            // the focused row's title.
                            channel_title.setText(channel_epg.response_object.get(0).title);

                        }

                        // The spinner is hidden whether or not rows were built.
                        if (progress_dialog != null && progress_dialog.isShowing())
                            progress_dialog.dismiss();
                    }

                    @Override
                    public void onError(ANError error) {
                        log.i("Error : " + error.toString());
                        // A code of 0 comes with no server body, so only the detail is logged.
                        if (error.getErrorCode() != 0) {
                            log.i("onError errorCode : " + error.getErrorCode());
                            log.i("onError errorBody : " + error.getErrorBody());
                            log.i("onError errorDetail : " + error.getErrorDetail());
                        } else {
                            log.i("onError errorDetail : " + error.getErrorDetail());
                        }

                        // A screen that onStop has already finished shows no dialog: its window
                        // may be gone. Else this branch shows an info dialog whose OK button also
                        // closes the activity.
                        if (isFinishing()) {
                            log.i("InfoActivity is closing, no error dialog");
                        } else if (channel_epg != null) {
                            dialog = new Dialog(InfoActivity.this, R.style.PasswordDialog);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Cancelable, so Back dismisses just this dialog and leaves the
                            // activity open.
                            dialog.setCancelable(true);
                            dialog.setContentView(R.layout.info_dialog);
                            if (!dialog.isShowing())
                                dialog.show();

                            Button button_ok = (Button) dialog.findViewById(R.id.button_ok);
                            button_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                        } else {
                            channel_epg = null;
                            // Non-cancelable prompt: Retry starts a fresh GetChannelInfo, with a
                            // new spinner and request; Exit finishes the activity.
                            new AlertDialog.Builder(InfoActivity.this).setMessage(getString(R.string.cantgetchannelinfo)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    (new GetChannelInfo()).execute("");
                                }
                            }).setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setCancelable(false).show();
                        }
                        if (progress_dialog != null && progress_dialog.isShowing())
                            progress_dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                // Exceptions while building or queuing the request only hide the spinner; no
                // dialog is shown, so the overlay stays empty.
                e.printStackTrace();
                if (progress_dialog != null && progress_dialog.isShowing())
                    progress_dialog.dismiss();
            }

            return null;
        }
    }

    /**
     * Builds one row whose text is the zero-padded start time followed by the title, styled by app
     * id, with focus, tap and long-press listeners attached. channel_title must already be looked
     * up, because both the listeners and the first-row branch write to it.
     */
    private Button infoScrollButton(final EpgObject object, int button_index, final Calendar pstart) {
        final EpgButton epg_scroll_button = new EpgButton(this);

        epg_scroll_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                log.i("@@ info onfocuschange");
                // Focus highlights the row, copies its description and title into the shared
                // detail views and recolours the text; losing focus restores the plain background
                // and colour. App ids other than 1, 2 and 4 get only the text and colour changes.
                if (hasFocus) {
                    log.i("@@ info hasFocus");
                    if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
                        epg_scroll_button.setBackgroundResource(R.drawable.selectstandartbar);
                    } else if (Util.AppID.equals("2")) {
                        epg_scroll_button.setBackgroundResource(R.drawable.selectstandartbar1);
                    }

                    TextView channel_description = (TextView) findViewById(R.id.channel_description);
                    channel_description.setText(object.description);
                    channel_title.setText(object.title);
                    epg_scroll_button.setTextColor(getResources().getColor(R.color.first_blue));
                } else {
                    if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
                        epg_scroll_button.setBackgroundResource(R.drawable.noselectstandartbar);
                    } else if (Util.AppID.equals("2")) {
                        epg_scroll_button.setBackgroundResource(R.drawable.noselectstandartbar1);
                    }
                    epg_scroll_button.setTextColor(getResources().getColor(R.color.blue_purple));
                }
            }
        });

        String program_start_minutes, program_start_hours;
        // Pads both parts to two digits: 9:05 gives "09" and "05", while 14:30 stays "14" and
        // "30".
        if (pstart.get(Calendar.MINUTE) < 10) program_start_minutes = "0" + pstart.get(Calendar.MINUTE);
        else program_start_minutes = "" + pstart.get(Calendar.MINUTE);

        if (pstart.get(Calendar.HOUR_OF_DAY) < 10) program_start_hours = "0" + pstart.get(Calendar.HOUR_OF_DAY);
        else program_start_hours = "" + pstart.get(Calendar.HOUR_OF_DAY);

        // Mobile rows are single-line with a shorter gap, and double quotes are stripped from the
        // title; for app ids other than 1, 2 and 4 the button gets no text.
        if (Util.AppID.equals("2")) {
            epg_scroll_button.setSingleLine(true);
            epg_scroll_button.setText("   " + program_start_hours + ":" + program_start_minutes + "          " + object.title.replace("\"", ""));
        } else if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
            epg_scroll_button.setText("   " + program_start_hours + ":" + program_start_minutes + "              " + object.title.replace("\"", ""));
        }

        epg_scroll_button.setGravity(Gravity.LEFT);

        if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
            epg_scroll_button.setBackgroundResource(R.drawable.noselectstandartbar);
        } else if (Util.AppID.equals("2")) {
            epg_scroll_button.setBackgroundResource(R.drawable.noselectstandartbar1);
        }

        // Text size is 15 for ids 1 and 4 and 13 for the mobile id; other ids keep the default
        // size.
        if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
            epg_scroll_button.setTextSize(15);
        } else if (Util.AppID.equals("2")) {
            epg_scroll_button.setTextSize(13);
        }

        // Full width and wrapped height, with a 1-pixel margin on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(1, 1, 1, 1);
        epg_scroll_button.setLayoutParams(params);

        // The first row starts highlighted and fills the detail views before it actually gains
        // focus, so its description shows at once.
        if (button_index == 0) {
            epg_scroll_button.requestFocus();
            epg_scroll_button.setFocusableInTouchMode(true);
            if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
                epg_scroll_button.setBackgroundResource(R.drawable.selectstandartbar);
            } else if (Util.AppID.equals("2")) {
                epg_scroll_button.setBackgroundResource(R.drawable.selectstandartbar1);
            }
            TextView channel_description = (TextView) findViewById(R.id.channel_description);
            channel_description.setText(object.description);
            channel_title.setText(object.title);
        } else {
            if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
                epg_scroll_button.setBackgroundResource(R.drawable.noselectstandartbar);
            } else if (Util.AppID.equals("2")) {
                epg_scroll_button.setBackgroundResource(R.drawable.noselectstandartbar1);
            }
        }

        // Tapping a row focuses it and copies its description and title into the detail views, as
        // focus does.
        epg_scroll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View event_clicked) {
                log.i("@@ info onClick");
                epg_scroll_button.requestFocus();
                epg_scroll_button.requestFocusFromTouch();
                epg_scroll_button.setFocusableInTouchMode(true);
                epg_scroll_button.setFocusable(true);
                TextView channel_description = (TextView) findViewById(R.id.channel_description);
                channel_description.setText(object.description);
                channel_title.setText(object.title);
            }
        });
        // Long-press hides the overlay, closes the activity and consumes the event.
        epg_scroll_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                info_layout.setVisibility(View.GONE);
                finish();
                return true;
            }
        });

        return epg_scroll_button;
    }

    /**
     * D-pad presses at the ends of the list are consumed: RIGHT and UP on the first row, LEFT and
     * DOWN on the last; while the list is empty none is. BACK and MENU close the overlay but still return false. Other keys return
     * false without reaching the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && info_scroll.getChildCount() > 0 && info_scroll.getChildAt(0).hasFocus())) {
            handled = true;
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && info_scroll.getChildCount() > 0 && info_scroll.getChildAt(info_scroll.getChildCount() - 1).hasFocus())) {
            handled = true;
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP && info_scroll.getChildCount() > 0 && info_scroll.getChildAt(0).hasFocus())) {
            handled = true;
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN && info_scroll.getChildCount() > 0 && info_scroll.getChildAt(info_scroll.getChildCount() - 1).hasFocus())) {
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            info_layout.setVisibility(View.GONE);
            finish();
            handled = false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            info_layout.setVisibility(View.GONE);
            finish();
            handled = false;
        }
        return handled;
    }
}
