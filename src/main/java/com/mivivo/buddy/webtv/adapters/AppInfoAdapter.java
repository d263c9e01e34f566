/*
 * Adapts a list of AppInfo to grid cells, each an icon over a label. The list reference is kept as
 * given and read on every call, so changes to it appear once the grid is told its data changed.
 */
package com.mivivo.buddy.webtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivo.buddy.webtv.AppInfo;
import com.mivivo.buddy.webtv.R;

import java.util.List;

/**
 * Grid cells of the apps screens: the application's icon over its label.
 */
public class AppInfoAdapter extends BaseAdapter {

    private final Context context;
    private final List<AppInfo> apps;

    public AppInfoAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused. Inflating with the parent but without attaching picks up the
        // grid's layout params and leaves attaching to the grid.
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.app_info_item, parent, false);
        }
        AppInfo app = apps.get(position);
        ((ImageView) cell.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
        ((TextView) cell.findViewById(R.id.app_label)).setText(app.getLabel());
        return cell;
    }
}
