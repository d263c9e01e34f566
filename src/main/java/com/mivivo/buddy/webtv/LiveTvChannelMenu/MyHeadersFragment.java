/*
 * Supplies the left header panel of LiveTvChannelMenuFragment, which creates it in
 * onCreateHeadersFragment. After the default view setup, it gives the header list a translucent
 * blue-purple background and narrows the panel to a fraction of the screen width.
 */
package com.mivivo.buddy.webtv.LiveTvChannelMenu;

import android.os.Bundle;
import androidx.leanback.app.HeadersFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.mivivo.buddy.webtv.R;

/**
 * Headers fragment with a custom background and width.
 */
public class MyHeadersFragment extends HeadersFragment {
    private static final String TAG = "MyHeadersFragment";
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getVerticalGridView().setBackgroundColor(getResources().getColor(R.color.transparent_blue_purple));
        // override width
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Panel width is the display width divided by 4.7 and truncated to int. For example, a
        // 1920-pixel-wide display gives 1920 / 4.7 ≈ 408.5, so the panel is 408 pixels wide.
        view.getLayoutParams().width = (int)(width/4.7);
        Log.d(TAG,"onViewCreated "  + view.getLayoutParams().width + " " + width + " " + height);

    }
}
