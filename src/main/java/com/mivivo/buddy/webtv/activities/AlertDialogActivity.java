/*
 * Shows a title and message from the launching intent in a screen without a title bar, with one
 * button that closes it; missing extras show as empty text.
 */
package com.mivivo.buddy.webtv.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;

/**
 * Shows a pushed message: the TITLE and MESSAGE extras and an OK button that closes it.
 */
public class AlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog_activity);

        String title = getIntent().getStringExtra("TITLE");
        String message = getIntent().getStringExtra("MESSAGE");
        ((TextView) findViewById(R.id.alert_title)).setText(title == null ? "" : title);
        ((TextView) findViewById(R.id.alert_message)).setText(message == null ? "" : message);

        Button ok = (Button) findViewById(R.id.alert_ok);
        // Focus starts on OK, so a single D-pad centre or Enter press closes the message.
        ok.requestFocus();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
