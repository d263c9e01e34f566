/*
 * Supplies spinner rows from a list of SpinnerModel entries and uses the same row layout for the
 * closed view and the drop-down list. Position 0 shows a fixed "Language" prompt with no icon.
 * Every other position shows the model's company name and an image resolved by drawable name.
 */
package com.mivivo.buddy.webtv.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.SpinnerModel;
import com.mivivo.buddy.webtv.activities.Personal1Activity;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {
	public ArrayList<SpinnerModel> data;
	public Resources ress;
	public SpinnerModel tempValues = null;
	public LayoutInflater inflater;

	/**
	 * objects is a raw ArrayList that the superclass treats as String items, while data reads the
	 * same list as SpinnerModel, so it must hold SpinnerModel objects or getCustomView throws
	 * ClassCastException.
	 */
	public SpinnerAdapter(Personal1Activity activitySpinner,
			int textViewResourceId, ArrayList objects, Resources res) {
		super(activitySpinner, textViewResourceId, objects);

		/********** Take passed values **********/
		data = objects;
		ress = res;

		/*********** Layout inflater for the row layout **********************/
		inflater = (LayoutInflater) activitySpinner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Builds the view for a single row
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every call inflates a new row and none is recycled.
		View row = inflater.inflate(R.layout.languge_spinner_row, parent, false);
		
		/***** Get each Model object from Arraylist ********/
		tempValues = null;
		tempValues = data.get(position);

		TextView label = (TextView) row.findViewById(R.id.language_txt);
		ImageView icon = (ImageView) row.findViewById(R.id.language_image);

		// Position 0 still reads data.get(0) above, so the list needs an entry there even though
		// its contents are not shown.
		if (position == 0) {

			// Default selected Spinner item
			label.setText("Language");
		} else {
			
			label.setText(tempValues.getCompanyName());
			
			// The identifier is built as package:drawable/name, so getImage must return a bare
			// drawable name; getIdentifier returns 0 when no such drawable exists.
			icon.setImageResource(ress.getIdentifier("com.mivivo.buddy.webtv"
					+ ":drawable/" + tempValues.getImage(), null, null));
		}

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
}
