package com.mivivo.buddy.webtv.NewVod;

import android.app.Activity;
import android.os.Bundle;

import com.mivivo.buddy.webtv.R;

/**
 * Hosts the VOD SearchFragment, which queries the local database on every keystroke.
 */
public class SearchActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
    }
}
