/*
 * Shows the mobile category screen by inflating the category_mobile layout and adds no behaviour
 * of its own.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.app.Activity;
import android.os.Bundle;

import com.mivivo.buddy.webtv.R;

public class CategoriesMobileActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_mobile);
    }
}
