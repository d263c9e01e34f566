/*
 * Builds a leanback rows screen of video-on-demand cards: top rated, new releases, recommended and
 * most watched, plus a genres row when Util.AppID is "2". onActivityCreated posts four AsyncTask
 * loaders through the Handler; they fill shared list fields from DatabaseQueries on background
 * threads. setupRowAdapter then schedules row builders that append rows to mRowsAdapter and call
 * notifyDataReady on the host BrowseFragment. A movie card either opens DetailViewExampleActivity
 * with the card as a JSON extra, or opens VodPinActivity and parks the card in static fields so
 * onResume can open it once the entered password matches the cached pin. onStop sends an exit
 * analytics log.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.RowsFragment;
import android.support.v17.leanback.supportleanbackshowcase.cards.presenters.CardPresenterSelector;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import android.support.v17.leanback.supportleanbackshowcase.models.CardRow;
import android.support.v17.leanback.supportleanbackshowcase.models.Subtitle;
import android.support.v17.leanback.supportleanbackshowcase.utils.CardListRow;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SectionRow;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.Gson;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.VODCategoryObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.database.objects.VodMostWatchedObject;
import com.mivivo.buddy.webtv.database.objects.VodRecommendedObject;
import com.mivivo.buddy.webtv.database.objects.VodTopRatedObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands mMainFragmentAdapter to a host BrowseFragment, which uses it to drive entrance transitions
 * and to learn when rows are ready.
 */
public class CardExampleFragment extends RowsFragment implements Serializable,BrowseFragment.MainFragmentAdapterProvider {

    /**
     * Card waiting for PIN entry. The pin branches of both listeners set it before starting
     * VodPinActivity, and onResume reads it and clears it. It is static, so every instance of this
     * fragment shares it.
     */
    private static Card selectedCard;
    /**
     * Filled by GetSubCategory on a background thread and read by createHome to build the genres
     * row; it stays null until that task has run.
     */
    private List<VODCategoryObject> categories;
    /**
     * Category names in query order, with one extra slot at the end that is left null.
     */
    public static String[] values;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that constructs
     * the fragment; every post and postDelayed in this class runs there.
     */
    private Handler handler = new Handler ();

    /**
     * Result of the latest new-releases query, replaced on each createHome call.
     */
    public ArrayList<VODObject> vod;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Entries set by MostWatchedMovies; createMostWatched resolves each id to a full VODObject
     * with getVODById.
     */
    private ArrayList<VodMostWatchedObject> most_watched_movies;
    /**
     * Scratch field reused by the three id-based row builders for the entry being converted.
     */
    private VODObject movie;
    /**
     * Most-watched row, rebuilt each time createMostWatched runs.
     */
    private CardRow most_watched_row;
    /**
     * Genres row built by createHome when the app id is "2".
     */
    private CardRow row;
    private ArrayList<VodRecommendedObject> recommended_movies;
    private ArrayList<VodTopRatedObject> top_rated_movies;
    /**
     * Scratch holder for the subtitle query of the movie currently being converted; each builder
     * overwrites it.
     */
    private ArrayList<SubtitleObject> subtitles;
    /**
     * Poster view of the PIN-protected card, kept so onResume can use it as the shared element of
     * the scene transition.
     */
    private static ImageView selectedImageView;
    Fragment homeFragment;

    /**
     * Forwards the host's entrance-transition state to this RowsFragment's own
     * setEntranceTransitionState.
     */
    private BrowseFragment.MainFragmentAdapter mMainFragmentAdapter =
            new BrowseFragment.MainFragmentAdapter(this){
                @Override
                public void setEntranceTransitionState(boolean state) {
                    CardExampleFragment.this.setEntranceTransitionState(state);
                }
            };

    /**
     * Stored PIN, reloaded from shared preferences each time a protected card is chosen and
     * compared with VodPinActivity.password_entered. It starts empty and is static, so it survives
     * fragment recreation.
     */
    private static String pin = "";
    /**
     * Counts selection callbacks since the last onActivityCreated, so the selection listener can
     * skip the first ones.
     */
    int countInitialized;

    /**
     * Posted to the handler as a plain Runnable, so its run() executes on the handler's thread and
     * this Thread object is not started here.
     */
    Thread GetSubCategory = new Thread(new Runnable ()
    {
        @Override
        public void run()
        {
            new GetSubCategory().execute ("");
        }
    });
    /**
     * Each runnable creates a new task instance, because an AsyncTask can be executed only once.
     */
    private Runnable MostWatchedMovies = new Runnable(){
        @Override
        public void run(){
            new MostWatchedMovies().execute("");
        }
    };

    private Runnable TopRatedMovies = new Runnable(){
        @Override
        public void run(){
            new TopRatedMovies().execute("");
        }
    };

    private Runnable RecommendedForYou = new Runnable(){
        @Override
        public void run(){
            new RecommendedForYou().execute("");
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // removeCallbacks drops a still-pending post of the same runnable before reposting, so a
        // repeated onActivityCreated queues each loader once. The handler runs the posts in order:
        // most watched, recommended, top rated, categories. execute() then runs their background
        // work in that order on AsyncTask's serial executor.
        handler.removeCallbacks(MostWatchedMovies);
        handler.post(MostWatchedMovies);

        handler.removeCallbacks(RecommendedForYou);
        handler.post(RecommendedForYou);

        handler.removeCallbacks(TopRatedMovies);
        handler.post(TopRatedMovies);

        handler.removeCallbacks(GetSubCategory);
        handler.post(GetSubCategory);

        // Padding goes on the container that holds this fragment's view, not on the rows
        // themselves.
        View parent = (View)getView().getParent();

        // Fragment.getContext exists only from API 23; on older devices the same integer resources
        // are read through the activity. Start and end both use home_padding_start, and bottom
        // padding is zero.
        if(Build.VERSION.SDK_INT >= 23) {
            parent.setPaddingRelative(getContext().getResources().getInteger(R.integer.home_padding_start), getContext().getResources().getInteger(R.integer.home_padding_top), getContext().getResources().getInteger(R.integer.home_padding_start), 0);
        } else {
            parent.setPaddingRelative(getActivity().getResources().getInteger(R.integer.home_padding_start), getActivity().getResources().getInteger(R.integer.home_padding_top), getActivity().getResources().getInteger(R.integer.home_padding_start), 0);
        }
        // Reset here so that each new creation again skips its first selection callbacks.
        countInitialized = 0;
        PageAndListRowFragment.isHome = true;

        // With app id "2", moving focus onto a card acts like a click: genre cards open a category
        // screen and movie cards go through the PIN check.
        if(Util.AppID.equalsIgnoreCase("2")) {
            setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                    /* Objects of type Card are used to represent all Cards shown in the UI */
                    @Override
                    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                               RowPresenter.ViewHolder rowViewHolder, Row row) {
                        countInitialized++;
                        log.i("@@onItemSelected  " + countInitialized);
                        // the first selections happen while the rows are being laid out
                        if(Util.AppID.equalsIgnoreCase("2") && countInitialized > 2) {
                            log.i("@@onItemSelected processing onSelect");
                            if (item instanceof Card) {
                                View view = itemViewHolder.view;
                                if (view instanceof ImageCardView) {
                                    // ICON cards are the genre entries built by createHome; their
                                    // title is passed to CategoriesFragment as the category to
                                    // show.
                                    if (((Card) item).getType().equals(Card.Type.ICON)) {
                                        final int position = getSelectedPosition();
                                        log.i("@@card row " + position);
                                        final String title = ((Card) item).getTitle();
                                        PageAndListRowFragment.CategoriesFragment frag = null;

                                        try {

                                            // The host fragment is taken from the adapter so that
                                            // it can be handed to the category fragment and hidden
                                            // in the same transaction.
                                            homeFragment = getMainFragmentAdapter ().getFragment();
                                            frag = PageAndListRowFragment.CategoriesFragment.newInstance(title, homeFragment);
                                        } catch (Exception e) {
                                            e.printStackTrace ();
                                        }

                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        // Hides the home fragment with a fade, then either shows
                                        // the category fragment or adds it on the parent view's
                                        // container id under tag "CAT". Adding it to the back
                                        // stack lets Back reverse the hide and the add.
                                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                                                .hide(getMainFragmentAdapter ().getFragment());
                                        if (frag.isAdded()) {
                                            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                                                    .show(frag);
                                        } else {
                                            fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), frag, "CAT")
                                                    .addToBackStack("CAT");
                                        }
                                        // commitAllowingStateLoss lets the commit run even after
                                        // the activity has saved its state; the transaction is
                                        // then not restored if the activity is recreated.
                                        fragmentTransaction.commitAllowingStateLoss();
                                    } else {
                                        Card card = (Card) item;
                                        // Protected when the card's flag is 1. The second clause
                                        // adds cases where VodPinActivity.password_entered is the
                                        // empty string and also compares equal to pin.
                                        if (card.isPinProtected() == 1 || (utility.stringCompareIgnoreCase(pin, VodPinActivity.password_entered) && "".equals(VodPinActivity.password_entered))) {
                                            log.i("movie is pin protected");
                                            // The pin is refreshed before the dialog opens, so
                                            // onResume compares the entered password against the
                                            // currently stored value.
                                            pin = Global.shared_preference.getString (BraradexCacheKey.PIN, "");
                                            Intent i = new Intent ();
                                            i.setClass (getActivity (), VodPinActivity.class);
                                            // Card and poster are parked in static fields because
                                            // startActivity returns at once; the match check
                                            // happens in onResume after VodPinActivity closes.
                                            selectedCard = card;
                                            selectedImageView = ((ImageCardView) itemViewHolder.view).getMainImageView ();
                                            i.putExtra (Util.PASSWORD_DIALOG_TITLE, getActivity ().getResources ().getString (R.string.password));
                                            startActivity (i);
                                        } else {
                                            log.i("movie is not pin protected or pin was entered");
                                            // Unprotected movies go straight to details; the whole
                                            // card, subtitles included, is sent as a Gson JSON
                                            // string in the "card" extra.
                                            Intent i = new Intent(getActivity().getBaseContext(), DetailViewExampleActivity.class);
                                            Gson gS = new Gson();
                                            String target = gS.toJson(card);
                                            i.putExtra("card", target);
                                            startActivity(i);
                                        }
                                    }
                                }
                            }
                        }

                    }
                });

        }
        // The click listener is installed for every app id; for app id "2" it runs alongside the
        // selection listener.
        setOnItemViewClickedListener ( new OnItemViewClickedListener () {
            /* Objects of type Card are used to represent all Cards shown in the UI */
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Card) {
                    log.i("@@onItemClicked");
                    View view = itemViewHolder.view;
                    if (view instanceof ImageCardView) {
                        // Clicking a genre card only logs the selected row position; genre
                        // navigation happens on selection.
                        if (((Card) item).getType().equals(Card.Type.ICON)) {
                            final int position = getSelectedPosition();
                            log.i("@@card row " + position);
                            final String title = ((Card)item).getTitle();
                        } else {
                            Card card = (Card) item;
                            if (card.isPinProtected() == 1 || (utility.stringCompareIgnoreCase(pin, VodPinActivity.password_entered) && "".equals(VodPinActivity.password_entered))) {
                                log.i("movie is pin protected");
                                pin = Global.shared_preference.getString (BraradexCacheKey.PIN, "");
                                Intent i = new Intent ();
                                i.setClass (getActivity (), VodPinActivity.class);
                                selectedCard = card;
                                selectedImageView = ((ImageCardView) itemViewHolder.view).getMainImageView ();
                                i.putExtra (Util.PASSWORD_DIALOG_TITLE, getActivity ().getResources ().getString (R.string.password));
                                startActivity (i);
                            } else {
                                log.i("movie is not pin protected or pin was entered");
                                ImageView imageView = ((ImageCardView) itemViewHolder.view).getMainImageView ();
                                // Builds a shared-element transition from the card's poster under
                                // the name "t_for_transition", passed with the details intent.
                                Bundle bundle = ActivityOptionsCompat.
                                        makeSceneTransitionAnimation (getActivity (), imageView, "t_for_transition").toBundle ();
                                Intent i = new Intent(getActivity().getBaseContext(), DetailViewExampleActivity.class);
                                Gson gS = new Gson();
                                String target = gS.toJson(card);
                                i.putExtra("card", target);

                                startActivity(i, bundle);

                            }
                        }
                    }
                }
            }
        } );

        // Built after both listeners are set, so the rows that arrive later are wired from the
        // start.
        setupRowAdapter ();

        if(Util.AppID.equalsIgnoreCase("2")) {

            // Only children already laid out at this moment are made focusable in touch mode; rows
            // added later by the delayed builders are not changed here.
            int count = getVerticalGridView ().getChildCount ();
            log.i ("@@count " + count);
            for (int i = 0; i < count; i++) {
                View child = getVerticalGridView ().getChildAt (i);
                child.setFocusableInTouchMode (true);
            }
        }

        try{
            // Tells the host the fragment is ready even before any rows exist; any exception, for
            // example when no host is attached, is printed and ignored.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(
                    getMainFragmentAdapter());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void setExpand(boolean expand) {
        // For app id "2" the rows always stay expanded, whatever the host asks for.
        if(Util.AppID.equalsIgnoreCase("2")) {
            super.setExpand (true);
        } else {
            super.setExpand (expand);
        }
    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    /**
     * Attaches an empty adapter, then schedules the builders: top rated at 1000 ms, new releases
     * and recommended at 1100 ms, most watched at 1200 ms. Equal delays run in posting order, so
     * rows are added as top rated, new releases (then genres), recommended, most watched. A
     * builder whose list is null or empty adds nothing.
     */
    private void setupRowAdapter() {
        // The adapter exists before any row is built; every builder appends to this one instance.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);

        // rows are built once the loading tasks have filled their lists
        postAfterLoaders(new Runnable() {
            public void run() {
                createTopRated();
                // notifyDataReady is repeated after each builder so the host refreshes as each row
                // arrives.
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }
        }, 1000);

        postAfterLoaders(new Runnable() {
            public void run() {
                createHome();
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }
        }, 1100);

        postAfterLoaders(new Runnable() {
            public void run() {
                createRecommendedForYou();
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }
        }, 1100);

        postAfterLoaders(new Runnable() {
            public void run() {
                createMostWatched();
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }
        }, 1200);

    }

    /**
     * After the delay, queues behind the loader tasks on AsyncTask's serial executor, so build
     * runs on the main thread once their lists are set.
     */
    private void postAfterLoaders(final Runnable build, long delay) {
        handler.postDelayed(new Runnable() {
            public void run() {
                // A new task per call, since each AsyncTask instance runs only once; its
                // background step does no work.
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... args) {
                        return "";
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // onPostExecute runs on the main thread, so build may touch mRowsAdapter
                        // and the views directly.
                        build.run();
                    }
                }.execute("");
            }
        }, delay);
    }

    @Override
    public void onStop() {
        // Each stop sends one exit log through a new StopVodLog task.
        super.onStop ();
        new StopVodLog().execute ("");

    }



    @Override
    public void  onResume(){
        super.onResume ();
        // Set again on resume, not only in onActivityCreated, so returning from another screen
        // restores the flag.
        PageAndListRowFragment.isHome = true;
        if(Util.AppID.equalsIgnoreCase("2")) {
            // For app id "2", Back on key release opens MainActivity2 and consumes the event;
            // other keys and key-down return false, so default handling still happens.
            getView ().setOnKeyListener (new View.OnKeyListener () {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    log.i ("@@onKey");
                    if (event.getAction () == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            log.i ("@@manana7");
                            Intent i = new Intent ();
                            i.setClass (getActivity (), MainActivity2.class);
                            startActivity (i);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        try{
            // selectedCard is non-null only after the PIN branch of a listener ran, so this runs
            // on returning from VodPinActivity.
            if (selectedCard != null) {
                log.i ("movie onResume1 selectedCard" + selectedCard.isPinProtected ());
                log.i ("movie onResume1 VodPinActivity.password_entered" + VodPinActivity.password_entered);
                // Opens details only for a protected card whose entered password matches the
                // stored pin. If they do not match, selectedCard is kept, and a later resume
                // checks again.
                if (selectedCard.isPinProtected () == 1 && utility.stringCompareIgnoreCase (pin, VodPinActivity.password_entered)) {
                    log.i ("movie onResume1");
                    Bundle b = ActivityOptionsCompat
                            .makeSceneTransitionAnimation (getActivity (),
                                    selectedImageView, "t_for_transition")
                            .toBundle ();

                    Intent i = new Intent (getActivity ().getBaseContext (),
                            DetailViewExampleActivity.class);
                    Gson gS = new Gson();
                    String target = gS.toJson(selectedCard);
                    i.putExtra ("card", target);
                    startActivity (i, b);
                    // Clearing the card stops later resumes from opening the same movie again.
                    selectedCard = null;
                }
            }
        }catch(Exception e){
            // Any failure here, such as a missing activity or image view, is printed and the
            // resume goes on.
            e.printStackTrace();
        }
        log.i("movie onResume");
    }
    /**
     * Builds "new releases" from every VOD entry sorted by the dataadded column in descending
     * order and adds it only when at least one entry exists. For app id "2" it then adds a genres
     * row of ICON cards, one per loaded category.
     */
    public void createHome() {
        CardRow newReleases = new CardRow();
        // getActivity is available only while the fragment is attached; a detached fragment gets a
        // row with no title.
        if (isAdded ()) {
            newReleases.setTitle (getActivity ().getResources ().getString (R.string.new_releases));
        }

        vod = DatabaseQueries.getVODOrderedBy (" dataadded DESC");
        if (vod != null && vod.size () > 0) {
            log.i ("@@size newReleases" + vod.size ());
            for (VODObject v : vod) {
                Card card = new Card();
                card.setTitle (v.title);
                card.setId (v.id);
                card.setDescription (v.description);
                card.setLargeImage (v.largeimage);
                card.setToken (v.token);
                card.setType (Card.Type.MOVIE);
                card.setIcon(v.icon);
                card.setRate(v.rate);
                card.setYear(v.year);
                card.setPinProtected(v.pin_protected);
                log.i("@@snow9 "+card.isPinProtected());
                card.setMovieUrl(v.url);

                // Subtitle loading is wrapped on its own, so a failed query for one movie still
                // leaves its card in the row without subtitles.
                try {

                    subtitles = DatabaseQueries.getVODSubtitles(v.id);
                    if (subtitles != null && subtitles.size() != 0) {
                        // Each subtitle row becomes a Subtitle object passed to the card through
                        // setSubtitles, in query order.
                        for (int j = 0; j < subtitles.size(); j++) {

                            Subtitle temp_subtitles = new Subtitle();
                            temp_subtitles.setUrl(subtitles.get(j).url);
                            temp_subtitles.setTitle(subtitles.get(j).title);
                            log.i("@@movie subs " + temp_subtitles.getUrl());
                            temp_subtitles.setVodID(subtitles.get(j).vodid);
                            card.setSubtitles(temp_subtitles);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The local image name is derived from the icon URL by VODObject.getFilename.
                card.setLocalImageResource (VODObject.getFilename (v.icon));
                newReleases.setCard (card);
            }

            mRowsAdapter.add (createCardRow (newReleases));

        }
        if(Util.AppID.equalsIgnoreCase("2")) {

                // If GetSubCategory has not set categories yet, the genres row is left out, and
                // this method does not try again.
                if(categories != null) {
                    log.i("@@home categories");
                    row = new CardRow();
                    row.setTitle("Genres");
                    for (int i = 0; i < categories.size(); i++) {
                        Card card = new Card();
                        card.setType(Card.Type.ICON);
                        card.setTitle(categories.get(i).name);
                        card.setId(categories.get(i).id);
                        card.setIcon(categories.get(i).small_icon_url);
                        card.setLargeImage(categories.get(i).IconUrl);
                        // Genre cards use the small icon URL itself as the local image resource,
                        // not a name derived by getFilename.
                        card.setLocalImageResource(categories.get(i).small_icon_url);
                        row.setCard(card);
                    }

                    mRowsAdapter.add(createCardRow(row));

                }
        }

    }

    /**
     * Adds the row only when the top-rated list is non-empty. Each entry's id is looked up again,
     * and ids that return null are skipped; if all of them miss, an empty row is still added.
     */
    public void createTopRated() {
        if (top_rated_movies != null && top_rated_movies.size() > 0) {
            log.i ("@@size top_rated" + top_rated_movies.size ());
            CardRow top_rated_row = new CardRow();

            if (isAdded ()) {
                top_rated_row.setTitle (getActivity ().getResources ().getString (R.string.top_rated));
            }

            for (int i = 0; i < top_rated_movies.size (); i++) {
                movie = DatabaseQueries.getVODById (top_rated_movies.get (i).id);
                if (movie != null) {

                    Card card = new Card();
                    log.i ("@@snow9 " + movie.toString ());
                    card.setTitle (movie.title);
                    card.setId (movie.id);
                    card.setDescription (movie.description);
                    card.setLargeImage (movie.largeimage);
                    card.setToken (movie.token);
                    card.setType (Card.Type.MOVIE);
                    card.setIcon(movie.icon);
                    card.setRate(movie.rate);
                    card.setPinProtected(movie.pin_protected);
                    log.i("@@snow9 "+card.isPinProtected());
                    card.setMovieUrl(movie.url);

                    try {

                        subtitles = DatabaseQueries.getVODSubtitles(movie.id);
                        if (subtitles != null && subtitles.size() != 0) {
                            for (int j = 0; j < subtitles.size(); j++) {

                                Subtitle temp_subtitles = new Subtitle();
                                temp_subtitles.setUrl(subtitles.get(j).url);
                                temp_subtitles.setTitle(subtitles.get(j).title);
                                log.i("@@movie subs " + temp_subtitles.getUrl());
                                temp_subtitles.setVodID(subtitles.get(j).vodid);
                                card.setSubtitles(temp_subtitles);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Year is set after the subtitles here, unlike createHome; the card ends up
                    // with the same fields either way.
                    card.setYear(movie.year);
                    card.setLocalImageResource (VODObject.getFilename (movie.icon));

                    top_rated_row.setCard (card);
                }
            }
            mRowsAdapter.add (createCardRow (top_rated_row));
        }

    }

    /**
     * Unlike createTopRated, the row is added whenever the list is non-null, so an empty list
     * still yields a titled row with no cards.
     */
    public void createRecommendedForYou() {
        CardRow recommendedForYou = new CardRow();

        if (isAdded ()) {
            recommendedForYou.setTitle (getActivity ().getResources ().getString (R.string.recommended_for_you));
        }

        if (recommended_movies != null) {
            log.i ("@@recommended " + recommended_movies.size ());

            for (int i = 0; i < recommended_movies.size (); i++) {
                // Entries whose id no longer resolves to a VOD are dropped from the row.
                movie = DatabaseQueries.getVODById (recommended_movies.get (i).id);
                if (movie != null) {
                    Card card = new Card();
                    card.setTitle (movie.title);
                    card.setId (movie.id);
                    card.setDescription (movie.description);
                    card.setLargeImage (movie.largeimage);
                    card.setToken (movie.token);
                    card.setType (Card.Type.MOVIE);
                    card.setIcon(movie.icon);
                    card.setRate(movie.rate);
                    card.setPinProtected(movie.pin_protected);
                    log.i("@@snow9 "+card.isPinProtected());
                    card.setMovieUrl(movie.url);

                    try {

                        subtitles = DatabaseQueries.getVODSubtitles(movie.id);
                        if (subtitles != null && subtitles.size() != 0) {
                            for (int j = 0; j < subtitles.size(); j++) {

                                Subtitle temp_subtitles = new Subtitle();
                                temp_subtitles.setUrl(subtitles.get(j).url);
                                temp_subtitles.setTitle(subtitles.get(j).title);
                                log.i("@@movie subs " + temp_subtitles.getUrl());
                                temp_subtitles.setVodID(subtitles.get(j).vodid);
                                card.setSubtitles(temp_subtitles);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    card.setYear(movie.year);
                    card.setLocalImageResource (VODObject.getFilename (movie.icon));
                    recommendedForYou.setCard (card);
                }
            }
            mRowsAdapter.add (createCardRow (recommendedForYou));

        }
    }

    /**
     * The row is added whenever the list is non-null, even if empty. Ids that do not resolve are
     * logged and skipped.
     */
    public void createMostWatched() {
        if (most_watched_movies != null) {
            most_watched_row = new CardRow();

            if (isAdded ()) {
                most_watched_row.setTitle (getActivity().getResources().getString(R.string.most_watched));
            }

            log.i ("@@most_watched_movies.size" + most_watched_movies.size ());
            for (int i = 0; i < most_watched_movies.size (); i++) {
                movie = DatabaseQueries.getVODById (most_watched_movies.get (i).id);
                if (movie != null) {
                    Card card = new Card();
                    log.i ("@@most watched");
                    card.setTitle (movie.title);
                    card.setId (movie.id);
                    card.setDescription (movie.description);
                    card.setLargeImage (movie.largeimage);
                    card.setToken (movie.token);
                    card.setType (Card.Type.MOVIE);
                    card.setRate(movie.rate);
                    card.setIcon(movie.icon);
                    card.setPinProtected(movie.pin_protected);
                    // Unlike the other builders, no PIN flag is logged here; the card fields set
                    // are the same.
                    card.setMovieUrl(movie.url);
                    try {

                        subtitles = DatabaseQueries.getVODSubtitles(movie.id);
                        if (subtitles != null && subtitles.size() != 0) {

                            for (int j = 0; j < subtitles.size(); j++) {

                                Subtitle temp_subtitles = new Subtitle();
                                temp_subtitles.setUrl(subtitles.get(j).url);
                                temp_subtitles.setTitle(subtitles.get(j).title);
                                log.i("@@movie subs " + temp_subtitles.getUrl());
                                temp_subtitles.setVodID(subtitles.get(j).vodid);
                                card.setSubtitles(temp_subtitles);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    card.setYear(movie.year);
                    card.setLocalImageResource (VODObject.getFilename (movie.icon));

                    most_watched_row.setCard (card);
                }else{
                    log.i ("@@most watched null");
                }
            }
            mRowsAdapter.add (createCardRow (most_watched_row));
        }

    }

    /**
     * Type 1 yields a header-only SectionRow and type 2 a DividerRow; any other type becomes a
     * CardListRow whose adapter holds the cards in order. The cards are rendered through a
     * CardPresenterSelector.
     */
    public Row createCardRow(CardRow cardRow) {
        Row row;
        switch (cardRow.getType()) {
            case 1:
                HeaderItem header = new HeaderItem(cardRow.getTitle());
                row = new SectionRow(header);
                break;
            case 2:
                row = new DividerRow();
                break;
            default:
                PresenterSelector presenterSelector =
                        new CardPresenterSelector(getActivity());
                ArrayObjectAdapter listRowAdapter =
                        new ArrayObjectAdapter(presenterSelector);
                // Cards are copied into the list adapter in the order the builders added them to
                // the CardRow.
                for (Card card : cardRow.getCards()) {
                    listRowAdapter.add(card);
                }
                HeaderItem headerItem = new HeaderItem(cardRow.getTitle());
                row = new CardListRow(headerItem, listRowAdapter, cardRow);
                break;
        }
        return row;
    }

    /**
     * Loads all VOD categories into the shared field and copies their names into the static values
     * array. It is run from the handler and read later by createHome.
     */
    private class GetSubCategory extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            String xml = "";

            try {

                categories = DatabaseQueries.getAllVODcategories (true);
                // If the query returns null, size() throws a NullPointerException, which is caught
                // below and returns RESPONSE_NULL without touching values.
                log.i ("@@GetSubCategory Card query result " + categories.size ());

            } catch (NullPointerException e) {
                return Util.RESPONSE_NULL;
            }

            if (categories != null) {
                // The array gets one slot more than the number of categories; with five categories
                // it has length 6 and values[5] stays null.
                values = new String[categories.size () + 1];
                for (int i = 0; i < categories.size (); i++) {
                    values[i] = categories.get (i).name;
                }
            }
            return xml;
        }
    }

    /**
     * Sends an exit analytics event for VOD with the last watched movie title, on a background
     * thread.
     */
    private class StopVodLog extends AsyncTask<String, String, String> {
        private String title = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param1) {

            Thread.currentThread().setName("Stop vod");

            try{
                // Without a stored last movie the title stays empty and the log is still sent.
                if(Global.shared_preference.isSet(BraradexCacheKey.LAST_MOVIE_SEEN)){
                    this.title = Global.shared_preference.getString(BraradexCacheKey.LAST_MOVIE_SEEN,"");
                }
                // Any error from reading preferences or sending the log is printed and swallowed,
                // so stopping the fragment is never interrupted.
                SendAnalyticsLogs.logExit("vod",title,"player default");
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;

        }

    }

    /**
     * Stores the recommended list in the shared field. On any exception the field keeps its
     * previous value (null on first run), and createRecommendedForYou then adds no row.
     */
    public class RecommendedForYou extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            String xml = "";

            try {
                recommended_movies = DatabaseQueries.getVodRecommendedForYou ();
                xml = Util.RESPONSE_OK;
            } catch (NullPointerException e) {
                xml = Util.RESPONSE_NULL;
            } catch (Exception e) {
                xml = Util.RESPONSE_NULL;
            }
            return xml;
        }
    }

    /**
     * Stores the top-rated list. On failure the field keeps its previous value, and createTopRated
     * skips the row if it is null or empty.
     */
    public class TopRatedMovies extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            String xml = "";

            try {
                top_rated_movies = DatabaseQueries.getVodTopRated ();
                xml = Util.RESPONSE_OK;
            } catch (NullPointerException e) {
                xml = Util.RESPONSE_NULL;
            } catch (Exception e) {
                xml = Util.RESPONSE_NULL;
            }
            return xml;
        }
    }

    /**
     * Stores the most-watched list. On failure the field keeps its previous value, and
     * createMostWatched skips the row while it is null.
     */
    public class MostWatchedMovies extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            String xml = "";

            try {
                most_watched_movies = DatabaseQueries.getVodMostWatched ();
                xml = Util.RESPONSE_OK;
            } catch (NullPointerException e) {
                xml = Util.RESPONSE_NULL;
            } catch (Exception e) {
                xml = Util.RESPONSE_NULL;
            }
            return xml;
        }
    }

}
