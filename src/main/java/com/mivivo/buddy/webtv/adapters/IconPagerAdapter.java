package com.mivivo.buddy.webtv.adapters;

/**
 * Supplies an icon resource for each page index below getCount().
 */
public interface IconPagerAdapter {

	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	int getCount();
	
}
