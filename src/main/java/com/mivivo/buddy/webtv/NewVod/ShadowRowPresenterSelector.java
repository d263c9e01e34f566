package com.mivivo.buddy.webtv.NewVod;

import android.support.v17.leanback.supportleanbackshowcase.models.CardRow;
import android.support.v17.leanback.supportleanbackshowcase.utils.CardListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.mivivo.buddy.webtv.util.Util;

/**
 * A presenter selector that picks a ListRowPresenter with or without shadow for each row.
 */
public class ShadowRowPresenterSelector extends PresenterSelector {

    /**
     * Both presenters are shared by all rows that this selector serves.
     */
    private ListRowPresenter mShadowEnabledRowPresenter = new ListRowPresenter();
    private ListRowPresenter mShadowDisabledRowPresenter = new ListRowPresenter();

    public ShadowRowPresenterSelector() {
        // The shadow-enabled presenter also shows its cards in a single row.
        mShadowEnabledRowPresenter.setNumRows(1);
        mShadowDisabledRowPresenter.setShadowEnabled(false);
        // For AppID "2", only the shadow-enabled presenter loses the selection effect.
        if (Util.AppID.equalsIgnoreCase("2")) {
            mShadowEnabledRowPresenter.setSelectEffectEnabled(false);
        }
    }


    /***
     * Returns a ListRowPresenter with either shadow enabled or disabled based on whether the card
     * row being bound to it uses shadow or not (represented by the CardRow object)
     */
    @Override
    public Presenter getPresenter(Object item) {
        // Rows that are not CardListRow always get the shadow-disabled presenter.
        if (!(item instanceof CardListRow)) {
            return mShadowDisabledRowPresenter;
        }

        final CardListRow listRow = (CardListRow)item;
        final CardRow row = listRow.getCardRow();
        return (row.useShadow()) ? mShadowEnabledRowPresenter: mShadowDisabledRowPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // Both presenters are listed so the adapter knows every view type in advance.
        return new Presenter[] { mShadowDisabledRowPresenter, mShadowEnabledRowPresenter};
    }
}
