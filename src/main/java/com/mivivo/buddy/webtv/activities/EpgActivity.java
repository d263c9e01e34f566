/*
 * Lists channels from the local database as "number  title" rows, preselects the channel that is
 * playing, and hands the pick back through the static clicked_channel before closing. The rows and
 * the channels list are built in the same order, so a clicked row position indexes the channel
 * directly.
 */
package com.mivivo.buddy.webtv.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;

import java.util.ArrayList;

/**
 * Channel guide of the TV variant: the channels of the category passed as CURRENT_CATEGORY_ID
 * (0 = all). Picking one stores it in clicked_channel, which the player reads when it resumes.
 */
public class EpgActivity extends CustomActivity {

	/** Channel picked in the list, null until one is clicked */
	public static TVChannelObject clicked_channel = null;

	/**
	 * Same order as the list rows.
	 */
	private ArrayList<TVChannelObject> channels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.epg_activity);

		// Reset on every visit, so a pick from an earlier visit is not read as a new one.
		clicked_channel = null;
		int current_category_id = getIntent().getIntExtra(Util.CURRENT_CATEGORY_ID, 0);
		// The adult setting defaults to true when it was never stored and is passed to both
		// queries.
		boolean adult = Global.shared_preference.getBoolean(BraradexCacheKey.ADULT_CHANNEL, true);
		channels = (current_category_id == 0) ? DatabaseQueries.getAllObjectChannels(adult)
				: DatabaseQueries.getAllObjectChannels(current_category_id, adult);

		ArrayList<String> rows = new ArrayList<String>();
		// When no channel number matches, the first row stays selected; if several match, the last
		// one wins.
		int playing = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, -1);
		int selected = 0;
		for (int i = 0; i < channels.size(); i++) {
			rows.add(channels.get(i).channel_number + "  " + channels.get(i).title);
			if (channels.get(i).channel_number == playing)
				selected = i;
		}
		ListView list = (ListView) findViewById(R.id.epg_channel_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// Scrolls the list to the playing channel when the screen opens.
		list.setSelection(selected);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before finish, so it is already filled when the previous screen resumes.
				clicked_channel = channels.get(position);
				finish();
			}
		});
	}
}
