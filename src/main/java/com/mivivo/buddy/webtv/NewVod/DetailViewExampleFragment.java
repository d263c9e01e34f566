/*
 * Shows a Leanback details screen for one video card that arrives as Gson JSON in the launching
 * intent. The screen has an overview row with description, image and three actions, followed by a
 * row of related cards built from the local database. onCreate decodes the card, issues
 * related-video and subtitle requests through MakeWebRequests, then calls setupUi to build the
 * rows. setupUi starts SetDetailsImage, which loads a screen-sized background off the main thread
 * and derives Palette colours into fields. onPostExecute and the click and selection handlers
 * share those colours, the drawable and the views captured in createRowViewHolder to apply the
 * same theming and star rating. Behaviour forks on Util.AppID: for "2", focusing a related card
 * opens it; otherwise a click opens it with a shared-element transition.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.DetailsFragment;
import android.support.v17.leanback.supportleanbackshowcase.app.details.DetailsDescriptionPresenter;
import android.support.v17.leanback.supportleanbackshowcase.cards.presenters.CardPresenterSelector;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import android.support.v17.leanback.supportleanbackshowcase.models.DetailedCard;
import android.support.v17.leanback.supportleanbackshowcase.models.Subtitle;
import android.support.v17.leanback.supportleanbackshowcase.utils.CardListRow;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utilityframe.log.log;
import com.google.gson.Gson;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.database.objects.VodRelatedObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own click, selection and key listener, so all user input for the details rows is
 * routed through the three handler methods below.
 */
public class DetailViewExampleFragment extends DetailsFragment implements OnItemViewClickedListener,
        OnItemViewSelectedListener, View.OnKeyListener {

    /**
     * Intent extra key whose value is a Card serialized with Gson; the handlers that open another
     * details screen write it and onCreate parses it back.
     */
    public static final String EXTRA_CARD = "card";
    /**
     * Shared-element name used both for this screen's enter transition in setupUi and for the
     * scene transition started from a clicked related card.
     */
    public static final String TRANSITION_NAME = "t_for_transition";
    /**
     * Read in onCreate and parsed by Gson into previousFrag, whose runtime type onKey checks.
     */
    public static final String EXTRA_PREVIOUS_FRAG = "previous_fragment";
    /** This details screen's own card, read from its intent. */
    public Card card;

    /**
     * Holds the overview row at index 0 and the related-cards row at index 1;
     * setSelectedPosition(1) in the handlers depends on that order.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private VODObject movie;
    /**
     * Replaced on every relatedMovies call with the list read from DatabaseQueries.
     */
    private ArrayList<VodRelatedObject> related_movies;
    /**
     * Overwritten for each related movie inside relatedMovies, so after the loop it holds only the
     * last movie's subtitles.
     */
    private ArrayList<SubtitleObject> subtitles;
    /**
     * A Handler made with no arguments binds to the Looper of the thread constructing the
     * fragment; SetDetailsImage posts the row drawable through it from its background thread.
     */
    private Handler handler=new Handler();
    private DetailsOverviewRow detailsOverview;
    private ArrayList<Card> related_cards;
    /**
     * The colour fields below are written by SetDetailsImage.doInBackground and read on the main
     * thread; until that finishes they hold the int default 0, which isColorLight treats as dark.
     */
    private Palette palette;
    private BitmapDrawable image_drawable;
    private ViewGroup mDetailsDescriptionFrame;
    private int dominant_color;
    private int dark_color;
    private int actionbar_color;
    private int actionbar_color1;
    private int layout_color;
    /**
     * Actions shown in the overview row; handlers tell them apart by id: 1 plays, 3 jumps to the
     * related row, 2 shows a toast.
     */
    private ArrayObjectAdapter actionAdapter;
    /**
     * Captured in createRowViewHolder, so it stays null until the overview row's view holder has
     * been created.
     */
    private View actionsView;
    private View detailsView;
    private int description_color;
    private LinearLayout descriptionView;
    /**
     * Last row view holder created by the overview presenter; onKey casts its view.
     */
    RowPresenter.ViewHolder viewHolder;
    ViewGroup                viewGroup;
    View view;
    private Context mcontext;
    /**
     * True after the Related action was used; onItemSelected then needs a second distinct card
     * focus before opening a card.
     */
    boolean previousWasRelated;
    /**
     * Number of distinct card focus changes since the last reset; compared against 1 in
     * onItemSelected.
     */
    int count;
    /**
     * Identity (not equals) comparison target for the previously focused card.
     */
    Object last_selected_card;
    Fragment previousFrag;
    /**
     * Counts every onItemSelected callback; for AppID "2" the first two are ignored.
     */
    int countInitialized;

    /**
     * Order matters: card must be parsed before anything else because every later step
     * dereferences it, and a missing EXTRA_CARD leaves card null. setupUi reads card to build the
     * rows, and listeners are registered only after the adapter is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gS = new Gson();
        mcontext = getActivity();
        String target = getActivity().getIntent().getStringExtra(EXTRA_CARD);
        String target1 = getActivity().getIntent().getStringExtra(EXTRA_PREVIOUS_FRAG);
        card = gS.fromJson(target, Card.class);
        previousFrag = gS.fromJson(target1, Fragment.class);
        // Requests related videos for this card's id; relatedMovies later reads the related list
        // from DatabaseQueries rather than from this call.
        MakeWebRequests.getVodRelated(card.getId());

        if(card.getSubtitles().size()>0) {
            // Fetches each subtitle file listed on the card, one request per entry, in list order.
            for (int j = 0; j < card.getSubtitles().size(); j++) {
                log.i("@@subsat");
                MakeWebRequests.getSubtitleFileFromUrl(card.getSubtitles().get(j).getUrl(),mcontext);
            }
        }
        setupUi();
        // The selection counters are reset after setupUi so that any selection state starts from
        // zero before setupEventListeners hooks the handlers in.
        countInitialized=0;
        count=0;
        previousWasRelated=false;
        setupEventListeners();
    }

    /**
     * Builds the overview row, the related row and the presenter mapping, starts the background
     * image task and schedules the entrance transition. relatedMovies runs synchronously here, so
     * the recommended list is complete before the related row is filled.
     */
    private void setupUi() {
        DetailedCard data = new DetailedCard();
        detailsOverview = new DetailsOverviewRow(data);
        // The value read from the extras is replaced at the start of the try below and survives
        // only if card.getLargeimage() throws.
        String image="";
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_CARD)) {
            image = extras.getString(EXTRA_CARD, "");
        }

        // Html.fromHtml with a flags argument exists from API 24 (N); older devices use the
        // one-argument form.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            data.setDescription(Html.fromHtml(card.getDescription(),Html.FROM_HTML_MODE_LEGACY));
        else
            data.setDescription(Html.fromHtml(card.getDescription()));

        // An exception from any setter skips the remaining ones and relatedMovies, leaving the
        // card with no recommendations but still showing the row.
        try {
            image = card.getLargeimage();
            data.setTitle(card.getTitle());
            data.setLargeImage(card.getLargeimage());
            data.setYear(card.getYear());
            data.setLocalImageResource(card.getLocalImageResource());
            relatedMovies(data,card.getId());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Subclassed only to keep references to the created view holder, its parent and two inner
        // views that the theming code later recolours.
        FullWidthDetailsOverviewRowPresenter rowPresenter = new FullWidthDetailsOverviewRowPresenter(
                new DetailsDescriptionPresenter(mcontext)){

            @Override
            protected RowPresenter.ViewHolder createRowViewHolder (ViewGroup parent){
                viewHolder = super.createRowViewHolder(parent);
                viewGroup = parent;
                actionsView = viewHolder.view.findViewById(
                        R.id.details_overview_actions_background);
                detailsView = viewHolder.view.findViewById(R.id.details_frame);
                return viewHolder;
            }
        };

        // The string argument is ignored; the task uses the image URL passed to its constructor,
        // or the placeholder when it is empty.
        new SetDetailsImage(image,detailsOverview).execute("");


        // The helper links the overview image to TRANSITION_NAME so the incoming shared element
        // lands on it.
        FullWidthDetailsOverviewSharedElementHelper mHelper = new FullWidthDetailsOverviewSharedElementHelper();
        mHelper.setSharedElementEnterTransition(getActivity(), TRANSITION_NAME);
        rowPresenter.setListener(mHelper);
        // The overview row is left out of the entrance transition; prepareEntranceTransition here
        // pairs with startEntranceTransition posted below.
        rowPresenter.setParticipatingEntranceTransition(false);
        prepareEntranceTransition();

        // CardListRow gets a presenter without card shadows, while plain ListRow rows keep the
        // default presenter.
        ListRowPresenter shadowDisabledRowPresenter = new ListRowPresenter();
        shadowDisabledRowPresenter.setShadowEnabled(false);

        // Setup action and detail row.
        ClassPresenterSelector rowPresenterSelector = new ClassPresenterSelector();
        rowPresenterSelector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        rowPresenterSelector.addClassPresenter(CardListRow.class, shadowDisabledRowPresenter);
        rowPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(rowPresenterSelector);


        actionAdapter = new ArrayObjectAdapter();
        // Added order fixes the on-screen order Play, Related, Buy, which differs from the id
        // order.
        actionAdapter.add(new Action(1, getString(R.string.action_play)));
        actionAdapter.add(new Action(3, getString(R.string.action_related)));
        actionAdapter.add(new Action(2, getString(R.string.action_buy)));

        detailsOverview.setActionsAdapter(actionAdapter);

        mRowsAdapter.add(detailsOverview);

        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(mcontext));

        // The loop variable hides the field card only inside this loop; data.getRecommended() was
        // filled by relatedMovies above.
        for (Card card: data.getRecommended()) {
            listRowAdapter.add(card);
        }

        // This row is added second, making it adapter position 1.
        HeaderItem header = new HeaderItem(1, getString(R.string.header_recommended));
        mRowsAdapter.add(new CardListRow(header, listRowAdapter, null));

        setAdapter(mRowsAdapter);

        // Starts the entrance transition 600 ms later; if the fragment is no longer in a usable
        // state the exception is printed and the transition is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    startEntranceTransition();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // trigger enter
            }
        }, 600);


    }

    /**
     * Key listener. For AppID "2" a released BACK key is consumed (returns true) and may open a
     * new DetailViewExampleActivity without extras; BACK press-down and other keys return false.
     * For other AppIDs the event is forwarded to the activity's onKeyDown and its result returned.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean        flag=false;

        if (Util.AppID.equalsIgnoreCase("2")) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                // Only when previousFrag was parsed as a PageAndListRowFragment.CategoriesFragment
                // is a new details activity started; the image lookups before it do not affect the
                // intent.
                if (previousFrag instanceof PageAndListRowFragment.CategoriesFragment) {
                    ImageCardView imgView = (ImageCardView) viewHolder.view;
                    View image = imgView.getMainImageView();
                    Intent intent = new Intent(mcontext, DetailViewExampleActivity.class);

                    startActivity(intent);
                    log.i("@@frodo");
                }
                flag=true;
            }

        }
        else
        {
            flag = super.getActivity().onKeyDown(event.getKeyCode(), event);

        }
        return flag;
    }

    /**
     * Returns whether a weighted sum of the red, green and blue channels exceeds 155. The three
     * weights add up to 1.0, so white (255,255,255) scores 255 and counts as light, pure red
     * (255,0,0) scores about 76 and counts as dark, and grey 160 is light while grey 150 is dark.
     */
    public boolean isColorLight(int color){
        double darkness = (0.299 * Color.red(color)) + ((0.487* Color.green(color))) + (0.214 * Color.blue(color));
        log.i("@@@red "+Color.red(color));
        log.i("@@@green "+Color.green(color));
        log.i("@@@blue "+Color.blue(color));
        log.i("@@@darkness "+darkness);
        if(darkness > 155){
            // It's a light color
            return true;
        }else{
            // It's a dark color
            return false;
        }
    }

    /**
     * Selection-driven navigation is enabled only for AppID "2"; clicks are handled in every mode.
     */
    private void setupEventListeners() {
        if (Util.AppID.equalsIgnoreCase("2")) {
            setOnItemViewSelectedListener(this);
        }
        setOnItemViewClickedListener(this);
    }

    /**
     * Handles clicks. A Card opens a new details screen with the card JSON under EXTRA_CARD; an
     * Action is dispatched by id. Related moves focus to the card row and re-applies the palette
     * theming and stars, Play checks the subscription, and Buy shows a toast.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder,
                              Row row) {
        log.i("@@DetailsFragment onItemClicked");
        if (item instanceof Card) {

            if(!Util.AppID.equalsIgnoreCase("2")) {
                // Requires the item view to be an ImageCardView; its main image becomes the shared
                // element named TRANSITION_NAME for the new screen.
                ImageCardView imgView = (ImageCardView) itemViewHolder.view;
                View image = imgView.getMainImageView();
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), image,
                        TRANSITION_NAME).toBundle();
                Intent intent = new Intent(mcontext, DetailViewExampleActivity.class);
                Gson gS = new Gson();
                Card c = (Card) item;
                String target = gS.toJson(c);
                intent.putExtra(DetailViewExampleFragment.EXTRA_CARD,target);

                startActivity(intent, bundle);
            }
            else
            {
                // For AppID "2" the new screen opens without a scene transition.
                Intent intent = new Intent(mcontext, DetailViewExampleActivity.class);
                Gson gS = new Gson();
                Card c = (Card) item;
                String target = gS.toJson(c);
                intent.putExtra(DetailViewExampleFragment.EXTRA_CARD,target);
                startActivity(intent);
            }

        }
        if (item instanceof Action) {
            Action action = (Action) item;


            if(action.getId() == 3){
                // As on selecting Related: the related card that gets the focus does not open.
                previousWasRelated = true;
                // count restarts here so the card that receives focus from setSelectedPosition(1)
                // is counted as the first distinct focus.
                count = 0;
                setSelectedPosition(1);
                TextView primary_text = (TextView) getView().findViewById(R.id.primary_text);
                TextView secondary_text_first = (TextView) getView().findViewById(R.id.secondary_text_first);
                TextView secondary_text_second = (TextView) getView().findViewById(R.id.secondary_text_second);
                // Re-applies the theming that onPostExecute first set, using the colours already
                // stored by SetDetailsImage.
                getView().setBackground(image_drawable);
                try {
                    // A light dominant colour is swapped for the dark vibrant swatch so the
                    // details frame stays dark; if detailsView is still null the exception is
                    // printed and the frame keeps its colour.
                    if(isColorLight(dominant_color))
                        detailsView.setBackgroundColor(dark_color);
                    else
                        detailsView.setBackgroundColor(dominant_color);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // With a light muted swatch, text and action bar use the ordinary muted swatch
                // instead; otherwise the light muted swatch is used.
                if(isColorLight(actionbar_color)) {
                    primary_text.setTextColor(actionbar_color1);
                    secondary_text_first.setTextColor(actionbar_color1);
                    secondary_text_second.setTextColor(actionbar_color1);
                    actionsView.setBackgroundColor(actionbar_color1);
                }
                else
                {
                    primary_text.setTextColor(actionbar_color);
                    secondary_text_first.setTextColor(actionbar_color);
                    secondary_text_second.setTextColor(actionbar_color);
                    actionsView.setBackgroundColor(actionbar_color);
                }

                ImageView first_star = (ImageView) getView().findViewById(R.id.first_star);
                ImageView second_star =(ImageView) getView().findViewById(R.id.second_star);
                ImageView third_star =(ImageView) getView().findViewById(R.id.third_star);
                ImageView fourth_star =(ImageView) getView().findViewById(R.id.fourth_star);
                ImageView fifth_star =(ImageView) getView().findViewById(R.id.fifth_star);

                // Rating on a 0-5 scale: card.getRate() must be empty or a decimal integer, since
                // Integer.parseInt throws otherwise. For n from 1 to 4, stars n+1 to 5 are set off
                // and stars 1 to n keep their current images; 0 turns all off, 5 turns all yellow,
                // and other values change nothing. Example: rate "3" turns off stars 4 and 5.
                if(!card.getRate().equals(""))
                {
                    int rate = Integer.parseInt(card.getRate());
                    if(rate ==0){
                        first_star.setImageResource(R.drawable.ic_star_off);
                        second_star.setImageResource(R.drawable.ic_star_off);
                        third_star.setImageResource(R.drawable.ic_star_off);
                        fourth_star.setImageResource(R.drawable.ic_star_off);
                        fifth_star.setImageResource(R.drawable.ic_star_off);
                    }
                    else if(rate ==1){
                        second_star.setImageResource(R.drawable.ic_star_off);
                        third_star.setImageResource(R.drawable.ic_star_off);
                        fourth_star.setImageResource(R.drawable.ic_star_off);
                        fifth_star.setImageResource(R.drawable.ic_star_off);
                    }
                    else if(rate ==2) {
                        third_star.setImageResource(R.drawable.ic_star_off);
                        fourth_star.setImageResource(R.drawable.ic_star_off);
                        fifth_star.setImageResource(R.drawable.ic_star_off);
                    }
                    else if(rate ==3) {
                        fourth_star.setImageResource(R.drawable.ic_star_off);
                        fifth_star.setImageResource(R.drawable.ic_star_off);
                    }
                    else if(rate ==4) {
                        fifth_star.setImageResource(R.drawable.ic_star_off);
                    }
                    else if(rate ==5){
                        first_star.setImageResource(R.drawable.ic_star_on_yellow);
                        second_star.setImageResource(R.drawable.ic_star_on_yellow);
                        third_star.setImageResource(R.drawable.ic_star_on_yellow);
                        fourth_star.setImageResource(R.drawable.ic_star_on_yellow);
                        fifth_star.setImageResource(R.drawable.ic_star_on_yellow);
                    }
                }

            }
            else if(action.getId() == 1){

                // Playback is allowed only while the stored DAYSLEFT value is above 0; a missing
                // key reads as 0 and shows the subscription-ended dialog instead.
                if (Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) > 0) {
                    Intent intent = new Intent(mcontext, VideoExampleActivity.class);
                    Gson gS = new Gson();
                    String target = gS.toJson(card);
                    intent.putExtra("", target);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(mcontext)
                            .setMessage(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, "")).
                                    setCancelable(true).show();
                }

            }
            else if(action.getId() == 2){
                Toast.makeText(mcontext, getString(R.string.action_movie_free), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(mcontext, getString(R.string.action_cicked), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Selection handler that acts only for AppID "2" and only from the third callback on. A
     * focused card opens its details screen, and a focused action runs the same branch as its
     * click, with Related also clearing count. Every other action clears previousWasRelated and
     * count.
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder,
                               Row row) {
        log.i("@@DetailsFragment onItemSelected");
        countInitialized++;
        if(Util.AppID.equalsIgnoreCase("2")) {

            if(countInitialized>2) {

                if (item instanceof Card) {

                    // Leanback reports the card that focus lands on more than once: count each card once.
                    if (item != last_selected_card)
                        count++;
                    last_selected_card = item;
                    // Example after Related: count is 0, focus lands on card A so count becomes 1
                    // and nothing opens; moving to card B makes count 2 and opens B. Without
                    // Related, the first distinct card focused opens immediately.
                    if ((previousWasRelated && count > 1) || !previousWasRelated) {

                        previousWasRelated = false;
                        count = 0;
                        Intent intent = new Intent(mcontext, DetailViewExampleActivity.class);
                        Gson gS = new Gson();
                        Card c = (Card) item;
                        String target = gS.toJson(c);
                        intent.putExtra(DetailViewExampleFragment.EXTRA_CARD, target);

                        startActivity(intent);
                    }
                }


                if (item instanceof Action) {
                    Action action = (Action) item;
                    if (action.getId() == 3) {
                        previousWasRelated = true;
                        count = 0;
                        // Moves to the related row without animation; the resulting card focus is
                        // caught by the count check above.
                        setSelectedPosition(1, false);
                        TextView primary_text = (TextView) getView().findViewById(R.id.primary_text);
                        TextView secondary_text_first = (TextView) getView().findViewById(R.id.secondary_text_first);
                        TextView secondary_text_second = (TextView) getView().findViewById(R.id.secondary_text_second);
                        getView().setBackground(image_drawable);
                        try {
                            if (isColorLight(dominant_color))
                                detailsView.setBackgroundColor(dark_color);
                            else
                                detailsView.setBackgroundColor(dominant_color);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (isColorLight(actionbar_color)) {
                            primary_text.setTextColor(actionbar_color1);
                            secondary_text_first.setTextColor(actionbar_color1);
                            secondary_text_second.setTextColor(actionbar_color1);
                            actionsView.setBackgroundColor(actionbar_color1);
                        } else {
                            primary_text.setTextColor(actionbar_color);
                            secondary_text_first.setTextColor(actionbar_color);
                            secondary_text_second.setTextColor(actionbar_color);
                            actionsView.setBackgroundColor(actionbar_color);
                        }

                        ImageView first_star = (ImageView) getView().findViewById(R.id.first_star);
                        ImageView second_star = (ImageView) getView().findViewById(R.id.second_star);
                        ImageView third_star = (ImageView) getView().findViewById(R.id.third_star);
                        ImageView fourth_star = (ImageView) getView().findViewById(R.id.fourth_star);
                        ImageView fifth_star = (ImageView) getView().findViewById(R.id.fifth_star);

                        // Same 0-5 star mapping as in onItemClicked, with the same requirement
                        // that the rate be empty or numeric.
                        if (!card.getRate().equals("")) {
                            int rate = Integer.parseInt(card.getRate());
                            if (rate == 0) {
                                first_star.setImageResource(R.drawable.ic_star_off);
                                second_star.setImageResource(R.drawable.ic_star_off);
                                third_star.setImageResource(R.drawable.ic_star_off);
                                fourth_star.setImageResource(R.drawable.ic_star_off);
                                fifth_star.setImageResource(R.drawable.ic_star_off);
                            } else if (rate == 1) {
                                second_star.setImageResource(R.drawable.ic_star_off);
                                third_star.setImageResource(R.drawable.ic_star_off);
                                fourth_star.setImageResource(R.drawable.ic_star_off);
                                fifth_star.setImageResource(R.drawable.ic_star_off);
                            } else if (rate == 2) {
                                third_star.setImageResource(R.drawable.ic_star_off);
                                fourth_star.setImageResource(R.drawable.ic_star_off);
                                fifth_star.setImageResource(R.drawable.ic_star_off);
                            } else if (rate == 3) {
                                fourth_star.setImageResource(R.drawable.ic_star_off);
                                fifth_star.setImageResource(R.drawable.ic_star_off);
                            } else if (rate == 4) {
                                fifth_star.setImageResource(R.drawable.ic_star_off);
                            } else if (rate == 5) {
                                first_star.setImageResource(R.drawable.ic_star_on_yellow);
                                second_star.setImageResource(R.drawable.ic_star_on_yellow);
                                third_star.setImageResource(R.drawable.ic_star_on_yellow);
                                fourth_star.setImageResource(R.drawable.ic_star_on_yellow);
                                fifth_star.setImageResource(R.drawable.ic_star_on_yellow);
                            }
                        }

                    } else if (action.getId() == 1) {
                        previousWasRelated = false;
                        count = 0;

                        if (Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) > 0) {
                            Intent intent = new Intent(mcontext, VideoExampleActivity.class);
                            Gson gS = new Gson();
                            String target = gS.toJson(card);
                            intent.putExtra("", target);
                            startActivity(intent);
                        } else {
                            new AlertDialog.Builder(mcontext)
                                    .setMessage(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, "")).
                                            setCancelable(true).show();
                        }

                    } else if (action.getId() == 2) {
                        previousWasRelated = false;
                        count = 0;
                        Toast.makeText(mcontext, getString(R.string.action_movie_free), Toast.LENGTH_LONG).show();
                    } else {
                        previousWasRelated = false;
                        count = 0;
                        Toast.makeText(mcontext, getString(R.string.action_cicked), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
    }

    /**
     * Builds one Card per related entry read from DatabaseQueries and passes each to
     * d.setRecommended; the id argument is not read. Entries whose VOD lookup returns null are
     * skipped. A NullPointerException ends the loop silently, keeping the cards already passed to
     * d, while other exceptions are printed.
     */
    public void relatedMovies(DetailedCard d,String id)
    {
        log.i("@@related1");
        try {
            related_movies = DatabaseQueries.getVodRelated();

            log.i("@@related7 "+related_movies.toString());
            for (int i = 0; i < related_movies.size(); i++) {

                // Also overwrites the field movie, so after the loop it refers to the last related
                // VOD found.
                movie = DatabaseQueries.getVODById(related_movies.get(i).id);

                if (movie != null) {
                    Card c = new Card();
                    log.i("@@related9 "+movie.toString());
                    c.setTitle(movie.title);
                    c.setId(movie.id);
                    c.setDescription(movie.description);
                    c.setLargeImage(movie.largeimage);
                    c.setToken(movie.token);
                    c.setTitle(movie.title);
                    c.setType(Card.Type.MOVIE);
                    c.setIcon(movie.icon);
                    c.setRate(movie.rate);
                    c.setLargeImage(movie.largeimage);
                    c.setYear(movie.year);
                    c.setMovieUrl(movie.url);
                    subtitles = DatabaseQueries.getVODSubtitles(movie.id);

                    // Each subtitle row of this VOD is copied into a Subtitle and handed to the
                    // card one at a time through setSubtitles.
                    for(int j=0;j<subtitles.size();j++)
                    {
                        Subtitle subtitle = new Subtitle();
                        subtitle.setTitle(subtitles.get(j).title);
                        subtitle.setUrl(subtitles.get(j).url);
                        subtitle.setVodID(subtitles.get(j).vodid);
                        c.setSubtitles(subtitle);
                    }
                    // The local image resource is derived from the icon value through
                    // VODObject.getFilename.
                    c.setLocalImageResource(VODObject.getFilename(movie.icon));
                    d.setRecommended(c);
                }
            }
            log.i("@@related8");
        }
        catch (NullPointerException nullexception)
        {

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on an AsyncTask so that Picasso's synchronous get(), which may not be called on the
     * main thread, can load and resize the background. It then extracts Palette swatches into the
     * fragment's colour fields, and onPostExecute applies them on the main thread.
     */
    public class SetDetailsImage extends AsyncTask<String,String,String> {
        /**
         * Image URL and row are fixed at construction; detailsOverview here hides the fragment
         * field of the same name and is the same row passed from setupUi.
         */
        private String image;
        private DetailsOverviewRow detailsOverview;

        public SetDetailsImage(String anImage,DetailsOverviewRow aDetailsOverview)
        {
            super();
            image = anImage;
            detailsOverview = aDetailsOverview;
        }

        /**
         * Nothing is loaded unless Global.screenWidth and Global.screenHeight are both positive;
         * in that case image_drawable stays null and the colours keep their previous values. The
         * returned "ok" is not read by onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {

            try {

                    if (Global.screenWidth>0 && Global.screenHeight>0) {
                        try {
                            // An empty URL loads the no_image_available resource directly, so
                            // Palette still gets a bitmap to analyse.
                            if (!image.equalsIgnoreCase("")) {
                                image_drawable = new BitmapDrawable(getResources(), Picasso.with(mcontext).load(image).placeholder(R.drawable.no_image_available).error(R.drawable.no_image_available).resize(Global.screenWidth, Global.screenHeight).centerCrop().get());
                            } else
                            {
                                image_drawable = new BitmapDrawable(getResources(), Picasso.with(mcontext).load(R.drawable.no_image_available).resize(Global.screenWidth, Global.screenHeight).centerCrop().get());
                            }


                        } catch (IOException ioexception) {
                            image_drawable = new BitmapDrawable(getResources(), Picasso.with(mcontext).load(R.drawable.no_image_available).placeholder(R.drawable.no_image_available).error(R.drawable.no_image_available).resize(Global.screenWidth, Global.screenHeight).centerCrop().get());
                        }

                        // Only AppID "1" or "4" also show the image in the overview row; the
                        // update is posted to the handler because row changes must happen on its
                        // Looper thread, and the final local gives the Runnable a stable
                        // reference.
                        if(Util.AppID.equalsIgnoreCase("1") || Util.AppID.equalsIgnoreCase("4")) {
                            final BitmapDrawable row_drawable = image_drawable;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    detailsOverview.setImageDrawable(row_drawable);
                                }
                            });
                        }

                        Bitmap image_bitmap = image_drawable.getBitmap();
                        // Each Palette getter returns the given resource colour when the bitmap
                        // has no swatch of that kind, so every colour field receives a value once
                        // this point is reached.
                        palette = Palette.from(image_bitmap).generate();
                        dominant_color = palette.getDominantColor(ContextCompat.getColor(mcontext, R.color.detail_view_background));
                        actionbar_color  = palette.getLightMutedColor(ContextCompat.getColor(mcontext, R.color.detail_view_actionbar_background));
                        actionbar_color1  = palette.getMutedColor(ContextCompat.getColor(mcontext, R.color.detail_view_actionbar_background));
                        dark_color  = palette.getDarkVibrantColor(ContextCompat.getColor(mcontext, R.color.default_background));
                        layout_color  = palette.getLightVibrantColor(ContextCompat.getColor(mcontext, R.color.detail_view_actionbar_background));

                    }
            }
            catch (Exception exception)
            {
                // Any other failure, such as getResources on a detached fragment, leads here; the
                // placeholder is loaded only while getActivity() is non-null, and its own
                // IOException is printed.
                try {
                    if(getActivity()!=null) {
                        image_drawable = new BitmapDrawable(getResources(), Picasso.with(mcontext).load(R.drawable.no_image_available).placeholder(R.drawable.no_image_available).error(R.drawable.no_image_available).resize(Global.screenWidth, Global.screenHeight).centerCrop().get());
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                exception.printStackTrace();
            }
            return "ok";
        }

        /**
         * Runs on the main thread after loading and applies the background, the palette colours
         * and the star rating. It first checks view, activity and isAdded because the task can
         * finish after the fragment has left the screen. Any exception is printed and leaves the
         * remaining theming undone.
         */
        @Override
        protected void onPostExecute(String result) {

            if(getView()!=null && getActivity()!=null && isAdded()) {
                try {
                    TextView primary_text = (TextView) getView().findViewById(R.id.primary_text);
                    TextView secondary_text_first = (TextView) getView().findViewById(R.id.secondary_text_first);
                    TextView secondary_text_second = (TextView) getView().findViewById(R.id.secondary_text_second);
                    getView().setBackground(image_drawable);
                    try {
                        // detailsView is null until the overview row's view holder exists, so the
                        // frame colour is set only after that.
                        if(detailsView!=null) {
                            if (isColorLight(dominant_color))
                                detailsView.setBackgroundColor(dark_color);
                            else
                                detailsView.setBackgroundColor(dominant_color);
                        }
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }

                    if(isColorLight(actionbar_color)) {
                        primary_text.setTextColor(actionbar_color1);
                        secondary_text_first.setTextColor(actionbar_color1);
                        secondary_text_second.setTextColor(actionbar_color1);
                        actionsView.setBackgroundColor(actionbar_color1);
                    }
                    else
                    {
                        if(primary_text!=null)
                        primary_text.setTextColor(actionbar_color);
                        if(secondary_text_first!=null)
                        secondary_text_first.setTextColor(actionbar_color);
                        if(secondary_text_second!=null)
                        secondary_text_second.setTextColor(actionbar_color);
                        if(actionsView!=null)
                        actionsView.setBackgroundColor(actionbar_color);
                    }

                    ImageView first_star = (ImageView) getView().findViewById(R.id.first_star);
                    ImageView second_star =(ImageView) getView().findViewById(R.id.second_star);
                    ImageView third_star =(ImageView) getView().findViewById(R.id.third_star);
                    ImageView fourth_star =(ImageView) getView().findViewById(R.id.fourth_star);
                    ImageView fifth_star =(ImageView) getView().findViewById(R.id.fifth_star);

                    // Rating on a 0-10 scale mapped in pairs: 1-2 turn off stars 2-5, 3-4 turn off
                    // 3-5, 5-6 turn off 4-5, 7-8 turn off star 5, and 9-10 turn all five yellow. 0
                    // turns all off, and other numbers change nothing. Stars not touched keep
                    // their layout images. Example: rate "7" turns off only the fifth star.
                    if(!card.getRate().equals(""))
                    {
                        int rate = Integer.parseInt(card.getRate());
                        if(rate ==0){
                            first_star.setImageResource(R.drawable.ic_star_off);
                            second_star.setImageResource(R.drawable.ic_star_off);
                            third_star.setImageResource(R.drawable.ic_star_off);
                            fourth_star.setImageResource(R.drawable.ic_star_off);
                            fifth_star.setImageResource(R.drawable.ic_star_off);
                        }
                        else if(rate ==1 || rate ==2){
                            second_star.setImageResource(R.drawable.ic_star_off);
                            third_star.setImageResource(R.drawable.ic_star_off);
                            fourth_star.setImageResource(R.drawable.ic_star_off);
                            fifth_star.setImageResource(R.drawable.ic_star_off);
                        }
                        else if(rate ==3 || rate ==4) {
                            third_star.setImageResource(R.drawable.ic_star_off);
                            fourth_star.setImageResource(R.drawable.ic_star_off);
                            fifth_star.setImageResource(R.drawable.ic_star_off);
                        }
                        else if(rate ==5 || rate ==6) {
                            fourth_star.setImageResource(R.drawable.ic_star_off);
                            fifth_star.setImageResource(R.drawable.ic_star_off);
                        }
                        else if(rate ==7 || rate ==8) {
                            fifth_star.setImageResource(R.drawable.ic_star_off);
                        }
                        else if(rate ==9 || rate ==10){
                            first_star.setImageResource(R.drawable.ic_star_on_yellow);
                            second_star.setImageResource(R.drawable.ic_star_on_yellow);
                            third_star.setImageResource(R.drawable.ic_star_on_yellow);
                            fourth_star.setImageResource(R.drawable.ic_star_on_yellow);
                            fifth_star.setImageResource(R.drawable.ic_star_on_yellow);
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
