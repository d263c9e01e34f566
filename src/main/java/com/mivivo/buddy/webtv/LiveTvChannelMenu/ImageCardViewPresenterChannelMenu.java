/*
 * Builds and fills image cards for the channel menu. Each card is focusable only outside touch
 * mode and shows a toast when clicked. It switches between a coloured background when focused and
 * no background otherwise. Binding copies a Card's title and description into the view and loads
 * its local image through Glide, with a placeholder shown on error.
 */
package com.mivivo.buddy.webtv.LiveTvChannelMenu;

import android.content.Context;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import androidx.leanback.widget.ImageCardView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mivivo.buddy.webtv.R;

/**
 * Presents {@link Card} items as {@link ImageCardView}s by extending
 * {@link AbstractCardPresenterChannelMenu}.
 */
public class ImageCardViewPresenterChannelMenu extends AbstractCardPresenterChannelMenu<ImageCardView> {
    private static final String TAG = "ImageCardViewPresenterChannelMenu";

    public ImageCardViewPresenterChannelMenu(Context context, int cardThemeResId) {
        // Every card inherits the IconCardThemeChannelMenu style through this wrapped context,
        // which getContext returns.
        super(new ContextThemeWrapper(context, R.style.IconCardThemeChannelMenu));
        Log.d(TAG, "ImageCardViewPresenter with cardThemeResId");
    }

    public ImageCardViewPresenterChannelMenu(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    /**
     * Define the view that should be shown in the cardView.
     */
    @Override
    protected ImageCardView onCreateView() {
        Log.d(TAG, "onCreateView");
        final ImageCardView imageCardView = new ImageCardView(getContext());
        imageCardView.setFocusable(true);
        // Not focusable in touch mode, so a tap triggers the click listener at once instead of
        // first taking focus.
        imageCardView.setFocusableInTouchMode(false);
        imageCardView.setClickable(true);
        imageCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Clicked on ImageCardViewww", Toast.LENGTH_SHORT).show();

            }
        });

        // Focus gained paints the highlight colour; focus lost clears the background again.
        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    setImageBackground(imageCardView, R.color.transparent_blue_purple);
                }
                else
                    imageCardView.setBackground(null);
            }
        });
        // Starts with no background so an unfocused card matches the state set when focus is lost.
        imageCardView.setBackground(null);
        return imageCardView;
    }
    private void setImageBackground(ImageCardView imageCardView, int color)
    {
        imageCardView.setBackgroundColor(getContext().getResources().getColor(color));
    }


    /**
     * Set the information on the card that is to be created.
     */
    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        Log.d(TAG, "onBindViewHolder");
        // Keeps the Card on the view, so code holding only the view can get the bound item back.
        cardView.setTag(card);
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());
        // The image loads only when a local resource name exists; otherwise the main image view is
        // left as it is. A failed load shows the placeholder, and centerCrop fills the image view.
        if (card.getLocalImageResourceName() != null) {
            Glide.with(getContext())
                    .load(card.getLocalImageResource())
                    .error(R.drawable.placeholder)
                    .centerCrop()
                    .into(cardView.getMainImageView());
        }
    }

}
