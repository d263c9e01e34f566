/*
 * Maps leanback cards to presenters for browse rows. getPresenter checks that the item is a Card,
 * folds its type into one of two keys and creates an ImageCardViewPresenter for that key on first
 * use. Each presenter wraps the context in a theme chosen by the key and sizes its card views from
 * dimension resources. Binding then fills in the title, the year and the image, loading remote
 * icons through Picasso with a placeholder.
 */
package android.support.v17.leanback.supportleanbackshowcase.cards.presenters;

import android.content.Context;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import android.view.ContextThemeWrapper;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.mivivo.buddy.webtv.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Picks the card presenter by card type: ICON cards (categories) get a square image card, every
 * other card a poster-shaped movie card. One presenter per type is created and then reused.
 */
public class CardPresenterSelector extends PresenterSelector {

    private final Context mContext;
    private final HashMap<Card.Type, Presenter> presenters = new HashMap<Card.Type, Presenter>();

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Any item that is not a Card fails at once with a RuntimeException naming the expected
        // class.
        if (!(item instanceof Card)) throw new RuntimeException(
                String.format("The PresenterSelector only supports data items of type '%s'",
                        Card.class.getName()));
        // Every type other than ICON shares the MOVIE key, so the map holds at most two
        // presenters.
        Card.Type type = ((Card) item).getType() == Card.Type.ICON ? Card.Type.ICON : Card.Type.MOVIE;
        Presenter presenter = presenters.get(type);
        if (presenter == null) {
            presenter = new ImageCardViewPresenter(mContext, type);
            presenters.put(type, presenter);
        }
        return presenter;
    }

    /**
     * Shows a card's icon, title and (for movies) year in an ImageCardView.
     */
    static class ImageCardViewPresenter extends AbstractCardPresenter<ImageCardView> {

        private final Card.Type mType;

        ImageCardViewPresenter(Context context, Card.Type type) {
            // The theme is fixed per presenter, so every view it creates inherits the icon or
            // movie card style.
            super(new ContextThemeWrapper(context, type == Card.Type.ICON
                    ? R.style.IconCardTheme : R.style.MovieCardSimpleTheme));
            mType = type;
        }

        @Override
        protected ImageCardView onCreateView() {
            ImageCardView imageCardView = new ImageCardView(getContext());
            // Focusable so that D-pad navigation can select each card, in touch mode as well.
            imageCardView.setFocusable(true);
            imageCardView.setFocusableInTouchMode(true);
            if (mType == Card.Type.ICON) {
                // Icon cards are square, using one dimension for both sides; movie cards take
                // separate width and height.
                imageCardView.setMainImageDimensions(
                        getContext().getResources().getDimensionPixelSize(R.dimen.vod_icon_card_size),
                        getContext().getResources().getDimensionPixelSize(R.dimen.vod_icon_card_size));
            } else {
                imageCardView.setMainImageDimensions(
                        getContext().getResources().getDimensionPixelSize(R.dimen.vod_movie_card_width),
                        getContext().getResources().getDimensionPixelSize(R.dimen.vod_movie_card_height));
            }
            return imageCardView;
        }

        @Override
        public void onBindViewHolder(Card card, ImageCardView cardView) {
            // The card is stored as the view's tag so click handlers can read it back from the
            // view.
            cardView.setTag(card);
            cardView.setTitleText(card.getTitle());
            if (mType != Card.Type.ICON) {
                cardView.setContentText(card.getYear());
            }
            // A null or empty icon URL goes straight to the placeholder. A URL that fails to load
            // falls back to the same placeholder through Picasso's error image.
            if (card.getIcon() != null && card.getIcon().length() > 0) {
                Picasso.with(getContext()).load(card.getIcon())
                        .error(R.drawable.no_image_available).into(cardView.getMainImageView());
            } else {
                cardView.getMainImageView().setImageResource(R.drawable.no_image_available);
            }
        }
    }
}
