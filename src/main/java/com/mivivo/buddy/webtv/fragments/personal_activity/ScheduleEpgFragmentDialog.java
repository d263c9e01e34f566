/*
 * Shows a programme's title, genre and description in a dialog with an action button and a cancel
 * button. newInstance stores the display strings in static fields, onSaveInstanceState writes them
 * to the bundle and onCreate restores them, falling back to the current static values. Because the
 * fields are static, every instance shares them and the latest newInstance call decides what any
 * open dialog shows. The action button posts a HelloWorldEvent carrying the mode string on the
 * default EventBus, and cancel clears EpgActivity.clicked_channel.
 */
package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.EpgActivity;
import com.mivivo.buddy.webtv.web.HelloWorldEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ScheduleEpgFragmentDialog extends DialogFragment {

    private EventBus bus = EventBus.getDefault();
    /**
     * Static, so these values are shared by all instances of the dialog.
     */
    private static String mMessageToDisplay;
    private static String titleToDisplay;
    private static String generToDisplay;
    private static String descToDisplay;
    private static String buttonToDisplay;
    TextView title;
    TextView desc;
    TextView gener;
    Button ok_btn;
    Button cancel_btn;

    /**
     * Callback contract with one method that receives a map of string keys to string values.
     */
    public interface ScheduleEpgListenerDialog {
        void onFinishEditChannel( HashMap<String , String> map);
    }

    public static ScheduleEpgFragmentDialog newInstance(Bundle savedInstanceState, String message, String title, String gener, String desc, String button) {
        ScheduleEpgFragmentDialog scheduleEpgFragmentDialog =
                new ScheduleEpgFragmentDialog();

        // The given bundle becomes the fragment arguments; the display strings travel only through
        // the static fields.
        scheduleEpgFragmentDialog.setArguments(savedInstanceState);
        mMessageToDisplay = message;
        titleToDisplay = title;
        generToDisplay = gener;
        descToDisplay = desc;
        buttonToDisplay = button;

        return scheduleEpgFragmentDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Each key falls back to the current static value, so a missing key keeps the last
            // value set by newInstance.
            mMessageToDisplay = savedInstanceState.getString("mMessageToDisplay", mMessageToDisplay);
            titleToDisplay = savedInstanceState.getString("titleToDisplay", titleToDisplay);
            generToDisplay = savedInstanceState.getString("generToDisplay", generToDisplay);
            descToDisplay = savedInstanceState.getString("descToDisplay", descToDisplay);
            buttonToDisplay = savedInstanceState.getString("buttonToDisplay", buttonToDisplay);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mMessageToDisplay", mMessageToDisplay);
        outState.putString("titleToDisplay", titleToDisplay);
        outState.putString("generToDisplay", generToDisplay);
        outState.putString("descToDisplay", descToDisplay);
        outState.putString("buttonToDisplay", buttonToDisplay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =
                inflater.inflate(R.layout.activity_schedule_program,
                        container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = (TextView) view.findViewById(R.id.title);
        gener = (TextView) view.findViewById(R.id.gener);
        desc = (TextView) view.findViewById(R.id.desc);

        title.setText(getString(R.string.tittle) + titleToDisplay);
        gener.setText(getString(R.string.gener)+generToDisplay);
        desc.setText(getString(R.string.description)+ descToDisplay);

        ok_btn = (Button) view.findViewById(R.id.ok_btn);

        // The action button is made visible only for the modes "future" and "live", ignoring case;
        // otherwise it keeps the visibility set in the layout.
        if(buttonToDisplay.equalsIgnoreCase("future") || buttonToDisplay.equalsIgnoreCase("live")){
            ok_btn.setVisibility(Button.VISIBLE);
        }

        ok_btn.setText(mMessageToDisplay);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers on the default bus receive the mode string, such as "future" or
                // "live", before the dialog closes.
                bus.post(new HelloWorldEvent(buttonToDisplay));
                getDialog().dismiss();
            }
        });

        cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the channel selection stored statically in EpgActivity.
                EpgActivity.clicked_channel = null;
                getDialog().dismiss();
            }
        });
    }
}
