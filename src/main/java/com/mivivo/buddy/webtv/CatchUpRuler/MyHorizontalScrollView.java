/*
 * Reports both the scroll position and the touch state of a horizontal scroll view to one
 * listener. onScrollChanged forwards each offset change after the base class has handled it.
 * onTouchEvent turns finger down and finger up into list-style scroll states. Setting a new
 * listener replaces the old one, and with none set both overrides behave like the plain
 * HorizontalScrollView.
 */
package com.mivivo.buddy.webtv.CatchUpRuler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll position changes, and touch scrolling starting and
 * ending, to one OnScrollListener.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollListener onScrollListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing null stops all callbacks.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // There is no list here, so the view argument is null.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The states are AbsListView's constants: down reports TOUCH_SCROLL, and lift or
                // cancel reports IDLE. Offsets from a fling after the lift still arrive through
                // onScrollChanged.
                onScrollListener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                onScrollListener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
        // The event always reaches the base class, so reporting never blocks scrolling.
        return super.onTouchEvent(ev);
    }
}
