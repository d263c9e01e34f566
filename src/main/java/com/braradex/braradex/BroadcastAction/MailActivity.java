/*
 * Shows a modal-style message whose title and body arrive as HTML in the launching intent, closed
 * by an OK button or the back key. The static is_visible flag is true from onCreate until the
 * activity quits or is destroyed, so code without an instance can tell whether a message is on
 * screen.
 */
package com.braradex.braradex.BroadcastAction;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.util.Util;

public class MailActivity extends Activity {

    private TextView title;
    private TextView message;
    public static boolean is_visible = false;

    @Override
    public void onDestroy() {
        // Also clears the flag when the system destroys the activity without going through quit().
        is_visible = false;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mail_activity);
        is_visible = true;

        title = findViewById(R.id.title_);
        message = findViewById(R.id.message_);
        // Both extras are rendered as HTML, so tags in the title or description become formatting.
        title.setText(Html.fromHtml(this.getIntent().getStringExtra(Util.MAIL_TITLE)));
        message.setText(Html.fromHtml(this.getIntent().getStringExtra(Util.MAIL_DESCRIPTION)));
        Button btn_ok = findViewById(R.id.btn_ok);
        // Gives the button initial focus, so key navigation can confirm it at once.
        btn_ok.requestFocus();
        //set listener to button
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                quit();
            }
        });
    }

    /**
     * Shared by the OK button and the back key, so both clear the texts, reset the flag and finish
     * the same way.
     */
    private void quit() {
        title.setText("");
        message.setText("");
        is_visible = false;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it goes through quit(); all other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
