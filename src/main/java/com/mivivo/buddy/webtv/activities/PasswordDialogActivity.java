/*
 * Shows a title-less screen for one channel, with its icon, its title and an Enter button, and
 * routes remote keys: back opens PlayerActivity and several navigation keys are consumed. The
 * views are bound in onCreate, so showPasswordPromptDialog can only be used after that has run.
 */
package com.mivivo.buddy.webtv.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;

import java.io.FileInputStream;
import java.io.IOException;

public class PasswordDialogActivity extends CustomActivity {

    Button enter_btn;
    ImageView adult_channel_icon;
    TextView adult_channel_name;

    public PasswordDialogActivity(){
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @SuppressLint("WorldReadableFiles")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.password_prompt_dialog);

        enter_btn = (Button) findViewById(R.id.enter_btn);
        adult_channel_icon=(ImageView) findViewById(R.id.adult_channel_icon);
        adult_channel_name=(TextView) findViewById(R.id.adult_channel_name);

        setupListeners();
    }

    public void setupListeners(){
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }

    /**
     * Fills the screen for the given channel. The icon is read from the app's private files under
     * the name that TVChannelObject.getFilename derives from icon_url, and the title goes into the
     * name view.
     */
    public void showPasswordPromptDialog(TVChannelObject adult_channel) {
        Drawable adult_channel_image;
        FileInputStream icon_stream = null;

        try {
            log.i("&&monday");

            icon_stream = this.openFileInput(TVChannelObject.getFilename(adult_channel.icon_url));
            adult_channel_image=Drawable.createFromStream(icon_stream, "Image");
            log.i("&&monday adult_channel_image"+adult_channel_image);

            // Drawable.createFromStream returns null when the bytes cannot be decoded, so the
            // placeholder is used then. It is also used when opening the file throws, for example
            // when no icon file exists.
            if(adult_channel_image==null){
                log.i("&&monday1");
                adult_channel_icon.setBackgroundResource(R.drawable.placeholder);

            }else{
                log.i("&&monday adult_channel_image"+adult_channel_image);
                adult_channel_icon.setBackground(adult_channel_image);
            }
        } catch (Exception e) {
            adult_channel_icon.setBackgroundResource(R.drawable.placeholder);
        } finally {
            // The stream is closed on every path; a failure while closing is ignored because the
            // icon has already been set by then.
            if (icon_stream != null) {
                try {
                    icon_stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        adult_channel_name.setText(adult_channel.title);

        // Both calls are made so that Enter gets focus in touch mode as well as with a D-pad.
        enter_btn.requestFocus();
        enter_btn.requestFocusFromTouch();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent main_intent = new Intent();
                main_intent.setClass(this, PlayerActivity.class);
                startActivity(main_intent);
                handled = true;
                break;
            case KeyEvent.KEYCODE_MENU:
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                handled = true;
                break;
            case KeyEvent.KEYCODE_ENTER:
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handled = true;
                break;
        }
          return handled;

    }


}
