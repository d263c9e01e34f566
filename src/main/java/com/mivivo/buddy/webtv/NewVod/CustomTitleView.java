/*
 * Supplies a Leanback title bar made of an image and a search orb, both inflated from the
 * custom_titleview layout. The constructor positions the image and colours the orb according to
 * Util.AppID. Leanback drives the view through the TitleViewAdapter returned by
 * getTitleViewAdapter. That adapter forwards title changes to setTitle, ignores badge drawables,
 * and takes search orb visibility from the framework's flags unless AppID is "2".
 */
package com.mivivo.buddy.webtv.NewVod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.Util;

public class CustomTitleView extends RelativeLayout implements TitleViewAdapter.Provider {

    /**
     * This initializer runs before the constructor body assigns mTitleView and mSearchOrbView, so
     * the adapter's methods work only once construction has finished.
     */
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {

        // Badges from the framework are dropped here, so the outer setBadgeDrawable is not reached
        // through the adapter.
        @Override
        public void setBadgeDrawable(Drawable drawable) {
        }

        @Override
        public void setTitle(CharSequence titleText) {
            CustomTitleView.this.setTitle(titleText);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            // With AppID "2" the orb is shown whatever the flags say. Otherwise it is visible only
            // when the SEARCH_VIEW_VISIBLE bit is set, and becomes INVISIBLE, keeping its space,
            // when that bit is clear.
            if (Util.AppID.equalsIgnoreCase("2"))
                mSearchOrbView.setVisibility(View.VISIBLE);
            else{
                mSearchOrbView.setVisibility((flags & SEARCH_VIEW_VISIBLE) != SEARCH_VIEW_VISIBLE ? View.INVISIBLE : View.VISIBLE);
                log.i("Search flags" + flags);
            }
        }

        @Override
        public View getSearchAffordanceView() {
            return mSearchOrbView;
        }

        private void updateBadgeVisibility(boolean visible) {
            if (visible) {
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
            }
        }



    };

    private final ImageView mTitleView;
    private final SearchOrbView mSearchOrbView;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here.
     */
    public CustomTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this view as root attaches the layout's children directly to this
        // RelativeLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.custom_titleview, this);
        mTitleView = (ImageView) root.findViewById(R.id.title_tv);
        mSearchOrbView = (SearchOrbView) root.findViewById(R.id.search_orb);
        // For AppID "1" or "4" the image spans the width with fixed pixel margins (left 1420 or
        // 720, top 36, right 70), and all three orb colour states use search_icon_color_stb_tv.
        if (Util.AppID.equalsIgnoreCase("1")||Util.AppID.equalsIgnoreCase("4")) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Util.AppID.equalsIgnoreCase("1"))
                params.setMargins(1420, 36, 70, 0);
            else if (Util.AppID.equalsIgnoreCase("4"))
                params.setMargins(720, 36, 70, 0);
            mTitleView.setLayoutParams(params);
            mSearchOrbView.setOrbColors(
                    new SearchOrbView.Colors(ContextCompat.getColor(context, R.color.search_icon_color_stb_tv),
                            ContextCompat.getColor(context, R.color.search_icon_color_stb_tv),
                            ContextCompat.getColor(context, R.color.search_icon_color_stb_tv)));
        }
        // Any other AppID keeps the layout's own positions and the default orb colours.
        if (Util.AppID.equalsIgnoreCase("2")) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The left margin follows the screen width, so a Global.screenWidth of 1920 gives
            // 1580. The top margin is the title_tv_layout_top dimension in pixels, truncated to
            // int.
            params.setMargins(Global.screenWidth - 340, (int) getResources().getDimension(R.dimen.title_tv_layout_top), 70, 0);
            mTitleView.setLayoutParams(params);
            mSearchOrbView.setOrbColors(
                    new SearchOrbView.Colors(ContextCompat.getColor(context, R.color.fastlane_teal_background),
                            ContextCompat.getColor(context, R.color.fastlane_teal_background),
                            ContextCompat.getColor(context, R.color.fastlane_teal_background)));
        }
    }

    /**
     * 标题不为空时显示右上角图标
     * @param title
     */
    public void setTitle(CharSequence title) {
        // A null title leaves the image's visibility unchanged; this method never hides it.
        if (title != null) {
            mTitleView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * 有徽标时隐藏右上角图标
     * @param drawable
     */
    public void setBadgeDrawable(Drawable drawable) {
        // A null drawable changes nothing; a hidden image is shown again by setTitle with a
        // non-null title.
        if (drawable != null) {
            mTitleView.setVisibility(View.GONE);
        }
    }


    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return mTitleViewAdapter;
    }
}
