package android.support.v17.leanback.supportleanbackshowcase.cards.presenters;

import android.content.Context;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;

/**
 * Abstract presenter to provide a common interface for its extended presenters to implement.
 * Each child should have the following:
 * -async card image load
 * -configurable card features
 *
 * @param <T> BaseCardView
 */
public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {
    private final Context mContext;

    private static final String TAG = AbstractCardPresenter.class.getSimpleName();

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Every bound item must be a Card, or this throws ClassCastException. The cast to T is
        // unchecked, so a view of the wrong type fails only when the subclass uses it.
        Card card = (Card) item;
        onBindViewHolder(card, (T) viewHolder.view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    /**
     * Does nothing by default; override to release what onBindViewHolder attached.
     */
    public void onUnbindViewHolder(T cardView) {

    }

    public abstract void onBindViewHolder(Card card, T cardView);

    protected abstract T onCreateView();
}
