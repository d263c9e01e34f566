package com.mivivo.buddy.webtv.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Channel grid of the player's menu. The grid itself (adapter, column width, item listeners and
 * selection) is the platform GridView.
 */
public class TwoWayGridView extends GridView {

	public TwoWayGridView(Context context) {
		super(context);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
