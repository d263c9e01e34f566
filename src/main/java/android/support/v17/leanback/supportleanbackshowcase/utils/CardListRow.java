package android.support.v17.leanback.supportleanbackshowcase.utils;

import android.support.v17.leanback.supportleanbackshowcase.models.CardRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A ListRow that remembers the CardRow it was built from, so a presenter selector can read the
 * row's settings (for instance its shadow) when it picks a presenter.
 */
public class CardListRow extends ListRow {

    private CardRow mCardRow;

    public CardListRow(HeaderItem header, ObjectAdapter adapter, CardRow cardRow) {
        super(header, adapter);
        mCardRow = cardRow;
    }

    public CardRow getCardRow() {
        return mCardRow;
    }
}
