/*
 * Feeds a Gallery with VOD poster images framed by a previous-arrow cell at index 0 and a
 * next-arrow cell at the end. Cells in between show posters loaded from the app's private file
 * storage, and any failure shows the untitled drawable. Cell sizes and arrow images are set only
 * when Util.AppID is "1" or "4"; any other id gets neither. A new ImageView is built on every call
 * and the recycled view is ignored.
 */
package com.mivivo.buddy.webtv.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.util.Util;

import java.io.FileInputStream;
import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<VODObject> vod;

    public GalleryImageAdapter(Context con, ArrayList<VODObject> vod) {
        this.context = con;
        this.vod = vod;
    }

    public int getCount() {
        // The two extra cells are the arrows. For example, 3 VODs give 5 cells: 0 is prev, 1 to 3
        // are posters and 4 is next.
        return vod.size() + 2;
    }

    public Object getItem(int position) {
        // Returns the position itself, not a VODObject.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View view, ViewGroup viewGroup) {

        ImageView c = new ImageView(context);
          /* Configure the Gallery */
        if (Util.AppID.equals("1"))
            c.setLayoutParams(new Gallery.LayoutParams(150, 250));
        else if (Util.AppID.equals("4"))
            c.setLayoutParams(new Gallery.LayoutParams(Util.dip2px(context, 1.3321422E09f), Util.dip2px(context, 2.1314275E09f)));

        /* First and last one are the previous and next arrows */
        if (index == 0) {
            try {

                if (Util.AppID.equals("1"))
                    c.setImageResource(R.drawable.prev);
                else if (Util.AppID.equals("4"))
                    c.setImageResource(R.drawable.prev1);

            } catch (Exception ee) {
                c.setImageResource(R.drawable.untitled);
            }
        } else if (index == (vod.size() + 1)) {
            try {

                if (Util.AppID.equals("1"))
                    c.setImageResource(R.drawable.next);
                else if (Util.AppID.equals("4"))
                    c.setImageResource(R.drawable.next1);

            } catch (Exception ee) {
                c.setImageResource(R.drawable.untitled);
            }
        } else {
            try {

                // Cells are shifted by one for the prev arrow, so index 1 reads vod.get(0).
                FileInputStream in = context.openFileInput(VODObject.getFilename(vod.get(index - 1).icon));
                Drawable vod_icon;
                try {
                    vod_icon = Drawable.createFromStream(in, "Image");
                } finally {
                    in.close();
                }

                /* Set the image */
                log.i("@@vod_icon " + vod_icon);

                // Set as the background rather than the image, so the poster is stretched to the
                // view's bounds.
                c.setBackground(vod_icon);


            } catch (Exception ee) {
                // Covers a missing file, a failed read and a failed decode alike.
                c.setImageResource(R.drawable.untitled);
            }
        }
        return c;
    }

}
