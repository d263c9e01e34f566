/*
 * Configures a leanback vertical grid for the channel menu. The single-argument constructor turns
 * off item shadows, while the two-argument one leaves shadows at the library default. Grid setup
 * stretches the grid to its parent's width and consumes every touch event on it, logging alignment
 * and layout state before and after the width change. createGridViewHolder only defers to the
 * superclass.
 */
package com.mivivo.buddy.webtv.LiveTvChannelMenu;

import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ChannelMenuVerticalGridPresenter extends VerticalGridPresenter {
    public ChannelMenuVerticalGridPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
        setShadowEnabled(false);
    }

    public ChannelMenuVerticalGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    @Override
    protected void initializeGridViewHolder(ViewHolder vh) {
        // Runs after the superclass has built the grid, so the layout params and alignment values
        // logged below are the library's defaults.
        super.initializeGridViewHolder(vh);
        VerticalGridView gridView = vh.getGridView();
        Log.d("ChannelMenuVerticalGridPresenter", gridView.getWindowAlignment() + " " +gridView.getWindowAlignmentOffset()+ " " + gridView.getWindowAlignmentOffsetPercent() + " " +
                gridView.isItemAlignmentOffsetWithPadding() + " "+ gridView.getPaddingStart()+ " "+ gridView.getLayoutDirection()+ " "+gridView.getLayoutMode()+ " "+gridView.getExtraLayoutSpace()+ " " +gridView.getClipToPadding() + " "+ gridView.getClipChildren() + " " + gridView.getClipToOutline());
        gridView.getPaddingBottom();
        gridView.getPaddingRight();
        // The width is changed on the grid's existing layout params object, so no setLayoutParams
        // call follows.
        gridView.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
        Log.d("ChannelMenuVerticalGridPresenter 2", gridView.getWindowAlignment() + " " +gridView.getWindowAlignmentOffset()+ " " + gridView.getWindowAlignmentOffsetPercent() + " " +
                gridView.isItemAlignmentOffsetWithPadding() + " "+ gridView.getPaddingStart()+ " "+ gridView.getLayoutDirection()+ " "+gridView.getLayoutMode()+ " "+gridView.getExtraLayoutSpace()+ " " +gridView.getLayoutParams().width + " " + gridView.getLayoutAnimation() + " " + gridView.getAnimation() + " " + gridView.isInEditMode() + " " + gridView.getRootView());
        // Returning true marks each touch as handled, so the grid view's own touch handling never
        // receives it.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("ChannelMenuVerticalGridPresenter", "onTouch gridView");
                return true;
            }
        });
    }


    @Override
    protected ViewHolder createGridViewHolder(ViewGroup parent) {
        return super.createGridViewHolder(parent);
    }


}
