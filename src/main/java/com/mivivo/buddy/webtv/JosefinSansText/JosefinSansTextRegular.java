/*
 * Gives a TextView the regular Josefin Sans typeface. init applies it from each of the three
 * constructors, whether the view is inflated or built in code.
 */
package com.mivivo.buddy.webtv.JosefinSansText;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the regular Josefin Sans face, loaded from assets/fonts/JosefinSans-Regular.ttf.
 */
public class JosefinSansTextRegular extends TextView {

    public JosefinSansTextRegular(Context context) {
        super(context);
        init(context);
    }

    public JosefinSansTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JosefinSansTextRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The path is relative to the assets folder; each new view loads its own Typeface from it.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/JosefinSans-Regular.ttf"));
    }
}
