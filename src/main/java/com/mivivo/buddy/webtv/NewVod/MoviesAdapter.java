/*
 * Binds a list of Card objects to card_item views in a RecyclerView and routes clicks by card
 * type. Icon cards open a category screen; other cards open the detail screen, or the PIN screen
 * first when they are protected. The click handler reads the card again at click time using the
 * bound position, and focus changes scale each tile in or out. getStyle maps a card type to a
 * theme resource for callers.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.content.Context;
import android.content.Intent;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.Gson;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MovieViewHolder> {

    private List<Card> moviesList;
    private Context mContext;
    /**
     * Read from shared preferences only when a protected card is clicked; later clicks compare it
     * with VodPinActivity.password_entered to decide whether to open the details directly.
     */
    String pin = "";

    public class MovieViewHolder extends RecyclerView.ViewHolder {
        private ImageView movieIcon;
        private TextView title;

        private RelativeLayout relativeLayout;

        MovieViewHolder(View itemView) {
            super(itemView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.movie_item);
            movieIcon = (ImageView) itemView.findViewById(R.id.movie_item_icon);
            title = (TextView) itemView.findViewById(R.id.movie_title);
        }
    }

    public MoviesAdapter(Context c, List<Card> aMovieList) {
        this.moviesList = aMovieList;
        this.mContext = c;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item, viewGroup, false);
        return new MovieViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final MovieViewHolder viewHolder, final int position) {
        log.i("onBindViewHolder ");

        final int index = position;
        final Card card = moviesList.get(position);
        if (card.getType().equals(Card.Type.ICON)) {
            viewHolder.title.setMaxLines(2);
            viewHolder.movieIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        log.i("onBindViewHolder " + card.getIcon());
        // Picasso loads the icon into the view asynchronously and shows no_image_available if the
        // load fails.
        Picasso.with(mContext).load(card.getIcon()).error(R.drawable.no_image_available).into(viewHolder.movieIcon);
        viewHolder.title.setText(card.getTitle());

        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.i("onBindViewHolder onClick view: " + view + " position: " + index);
                log.i("@@onItemSelected processing onSelect");
                final Card card = moviesList.get(index);
                // Icon cards open CategoriesMobileActivity with the card title as the category
                // extra.
                if (card.getType().equals(Card.Type.ICON)) {
                	viewHolder.title.setMaxLines(2);
                    String title = card.getTitle();
                    Intent intent = new Intent(mContext,CategoriesMobileActivity.class);
                    intent.putExtra("category", title);
                    mContext.startActivity(intent);

                } else if( card.isPinProtected() != 1 ||
                        (utility.stringCompareIgnoreCase(pin,VodPinActivity.password_entered) && !"".equals(VodPinActivity.password_entered))){
                    // Reached when the card's isPinProtected value is not 1, or when the stored
                    // PIN matches a non-empty entered password. The whole card is passed to the
                    // detail screen as Gson JSON.
                    log.i("movie is not pin protected or pin was entered");
                    Intent intent = new Intent(mContext,DetailViewExampleActivity.class);
                    Gson gS = new Gson();
                    String json = gS.toJson(card);
                    intent.putExtra("card", json);
                    mContext.startActivity(intent);
                }else {
                    log.i("movie is pin protected");

                    // Otherwise the PIN is loaded, and when the host is PageAndListRowActivity,
                    // the card, its image view and the PIN are stored in static fields of
                    // PageAndListRowMobileFragment before the PIN screen starts.
                    pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
                    // The home rows reopen this card in onResume once the PIN screen returns.
                    if (mContext instanceof PageAndListRowActivity) {
                        PageAndListRowMobileFragment.selectedCard = card;
                        PageAndListRowMobileFragment.selectedImageView = viewHolder.movieIcon;
                        PageAndListRowMobileFragment.pin = pin;
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext,VodPinActivity.class);
                    intent.putExtra(Util.PASSWORD_DIALOG_TITLE, mContext.getResources().getString(R.string.password));
                    mContext.startActivity(intent);
                }
            }
        });
        
    	// Gaining focus plays scale_in_tv and losing it plays scale_out_tv; setFillAfter keeps the
    	// final scale after each animation ends. The width and height read here are only logged.
    	viewHolder.relativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
    		public void onFocusChange(View view, boolean b) {
        		final int width = viewHolder.relativeLayout.getLayoutParams().width;
                final int height = viewHolder.relativeLayout.getLayoutParams().height;
                log.i("onBindViewHolder onFocusChange view: " + view + " b: " + b + " width: " + width + " height: " + height);
                if (b) {
                    Animation anim = AnimationUtils.loadAnimation(Util.context, R.anim.scale_in_tv);
                    view.startAnimation(anim);
                    anim.setFillAfter(true);
                }
                else
                {
                    Animation anim = AnimationUtils.loadAnimation(Util.context, R.anim.scale_out_tv);
                    view.startAnimation(anim);
                    anim.setFillAfter(true);
                }
    		}
        });
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    Card getItem(int position) {
        return moviesList.get(position);
    }

    /**
     * Returns 0 for non-Card items, cards with a null type, and types other than MOVIE and ICON.
     * The null check matters because a switch on a null enum throws.
     */
    public int getStyle(Object item) {
        int style = 0;
        if (item instanceof Card) {
            Card card = (Card) item;
            Card.Type type = card.getType();
            if (type != null) {
                switch (type) {
                    case MOVIE:
                        style = R.style.MovieCardSimpleTheme;
                        break;
                    case ICON:
                        style = R.style.IconCardTheme;
                        break;
                }
            }

        }
        return style;
    }
}
