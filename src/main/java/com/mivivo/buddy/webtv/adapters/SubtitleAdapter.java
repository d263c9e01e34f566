package com.mivivo.buddy.webtv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * List of subtitle tracks in the player's subtitle menu. The entry equal to current is shown
 * checked; current is static so the choice survives reopening the menu during one film (the
 * film list sets it back to null before a new film starts).
 */
public class SubtitleAdapter extends ArrayAdapter<String> {

    public static String current;

    /**
     * The resource must be a layout whose root is a CheckedTextView.
     */
    public SubtitleAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        String item = getItem(position);
        view.setChecked(item != null && item.equals(current));
        return view;
    }
}
