/*
 * Adapts a list of personal-menu entries for a list view, drawing each as a row with a text label
 * and an icon looked up by name among the app's drawables. The row layout is chosen on each call
 * from Util.AppID and the platform SDK level. A convertView that is passed in is reused as is, so
 * a recycled row keeps whatever layout it was first inflated with.
 */
package com.mivivo.buddy.webtv.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.PersonalMenuItemObject;
import com.mivivo.buddy.webtv.util.Util;

import java.util.ArrayList;

public class PersonalMenuItemsAdapter extends ArrayAdapter<PersonalMenuItemObject> {
	private  Context context;
	private  ArrayList<PersonalMenuItemObject> menuItemsList;
	public  View vi;
	public  ImageView menuItemIcon;
	public  TextView menuItemName;
	private int selectedIndex;

	/**
	 * getView is overridden, so the layout handed to the superclass only serves ArrayAdapter's
	 * default rendering; rows actually come from getView's own layout choice, and getView reads
	 * items from menuItemsList by position.
	 */
	public PersonalMenuItemsAdapter(Context applicationContext, ArrayList<PersonalMenuItemObject> menuItems) {
		super(applicationContext, R.layout.custom_list_item_activated_mobile, menuItems);
		this.context = applicationContext;
		this.menuItemsList = menuItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalMenuItemObject personalMenuItem = menuItemsList.get(position);

		// This default layout is kept only when the SDK level is below 11. For example, AppID "4"
		// on SDK 21 gets custom_list_item_activated_icons, and AppID "2" on SDK 21 gets
		// custom_list_item_activated_mobile.
		int layout = R.layout.custom_list_item;
		// vi is set to the incoming convertView before any inflation, so it is null whenever a new
		// row gets inflated.
		vi = convertView;
		if (Util.AppID.equals("1") || Util.AppID.equals("4")) {
			if (Build.VERSION.SDK_INT >= 11) {
				layout = R.layout.custom_list_item_activated_icons;
			}

		} else {
			if (Build.VERSION.SDK_INT >= 11) {
				layout = R.layout.custom_list_item_activated_mobile;
			}
		}
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, parent, false);
		}
		// Every layout used here needs a TextView with android.R.id.text1 and an ImageView with
		// R.id.personal_menu_icon, or the calls below throw a NullPointerException.
		TextView itemName = (TextView) convertView.findViewById(android.R.id.text1);
		ImageView itemIcon = (ImageView) convertView.findViewById(R.id.personal_menu_icon);
		itemName.setText(menuItemsList.get(position).menuItemName);
		// An unknown drawable name makes getIdentifier return 0 and getDrawable throw. The
		// exception is logged and the icon is cleared.
		try {
			Drawable drawableIcon = context.getResources().getDrawable(context.getResources().getIdentifier(menuItemsList.get(position).menuItemIconUrl, "drawable",  context.getPackageName()));
			itemIcon.setImageDrawable(drawableIcon);
		} catch (Exception e) {
			e.printStackTrace();
			itemIcon.setImageDrawable(null);
		}

		return convertView;
	}
}
