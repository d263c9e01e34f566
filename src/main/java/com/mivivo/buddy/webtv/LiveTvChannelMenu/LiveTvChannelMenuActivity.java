/*
 * Shows the channel menu layout as a full-screen activity with no title bar, a transparent window
 * background and no dimming behind it.
 */
package com.mivivo.buddy.webtv.LiveTvChannelMenu;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.CustomActivity;

public class LiveTvChannelMenuActivity extends CustomActivity {
    private static final String TAG = "LiveTvChannelMenuFragment";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it already applies while the window is being
        // created.
        setTheme(R.style.ChannelMenu);
        super.onCreate(savedInstanceState);

        // Must be called before setContentView, since window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1,-1);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(colorDrawable);
        // Clearing the dim flag keeps whatever is behind the transparent window at full
        // brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Log.d(TAG, "onCreate height: " + lp.height + " width: " + lp.width);
        setContentView(R.layout.channel_menu_activity);

    }
}
