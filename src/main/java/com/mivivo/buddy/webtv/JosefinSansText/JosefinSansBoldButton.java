/*
 * Gives a Button the bold Josefin Sans typeface. Every constructor calls init, so buttons from
 * layouts and from code look the same.
 */
package com.mivivo.buddy.webtv.JosefinSansText;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the bold Josefin Sans face, loaded from assets/fonts/JosefinSans-Bold.ttf.
 */
public class JosefinSansBoldButton extends Button {

    public JosefinSansBoldButton(Context context) {
        super(context);
        init(context);
    }

    public JosefinSansBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JosefinSansBoldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Each call loads the font file from assets again, once for each button created.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/JosefinSans-Bold.ttf"));
    }
}
