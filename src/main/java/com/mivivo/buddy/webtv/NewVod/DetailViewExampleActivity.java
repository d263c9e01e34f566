/*
 * Opens the detail screen and rebuilds the selected Card from the JSON string in the intent extra
 * "card", storing it in a static field that outlives this activity instance.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.app.Activity;
import android.os.Bundle;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;

import com.google.gson.Gson;
import com.mivivo.buddy.webtv.R;

public class DetailViewExampleActivity extends Activity {
    public static final String EXTRA_CARD = "card";

    public static Card card;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_example);
        Gson gson = new Gson();
        String value = getIntent().getStringExtra("card");
        // A missing extra gives a null string, for which Gson returns null, so card becomes null.
        card = gson.fromJson(value,Card.class);
    }
}
