/*
 * Serves cover-flow bitmaps from an in-memory map keyed by position; putImage fills it and
 * triggers a redraw. getCount is the number of stored entries, so positions must run from 0
 * without gaps. A position with no entry yields a null bitmap.
 */
package com.mivivo.buddy.webtv.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class LocalImageAdapter extends AbstractCoverFlowImageAdapter {
    private final Context context;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();

    public LocalImageAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Putting to an existing position replaces its bitmap without changing the count.
     */
    public final synchronized void putImage(int position,Bitmap img){
        bitmapMap.put(position, img);
        notifyDataSetChanged();
    }

    public synchronized int getCount(){
        return bitmapMap.size();
    }

    @Override
    protected Bitmap createBitmap(int position) {
        return bitmapMap.get(position);
    }
}
