/*
 * Builds a mobile video-on-demand home screen with five horizontal carousels: categories, top
 * rated, new releases, recommended and most watched. Each carousel is filled with Card objects
 * made from static lists held by PageAndListRowActivity. onCreateView binds each RecyclerView and
 * its title, then setupRowAdapter fills the rows one after another. For top rated, recommended and
 * most watched, each listed id is reloaded from the local database and its subtitles are attached.
 * onResume opens the detail screen for a pin-protected card once the pin check passes, and onStop
 * sends an exit analytics log on a background task.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import android.support.v17.leanback.supportleanbackshowcase.models.Subtitle;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.SearchOrbView;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.Gson;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import java.util.ArrayList;
import java.util.List;

public  class  PageAndListRowMobileFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so the row and title views can be looked up from it.
     */
    private View view;
    RecyclerView categoriesRecyclerView;
    RecyclerView topRatedRecyclerView;
    RecyclerView mostWatchedRecyclerView;
    RecyclerView newReleasesRecyclerView;
    RecyclerView recommendedForYouRecyclerView;
    /**
     * One adapter per carousel. Each create method replaces its adapter with a new MoviesAdapter
     * every time it runs.
     */
    MoviesAdapter categoriesAdapter;
    MoviesAdapter topRatedAdapter;
    MoviesAdapter recommendedAdapter;
    MoviesAdapter mostWatchedAdapter;
    MoviesAdapter newReleasesAdapter;

    private TextView categories_title;
    private TextView new_realeses_title;
    private TextView recommended_title;
    private TextView most_watched_title;
    private TextView top_rated_title;
    private SearchOrbView mSearchOrbView;
    private ImageView mTitleView;
    /**
     * Scratch field shared by the create methods. After setupRowAdapter it holds the last VOD
     * looked up by the most-watched row, or null.
     */
    private VODObject movie;
    /**
     * Scratch list reused for each card's subtitle lookup; it is overwritten on every card in
     * every row.
     */
    private ArrayList<SubtitleObject> subtitles;
    /**
     * Static, so it outlives this fragment. It holds the category names with one extra trailing
     * entry for a back label, filled by getMenusFromLocalDatabase.
     */
    public static String[] values;
    /**
     * Static and shared across instances. onResume reads it to decide whether to open a detail
     * screen, and clears it once that screen is started.
     */
    static Card  selectedCard;

    private int nextHeaderId = 2;
    int i = 0;

    private Handler handler = new Handler();

    /**
     * Static view used as the shared element of the scene transition started in onResume.
     */
    static ImageView selectedImageView;
    /**
     * Static value compared with VodPinActivity.password_entered in onResume before a
     * pin-protected card is opened.
     */
    static  String pin = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.movies_carousels, container, false);

        // Every row uses a horizontal, non-reversed LinearLayoutManager, so its cards scroll
        // sideways. The title text comes from string resources.
        categoriesRecyclerView = (RecyclerView) view.findViewById(R.id.categories);
        categoriesRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categories_title = (TextView) view.findViewById(R.id.categories_title);
        categories_title.setText(getActivity().getResources().getString(R.string.categories));
        topRatedRecyclerView = (RecyclerView) view.findViewById(R.id.topRated);
        topRatedRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        top_rated_title = (TextView) view.findViewById(R.id.top_rated_title);
        top_rated_title.setText(getActivity().getResources().getString(R.string.top_rated));

        newReleasesRecyclerView = (RecyclerView) view.findViewById(R.id.newReleases);
        newReleasesRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        new_realeses_title = (TextView) view.findViewById(R.id.new_realeses_title);
        new_realeses_title.setText(getActivity().getResources().getString(R.string.new_releases));
        recommendedForYouRecyclerView = (RecyclerView) view.findViewById(R.id.recommendedForYou);
        recommendedForYouRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommended_title = (TextView) view.findViewById(R.id.recommended_title);
        recommended_title.setText(getActivity().getResources().getString(R.string.recommended_for_you));
        mostWatchedRecyclerView = (RecyclerView) view.findViewById(R.id.mostWatched);
        mostWatchedRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        most_watched_title = (TextView) view.findViewById(R.id.most_watched_title);
        most_watched_title.setText(getActivity().getResources().getString(R.string.most_watched));

        // The default animator is set on each row so that adapter changes animate. It has no
        // effect on the first fill.
        categoriesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        topRatedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newReleasesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recommendedForYouRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mostWatchedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        
            mTitleView = (ImageView) view.findViewById(R.id.title_tv);
            mSearchOrbView = (SearchOrbView) view.findViewById(R.id.search_orb);
            // Fills the static values array before the rows are built. It only reads
            // PageAndListRowActivity.categories and does not touch the RecyclerViews.
            getMenusFromLocalDatabase();
            // Clicking the search orb opens SearchActivity on top of this screen.
            mSearchOrbView.setOnOrbClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            });



        // Must run after all five RecyclerViews are found above, because each create method calls
        // setAdapter on its row.
        setupRowAdapter();
        return  view;
    }

    /**
     * Does nothing until the fragment has a view. It relies on R.id.browse_frame being a
     * BrowseFrameLayout, otherwise the cast throws.
     */
    public void workaroundFocus() {
        //Workaround to request/restore focus from/to the container of the title view
        if (getView() != null) {
            // The orb is looked up through the activity rather than this fragment's view, so it is
            // found wherever it sits in the activity's hierarchy.
            final View viewToFocus = getActivity().findViewById(R.id.search_orb);
            BrowseFrameLayout searchOrbContainer = (BrowseFrameLayout) getView().findViewById(R.id.browse_frame);
            searchOrbContainer.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    // Only upward focus moves are redirected to the search orb. Returning null for
                    // any other direction lets the normal focus search decide.
                    return direction == View.FOCUS_UP? viewToFocus:null;
                }
            });

        }
    }



    /**
     * Example: with 3 categories the array has length 4, indexes 0 to 2 hold the names and index 3
     * holds "<< " plus the back string. If categories is null, the static array keeps whatever an
     * earlier call left there.
     */
    private void getMenusFromLocalDatabase() {
        if(PageAndListRowActivity.categories!=null)
        {
            values = new String[PageAndListRowActivity.categories.size()+1];
            for (int i=0; i<PageAndListRowActivity.categories.size(); i++) {
                values[i] = PageAndListRowActivity.categories.get(i).name;
            }

            // Without an attached activity, getResources cannot be used, so the last slot stays
            // null.
            if(getActivity() != null)
                values[PageAndListRowActivity.categories.size()] = "<< "+getResources().getString(R.string.back);
        }
    }


/**
 * Each row has its own RecyclerView, so this call order does not change the on-screen layout. It
 * only sets which row last writes the shared movie and subtitles fields.
 */
private  void setupRowAdapter(){

    createCategories();
    createTopRated();
    createNewReleases();
    createRecommendedForYou();
    createMostWatched();

}

    @Override
    public void onStop() {
        super.onStop();
        // Fire-and-forget: the "" argument is ignored by doInBackground, and the result is not
        // used.
        new StopVodLog().execute("");

    }



    @Override
    public void onResume() {
        super.onResume();

        // A new listener is installed on each resume and replaces the previous one. getView is
        // non-null here because onCreateView always returns the inflated view.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean delivered = true;
                log.i("@@onKey");
                // Only the release of the back key is consumed, and it starts MainActivity2. The
                // matching key-down, and every other key, returns false so normal handling still
                // happens.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    log.i("@@manana7");
                    Intent intent1=new Intent();
                    intent1.setClass(getActivity(), MainActivity2.class);
                    startActivity(intent1);
                } else {
                    delivered = false;
                }


                return delivered;

            }

        });
// Any failure while reopening the card is printed and swallowed, so onResume still completes.
try {
    if (selectedCard != null) {
        log.i("movie onResume1 " + "selectedCard" + selectedCard.isPinProtected());
        log.i("movie onResume1 " + "VodPinActivity.password_entered" + VodPinActivity.password_entered);
        // Both conditions must hold. The card's isPinProtected value must be exactly 1, and
        // utility.stringCompareIgnoreCase must accept pin and the password entered in
        // VodPinActivity.
        if ((selectedCard.isPinProtected() == 1) && utility.stringCompareIgnoreCase(pin ,VodPinActivity.password_entered )) {
            log.i("movie onResume1");

            // The name "t_for_transition" must match a transitionName in the detail layout for the
            // shared-element animation to link the two views.
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), selectedImageView, "t_for_transition").toBundle();
            Intent intent = new Intent(getActivity().getBaseContext(), DetailViewExampleActivity.class);
            Gson gS = new Gson();
            // The whole card, including its subtitles, is passed to DetailViewExampleActivity as a
            // JSON string under the "card" extra.
            String data = gS.toJson(selectedCard);
            intent.putExtra("card", data);
            // Cleared before starting the activity so that returning to this screen does not open
            // the same card again.
            selectedCard = null;
            startActivity(intent, bundle);
        }
    }
} catch (Exception e) {
    e.printStackTrace();
}

        log.i("movie onResume");
    }

    /**
     * Category cards use the ICON type. small_icon_url serves as both the icon and the local image
     * resource, and IconUrl as the large image. If categories is null, no adapter is set; an empty
     * list gives an empty row.
     */
    public void createCategories() {
        List<Card> categories_list = new ArrayList<>();
        if (PageAndListRowActivity.categories != null) {

            log.i ("@@home " +"categories" );

            for (int i = 0; i < PageAndListRowActivity.categories.size(); i++) {
                log.i ("@@home " +"categories " +"i " + i  );
                Card card = new Card();
                card.setType(Card.Type.ICON);
                card.setTitle(PageAndListRowActivity.categories.get(i).name);
                card.setId(PageAndListRowActivity.categories.get(i).id);
                card.setIcon(PageAndListRowActivity.categories.get(i).small_icon_url);
                card.setLargeImage(PageAndListRowActivity.categories.get(i).IconUrl);
                card.setLocalImageResource(PageAndListRowActivity.categories.get(i).small_icon_url);
                categories_list.add(card);
            }
            categoriesAdapter=new MoviesAdapter(getActivity(),categories_list);
            categoriesRecyclerView.setAdapter(categoriesAdapter);
        }

    }

    /**
     * Cards are built straight from the VODObject entries in the list, without a database lookup
     * by id as the other movie rows do.
     */
    public void createNewReleases() {

        List<Card> new_releases_movies_list = new ArrayList<>();
        // A null or empty list leaves the row without a new adapter. The recommended and
        // most-watched rows instead accept an empty list.
        if (PageAndListRowActivity.new_releases_movies != null && PageAndListRowActivity.new_releases_movies.size()>0) {
            log.i("@@size " + "newReleases" + PageAndListRowActivity.new_releases_movies.size());
            for (VODObject v : PageAndListRowActivity.new_releases_movies) {
                Card card = new Card();
                card.setTitle(v.title);
                card.setId(v.id);
                card.setDescription(v.description);
                card.setLargeImage(v.largeimage);
                card.setToken(v.token);
                card.setType(Card.Type.MOVIE);
                card.setIcon(v.icon);
                card.setRate(v.rate);
                card.setYear(v.year);
                card.setPinProtected(v.pin_protected);
                log.i("@@snow9 " + card.isPinProtected());
                card.setMovieUrl(v.url);

                try {
                    // A failed subtitle lookup only skips the subtitles: the exception is printed
                    // and the card is still added below.
                    subtitles = DatabaseQueries.getVODSubtitles(v.id);
                    if (subtitles != null && subtitles.size() != 0) {
                        Subtitle subtitle;
                        for (int j = 0; j < subtitles.size(); j++) {
                            subtitle = new Subtitle();
                            subtitle.setUrl(subtitles.get(j).url);
                            subtitle.setTitle(subtitles.get(j).title);
                            log.i("@@movie subs " + subtitle.getUrl());
                            subtitle.setVodID(subtitles.get(j).vodid);
                            // setSubtitles is called once for each subtitle row read for this VOD.
                            card.setSubtitles(subtitle);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // The local image resource is derived from the icon value through
                // VODObject.getFilename.
                card.setLocalImageResource(VODObject.getFilename(v.icon));
                new_releases_movies_list.add(card);
            }

            newReleasesAdapter=new MoviesAdapter(getActivity(),new_releases_movies_list);
            newReleasesRecyclerView.setAdapter(newReleasesAdapter);
        }
    }

    /**
     * Only each entry's id is used; the full VOD is reloaded with DatabaseQueries.getVODById.
     * Example: with 5 ids where 1 is missing from the database, the row shows 4 cards in the
     * original order.
     */
    public void createTopRated()
    {


        List<Card> top_rated_movies_list = new ArrayList<>();
        if (PageAndListRowActivity.top_rated_movies != null  && PageAndListRowActivity.top_rated_movies.size()>0) {
            log.i("@@size " + "top_rated"+ PageAndListRowActivity.top_rated_movies.size());

            for (int i = 0; i<PageAndListRowActivity.top_rated_movies.size();i++) {
                movie = DatabaseQueries.getVODById(PageAndListRowActivity.top_rated_movies.get(i).id);
                // Ids with no database row are skipped silently, so the row can have fewer cards
                // than the list.
                if(movie != null) {
                    Card card = new Card();
                    log.i("@@snow9 " + movie.toString());
                    card.setTitle(movie.title);
                    card.setId(movie.id);
                    card.setDescription(movie.description);
                    card.setLargeImage(movie.largeimage);
                    card.setToken( movie.token);
                    card.setType(Card.Type.MOVIE);
                    card.setIcon(movie.icon);
                    card.setRate( movie.rate);
                    card.setPinProtected(movie.pin_protected);
                    log.i("@@snow9 " + card.isPinProtected());
                    card.setMovieUrl( movie.url);

                    try {
                        subtitles = DatabaseQueries.getVODSubtitles(movie.id);
                        if (subtitles != null && subtitles.size() != 0) {
                            Subtitle subtitle;
                            for (int j = 0; j < subtitles.size(); j++) {
                                subtitle = new Subtitle();
                                subtitle.setUrl(subtitles.get(j).url);
                                subtitle.setTitle(subtitles.get(j).title);
                                log.i("@@movie subs " + subtitle.getUrl());
                                subtitle.setVodID(subtitles.get(j).vodid);
                                card.setSubtitles(subtitle);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Year and local image are set after the subtitles. The order does not matter
                    // because all of them are plain card setters.
                    card.setYear( movie.year);
                    card.setLocalImageResource(VODObject.getFilename(movie.icon));
                    top_rated_movies_list.add(card);
                }

            }
            topRatedAdapter=new MoviesAdapter(getActivity(),top_rated_movies_list);
            topRatedRecyclerView.setAdapter(topRatedAdapter);
        }
    }

    /**
     * Built the same way as top rated, by reloading each id from the database. Because only null
     * is checked, an empty list still installs an adapter with no cards.
     */
    public void createRecommendedForYou()
    {
        List<Card> recommended_for_you_movies_list = new ArrayList<>();
        if(PageAndListRowActivity.recommended_movies!=null)
        {
            log.i("@@recommended "+PageAndListRowActivity.recommended_movies.size());
            for (int i = 0;i  < PageAndListRowActivity.recommended_movies.size();i++){

                log.i("@@recommended "+PageAndListRowActivity.recommended_movies.get(i).id);

                movie = DatabaseQueries.getVODById(PageAndListRowActivity.recommended_movies.get(i).id );
                if(movie != null) {
                    Card card = new Card();
                    card.setTitle(movie.title);
                    card.setId(movie.id);
                    card.setDescription( movie.description);
                    card.setLargeImage( movie.largeimage);
                    card.setToken(movie.token);
                    card.setType(Card.Type.MOVIE);
                    card.setIcon(movie.icon);
                    card.setRate( movie.rate);
                    card.setPinProtected(movie.pin_protected);
                    log.i("@@snow9 " + card.isPinProtected());
                    card.setMovieUrl( movie.url);
                    // A failure while reading subtitles is printed and the card is still added,
                    // without subtitles.
                    try {
                        subtitles = DatabaseQueries.getVODSubtitles(movie.id);
                        if (subtitles != null && subtitles.size() != 0) {
                            Subtitle subtitle;
                            for (int j = 0; j < subtitles.size(); j++) {
                                subtitle = new Subtitle();
                                subtitle.setUrl(subtitles.get(j).url);
                                subtitle.setTitle(subtitles.get(j).title);
                                log.i("@@movie subs " + subtitle.getUrl());
                                subtitle.setVodID(subtitles.get(j).vodid);
                                card.setSubtitles(subtitle);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    card.setYear(movie.year);

                    card.setLocalImageResource(VODObject.getFilename(movie.icon));
                    recommended_for_you_movies_list.add(card);
                }

            }
            recommendedAdapter=new MoviesAdapter(getActivity(),recommended_for_you_movies_list);
            recommendedForYouRecyclerView.setAdapter(recommendedAdapter);
        }
    }

    /**
     * Same per-id reload as the other database-backed rows. The only difference is that ids with
     * no database row are logged.
     */
    public void createMostWatched()
    {

        List<Card> most_watched_movies_list = new ArrayList<>();
        if(PageAndListRowActivity.most_watched_movies!=null)
        {
            log.i("@@most_watched_movies.size"+PageAndListRowActivity.most_watched_movies.size());
            for (int i = 0; i < PageAndListRowActivity.most_watched_movies.size();i++){

                movie=DatabaseQueries.getVODById(PageAndListRowActivity.most_watched_movies.get(i).id  );
                if(movie!=null) {
                    Card card = new Card();
                    log.i("@@most watched");
                    card.setTitle(movie.title);
                    card.setId(movie.id);
                    card.setDescription(movie.description);
                    card.setLargeImage(movie.largeimage);
                    card.setToken( movie.token);
                    card.setType(Card.Type.MOVIE);

                    card.setRate(movie.rate);
                    card.setIcon(movie.icon);
                    card.setPinProtected(movie.pin_protected);
                    // The rating and icon are set in the other order compared with the other rows.
                    // These are independent setters, so the card ends up the same.
                    card.setMovieUrl(movie.url);

                    try {

                        subtitles = DatabaseQueries.getVODSubtitles(movie.id);
                        if (subtitles != null && subtitles.size() != 0) {
                            Subtitle subtitle;
                            for (int j = 0; j < subtitles.size(); j++) {
                                subtitle = new Subtitle();
                                subtitle.setUrl(subtitles.get(j).url);
                                subtitle.setTitle(subtitles.get(j).title);
                                log.i("@@movie subs " + subtitle.getUrl());
                                subtitle.setVodID(subtitles.get(j).vodid);
                                card.setSubtitles(subtitle);
                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    card.setYear(movie.year);

                    card.setLocalImageResource(VODObject.getFilename(movie.icon));
                    most_watched_movies_list.add(card);
                } else {
                    log.i("@@most watched null");
                }
            }

            // Set whenever the list is non-null, even when every lookup failed and the list of
            // cards is empty.
            mostWatchedAdapter=new MoviesAdapter(getActivity(),most_watched_movies_list);
            mostWatchedRecyclerView.setAdapter(mostWatchedAdapter);
        }
    }

    /**
     * Runs on a worker thread so the shared-preference read and the analytics call stay off the UI
     * thread. Nothing is done with the result.
     */
    private class StopVodLog extends AsyncTask<String, String, String> {
        /**
         * Stays "" unless LAST_MOVIE_SEEN is set, so the exit log is still sent without a title.
         */
        private  String title = "" ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {
            // Renames the pooled worker thread so that its work can be identified in thread dumps
            // and logs.
            Thread.currentThread().setName("Stop vod");

            try {
                if(Global.shared_preference.isSet(BraradexCacheKey.LAST_MOVIE_SEEN)){
                    title = Global.shared_preference.getString(BraradexCacheKey.LAST_MOVIE_SEEN, "");
                }
                // Reports the exit with category "vod", the last movie title read above and the
                // "player default" label. Any exception, from here or from the preference read, is
                // printed and ignored.
                SendAnalyticsLogs.logExit("vod",title,"player default");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }


}
