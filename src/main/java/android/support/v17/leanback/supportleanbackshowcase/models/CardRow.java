package android.support.v17.leanback.supportleanbackshowcase.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of cards on a browse page. The type decides what the row becomes: 1 a section header,
 * 2 a divider and anything else (the default) a list row of its cards.
 */
public class CardRow {

    public static final int TYPE_DEFAULT = 0;

    private int mType = TYPE_DEFAULT;
    private boolean mShadow = true;
    private String mTitle = "";
    private List<Card> mCards = new ArrayList<Card>();

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    /**
     * Appends one card; the row keeps the order in which cards were added.
     */
    public void setCard(Card aCard) {
        mCards.add(aCard);
    }

    public List<Card> getCards() {
        return mCards;
    }

    public boolean useShadow() {
        return mShadow;
    }
}
