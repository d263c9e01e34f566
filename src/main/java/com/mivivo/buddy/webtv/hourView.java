/*
 * Custom view that, on each draw, fills a fixed 900 by 100 pixel rectangle starting at the canvas
 * origin.
 */
package com.mivivo.buddy.webtv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class hourView extends View {

    public hourView(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {

        // A new, unconfigured Paint on each draw gives the default black fill, so the color and
        // style never change.
        Paint myPaint = new Paint();
        canvas.drawRect(0, 0, 900, 100, myPaint);


    }
}
