/*
 * Shows a modal prompt for the channel whose number is stored under PLAYING_CHANNEL_Icon_Number,
 * with its icon and title and with previous, next and enter controls. The host activity must
 * implement ViewClickedListener. onAttach stores it, and each click or handled D-pad key hands a
 * view to it and then dismisses the dialog. Back is handled separately: it either returns to the
 * channel that ExoPlayerActivity reports as previous, or it reports null to the listener.
 */
package com.mivivo.buddy.webtv.exoplayer_activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;

public class PasswordPromptDialog extends DialogFragment implements View.OnClickListener  {

    /**
     * The listener receives the chosen view, so the host can tell the actions apart by which view
     * arrives; null means back was pressed with no previous channel.
     */
    public interface ViewClickedListener {
        void onViewClickedPassword(View ObjectIn);
    }

    private ViewClickedListener mListener;

    protected ImageView prev_channel;
    protected ImageView nxt_channel;
    protected Button enter_button;
    private TextView adult_channel_name;
    private ImageView adult_channel_icon;


    public PasswordPromptDialog() {
        log.i("PasswordPromptDialog constructor 1");
     }


    /**
     * Passes the title as the "title" argument through setArguments, so it survives the fragment
     * being recreated.
     */
    public static PasswordPromptDialog newInstance(String title) {
        log.i("PasswordPromptDialog constructor 2");

        PasswordPromptDialog frag = new PasswordPromptDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);


        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.i("PasswordPromptDialog onCreateView ");

        View view = inflater.inflate(R.layout.password_prompt_dialog, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.i("PasswordPromptDialog onViewCreated");

        // Back and outside touches cannot dismiss the dialog; the key listener below decides what
        // back does.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        enter_button = (Button)view.findViewById(R.id.enter_btn);
        adult_channel_icon = (ImageView)view.findViewById(R.id.adult_channel_icon);
        adult_channel_name = (TextView) view.findViewById(R.id.adult_channel_name);

        nxt_channel = (ImageView)view.findViewById(R.id.next_channel);
        prev_channel = (ImageView)view.findViewById(R.id.prev_channel);
        // All three controls share onClick, which forwards the tapped view and closes the dialog.
        prev_channel.setOnClickListener(this);
        nxt_channel.setOnClickListener(this);
        enter_button.setOnClickListener(this);

        // Falls back to channel 0 when no number is stored.
        int iconNr = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL_Icon_Number, 0);
        final TVChannelObject channel = DatabaseQueries.getChannelByNumber(iconNr);
        try {
            // The icon is read from a file in the app's private storage, named by
            // TVChannelObject.getFilename from the icon URL; the finally block closes the stream
            // even when decoding throws.
            InputStream iconStream = getActivity().openFileInput(TVChannelObject.getFilename(channel.icon_url));
            Drawable adult_channel_image;
            try {
                adult_channel_image = Drawable.createFromStream(iconStream, "Image");
            } finally {
                iconStream.close();
            }

            // createFromStream returns null for data it cannot decode, and that case gets the
            // placeholder; any thrown exception, such as a missing file, also ends on the
            // placeholder.
            if (adult_channel_image == null) {

                adult_channel_icon.setBackgroundResource(R.drawable.placeholder);

            } else {
                adult_channel_icon.setBackground(adult_channel_image);
            }
        }catch (Exception e) {
            e.printStackTrace();
            adult_channel_icon.setBackgroundResource(R.drawable.placeholder);
        }

        adult_channel_name.setText(channel.title);

        Thread.currentThread().setName("PinDialog");

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                log.i("PasswordPromptDialog onViewCreated setOnKeyListener keyEvent: " + event);

                boolean key = false;

                // Only ACTION_DOWN is handled, so one press acts once; up maps to the next-channel
                // view and down to the previous-channel view, as if that view were tapped.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_UP & event.getAction() == KeyEvent.ACTION_DOWN)) {
                    mListener.onViewClickedPassword(nxt_channel);
                    dismiss();
                    key = true;
                }else
                if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN & event.getAction() == KeyEvent.ACTION_DOWN)) {
                    mListener.onViewClickedPassword(prev_channel);
                    dismiss();
                    key = true;
                }
                else if ((keyCode == KeyEvent.KEYCODE_BACK & event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // When a previous channel exists it becomes current again and the listener is
                    // not called; the dialog just closes.
                    if(ExoPlayerActivity.getPreviousPlayingChannel() == null){
                        //No channel was played before, so the listener gets a null view
                        dismiss();
                        mListener.onViewClickedPassword(null);
                        key = true;
                    }else{
                        //Change only channel in ongoing playback session...
                        ExoPlayerActivity.setCurrentPlayingChannel(ExoPlayerActivity.getPreviousPlayingChannel());

                        dismiss();
                        key = true;
                    }
                }
                // Returning true consumes the key, and other keys stay unhandled.
                return key;
            }
        });

        // Focus goes to enter, so a remote's select press hits it without navigating first.
        enter_button.requestFocus();
        enter_button.requestFocusFromTouch();

    }

    @Override
    public void onResume() {
        super.onResume();
        log.i("PasswordPromptDialog onResume");
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // The window is sized here, after the dialog is shown, to wrap its content.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onClick(View v) {
        log.i("PasswordPromptDialog onClick view: " + v);
        mListener.onViewClickedPassword(v);
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ViewClickedListener fails here with a
            // ClassCastException naming the activity.
            mListener = (ViewClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }
}
