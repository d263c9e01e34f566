/*
 * Keeps a row of equal-width tabs, built from a ViewPager's adapter, in step with the pager's
 * current page. setViewPager registers this view as the pager's page-change listener and builds
 * the tabs. notifyDataSetChanged rebuilds them and restores the selection. All selection,
 * highlighting and scrolling go through setCurrentItem, and page events are forwarded to an
 * optional outer listener. A pager must be bound before setCurrentItem is called.
 */
package com.mivivo.buddy.webtv;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivo.buddy.webtv.adapters.IconPagerAdapter;

/**
 * A row of tabs over a ViewPager, one per page: the page title, with the adapter's icon when it
 * is an IconPagerAdapter. Clicking a tab shows its page; paging selects its tab.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * The only child of the scroll view; each tab's child index equals its page index, which
     * setCurrentItem relies on.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Survives rebuilds and is clamped when the page count shrinks.
     */
    private int selectedIndex;

    /**
     * Each tab's tag is its page index. Moving the pager fires onPageSelected, which then
     * highlights the tab.
     */
    private final OnClickListener tabClickListener = new OnClickListener() {
        public void onClick(View view) {
            viewPager.setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Together with zero-width, weight-1 tabs, this stretches a few tabs across the full
        // width.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing; otherwise the old pager is detached so it stops
        // driving these tabs.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // The adapter is required because notifyDataSetChanged reads its count and titles.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Icons appear only for an IconPagerAdapter, and an icon id of 0 means that tab has none.
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setTag(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // 12 dp converted to pixels for this screen; at density 2.0 that is 24 px, with half
            // that as the icon gap.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tab.setPadding(pad, pad, pad, pad);
            tab.setFocusable(true);
            tab.setOnClickListener(tabClickListener);
            if (iconAdapter != null) {
                int icon = iconAdapter.getIconResId(i);
                if (icon != 0) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                    tab.setCompoundDrawablePadding(pad / 2);
                }
            }
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Example: shrinking from 5 pages to 3 while index 4 is selected moves the selection to 2.
        // With 0 pages the index becomes -1, which setCurrentItem ignores.
        if (selectedIndex > count - 1) {
            selectedIndex = count - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // Out-of-range indices are ignored, including any request made before tabs exist.
        if (item < 0 || item >= tabLayout.getChildCount()) {
            return;
        }
        selectedIndex = item;
        // When the page changes, this re-enters through onPageSelected with the same index; that
        // nested call finds the pager already on the page, so it stops there.
        viewPager.setCurrentItem(item);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View child = tabLayout.getChildAt(i);
            boolean selected = i == item;
            child.setSelected(selected);
            // The selected tab gets a translucent white background (alpha 0x66); every other tab
            // is cleared.
            child.setBackgroundColor(selected ? 0x66FFFFFF : Color.TRANSPARENT);
            if (selected) {
                // Centres the tab. Example: a 1000 px view and a 200 px tab at left 1200 scroll to
                // 800, which puts the tab at 400 to 600 on screen.
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
        }
    }

    public int getSelectedItem() {
        return selectedIndex;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only forwards events; this view stays the listener registered on the pager.
        this.listener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the outer listener hears about the page.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
