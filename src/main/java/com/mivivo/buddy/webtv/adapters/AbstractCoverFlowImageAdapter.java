/*
 * Shows one bitmap per position in a Gallery; subclasses produce the bitmap in createBitmap, and
 * getItem and getView both go through it. getView builds a new ImageView only when no recycled
 * view is given. It sizes that view either to a square from calculateSize or to the stored width
 * and height, depending on Util.AppID. Recycled views keep their layout params but are reset to
 * fit-center with a transparent background. setWidth and setHeight must run before the first new
 * view is built, because both fields start at 0.
 */
package com.mivivo.buddy.webtv.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mivivo.buddy.webtv.util.Util;

/**
 * Common logic for image adapter implementations
 *
 */
public abstract class AbstractCoverFlowImageAdapter extends BaseAdapter {
    private float width = 0;
    private float height = 0;

    public synchronized void setWidth(float w){
        width = w;
    }

    public synchronized void setHeight(float h){
        height = h;
    }

    @Override
    public final Bitmap getItem(int position) {
        return createBitmap(position);
    }

    @Override
    public final synchronized long getItemId(int position) {
        return position;
    }

    @Override
    public final synchronized ImageView getView(int position, View convertView, ViewGroup parent) {
        ImageView i = null;

        if (convertView == null) {
            Context context = parent.getContext();

            i = new ImageView(context);
            i.setDrawingCacheEnabled(false);
            i.setAdjustViewBounds(true);
            int dimen= calculateSize(context);
              /* Configure the Gallery */
            if (Util.AppID.equals("2"))
                i.setLayoutParams(new Gallery.LayoutParams(dimen, dimen));
            else
                i.setLayoutParams(new Gallery.LayoutParams(((int) width), ((int) height - 60)));

        }else{
            i = (ImageView) convertView;
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            i.setBackgroundColor(Color.TRANSPARENT);
        }

        /* Set the image */
        i.setImageBitmap(getItem(position));
        return i;
    }


    public int calculateSize(Context context) {

        Display display=((Activity)context).getWindowManager().getDefaultDisplay();

        // Two linear estimates, one from display height and one from width, are rounded and then
        // averaged with integer division. For example, a 1920x1080 display gives 257 and 812, and
        // (257+812)/2 = 534. The context must be an Activity, or the cast above throws.
        long newDimen = Math.round(0.2132 * display.getHeight() + 27.177);
        long y = Math.round(0.4264 * display.getWidth() - 6.9355);
        newDimen = (newDimen + y) / 2;
        return (int)newDimen;
    }

    protected abstract Bitmap createBitmap(int position);

}
