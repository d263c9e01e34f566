/*
 * Defines what a page indicator tied to a ViewPager must do: receive the pager's page-change
 * callbacks and be bound to a pager.
 */
package com.mivivo.buddy.webtv;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
