package com.mivivo.buddy.webtv.LiveTvChannelMenu;

import android.content.Context;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Base {@link Presenter} for card views bound to {@link Card} items.
 */
public abstract class AbstractCardPresenterChannelMenu<T extends BaseCardView> extends
        Presenter {

    private static final String TAG = "AbstractCardPresenterChannelMenu";

    private final Context mContext;

    public AbstractCardPresenterChannelMenu(Context context) {
        mContext = context;
    }

    /**
     * Gets {@link Context}.
     * @return {@link Context}.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * This is final. Subclasses supply views through onCreateView and bind through
     * onBindViewHolder(Card, T).
     */
    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        // The parent is made focusable, including in touch mode, before each card is created.
        parent.setFocusable(true);
        parent.setFocusableInTouchMode(true);
        T cardView = onCreateView();
        Log.d(TAG, "onCreateViewHolder cardView.getFocusable(): " + cardView.isFocusableInTouchMode() + " parent.isFocusable(): " + parent.isFocusableInTouchMode());
        return new ViewHolder(cardView);
    }


    // Set the card information on the cardView object
    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Log.d(TAG, "onBindViewHolder");
        // Every item must be a Card, otherwise a ClassCastException is thrown.
        Card card = (Card) item;
        onBindViewHolder(card, (T) viewHolder.view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        // The cast to T is unchecked and relies on onCreateView having produced the view.
        onUnbindViewHolder((T) viewHolder.view);
    }

    /**
     * Called when the view for a requested presenter is recycled.
     *
     * @param cardView The view that is recycled.
     */
    public void onUnbindViewHolder(T cardView) {
        // Default implementation does nothing.
    }

    /**
     * Defines the view that will be used for the {@link BaseCardView}. A card view
     * should be created here and returned.
     *
     * @return A newly created card view.
     */
    protected abstract T onCreateView();

    /**
     * Called when the view is bound to the data in card.
     *
     * @param card     The card class to work with.
     * @param cardView The view that is bound to the data.
     */
    public abstract void onBindViewHolder(Card card, T cardView);
}
