/*
 * Builds a category page of four horizontal movie carousels (all, most watched, new releases, top
 * rated) from the local VOD database. onCreateView reads the category name from the host
 * activity's intent extras and resolves it to a category id. setupRowAdapter then fills each row
 * in turn: every row turns VODObject records into Card objects, attaches any stored subtitles, and
 * hands the list to a new MoviesAdapter. The most watched and top rated rows start from static
 * lists held by PageAndListRowActivity and keep only movies whose category id matches this page's.
 * The category name and id fields are shared by all row builders, so they must be set before any
 * row is built, and a nested AsyncTask can post the id to the server and parse the reply into
 * movies_by_category.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import android.support.v17.leanback.supportleanbackshowcase.models.Subtitle;
import androidx.leanback.widget.SearchOrbView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.database.objects.VodMostWatchedObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

public class CategoryMobileFragment extends Fragment implements Serializable {
    private View view;
    RecyclerView topRatedRecyclerView,newReleasesRecyclerView,allRecyclerView,mostWatchedRecyclerView;
    MoviesAdapter topRatedAdapter,newReleasesAdapter,allAdapter,mostWatchedAdapter;
    private TextView top_rated_title,new_realeses_title,all_title,most_watched_title;

    /**
     * Reused as scratch storage: createRows fills it with every movie of the category, then
     * createNewReleases overwrites it with the same category ordered by date added.
     */
    public ArrayList<VODObject> vod1;
    /**
     * Holds the value of the intent extra "category", or "-1" when that extra is absent; "-1"
     * makes createRows leave the all row without any adapter.
     */
    private String current_category_name;
    /**
     * Database id for current_category_name; it stays null when the lookup throws or returns null,
     * which leaves the new releases row empty and filters out every most watched and top rated
     * entry.
     */
    private String current_category_id;
    private SearchOrbView mSearchOrbView;
    private ImageView mTitleView;
    /**
     * Parsed result of the categoryfilms request, written from the network callback inside
     * MoviesByCategory.
     */
    private ServerResponseObject<VodMostWatchedObject> movies_by_category;
    /**
     * Current movie of the most watched or top rated loop; because it is a field rather than a
     * local, both loops overwrite it and it keeps the last movie looked up.
     */
    private VODObject movie;
    /**
     * Subtitle rows of the movie currently being turned into a card, replaced on every iteration
     * of each row builder.
     */
    private ArrayList<SubtitleObject> subtitles;
    public ArrayList<VODObject> vod;
    private ArrayList<VodMostWatchedObject> most_watched_movies;
    int countInitialized;
    /**
     * Each carousel is wired in the same order: find its RecyclerView, give it a horizontal
     * LinearLayoutManager, then find and label its title view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.category_movies_carousels, container, false);

        allRecyclerView = (RecyclerView) view.findViewById(R.id.all);
        allRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The all title is labelled further down, once the category name is known, because its
        // text includes that name.
        all_title = (TextView) view.findViewById(R.id.all_title);

        topRatedRecyclerView = (RecyclerView) view.findViewById(R.id.topRated);
        topRatedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        top_rated_title = (TextView) view.findViewById(R.id.top_rated_title);
        top_rated_title.setText(getActivity().getResources().getString(R.string.top_rated));

        newReleasesRecyclerView = (RecyclerView) view.findViewById(R.id.newReleases);
        newReleasesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        new_realeses_title = (TextView) view.findViewById(R.id.new_realeses_title);
        new_realeses_title.setText(getActivity().getResources().getString(R.string.new_releases));


        mostWatchedRecyclerView = (RecyclerView) view.findViewById(R.id.mostWatched);
        mostWatchedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        most_watched_title = (TextView) view.findViewById(R.id.most_watched_title);
        most_watched_title.setText(getActivity().getResources().getString(R.string.most_watched));


        allRecyclerView.setItemAnimator(new DefaultItemAnimator());
        topRatedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newReleasesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mostWatchedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // getExtras() is dereferenced directly, so the host intent must carry an extras bundle;
        // only a missing "category" value inside it falls back to "-1".
        current_category_name = getActivity().getIntent().getExtras().getString("category")!=null?getActivity().getIntent().getExtras().getString("category"):"-1";
        // For example, category "Drama" gives the all string resource, a space, then "Drama".
        all_title.setText(getActivity().getResources().getString(R.string.all)+" "+current_category_name);

        // A failure here is only printed and leaves current_category_id null; createRows repeats
        // this lookup when the name is not "-1".
        try {
            current_category_id = DatabaseQueries.getVODCategoryIdByName(current_category_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTitleView = (ImageView) view.findViewById(R.id.title_tv);
        mSearchOrbView = (SearchOrbView) view.findViewById(R.id.search_orb);
        // Rows are built only after the id lookup, since three of the four builders read
        // current_category_id.
        setupRowAdapter();
        // The search orb opens SearchActivity with no extras.
        mSearchOrbView.setOnOrbClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
    /**
     * Order matters: createRows runs first and may set current_category_id again before the other
     * three builders filter or query by it.
     */
    private void setupRowAdapter() {

        createRows();
        createMostWatched();
        createNewReleases();
        createTopRated();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Fills the all row with every movie of the category. When the name is "-1" nothing is built
     * and the row gets no adapter; when the id or the movie list is null or empty, the row gets an
     * adapter over an empty list.
     */
    private void createRows() {
        List<Card> all_movies_list = new ArrayList<>();

        if(!current_category_name.equalsIgnoreCase("-1")) {
            log.i("@@ " + current_category_name);
            current_category_id = DatabaseQueries.getVODCategoryIdByName(current_category_name);
            if (current_category_id != null) {
                vod1 = DatabaseQueries.getVODByCategoryId(current_category_id);
                if (vod1 != null && vod1.size() > 0){
                    log.i("@@category all size "+vod1.size());
                    for (VODObject v : vod1) {

                        Card card = new Card();
                        card.setTitle(v.title);
                        card.setId(v.id);
                        card.setDescription(v.description);
                        card.setLargeImage(v.largeimage);
                        card.setToken(v.token);
                        card.setTitle(v.title);
                        card.setType(Card.Type.MOVIE);
                        card.setIcon(v.icon);
                        card.setRate(v.rate);
                        card.setYear(v.year);
                        card.setPinProtected(v.pin_protected);
                        log.i("@@snow9 " + card.isPinProtected());
                        card.setMovieUrl(v.url);
                        // A subtitle lookup failure is printed and the card is still added,
                        // carrying whatever subtitles were attached before the failure.
                        try {
                            subtitles = DatabaseQueries.getVODSubtitles(v.id);

                            if (subtitles != null && subtitles.size() != 0){
                                // Each stored subtitle row becomes a Subtitle with url, title and
                                // vod id, handed to card.setSubtitles in list order.
                                for (int j = 0; j < subtitles.size(); j++) {
                                    Subtitle subtitle = new Subtitle();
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
                        // The local image resource name is derived from the icon value through
                        // VODObject.getFilename.
                        card.setLocalImageResource(VODObject.getFilename(v.icon));
                        all_movies_list.add(card);

                    }

                }

            }

            allAdapter  = new MoviesAdapter(getActivity(), all_movies_list);
            allRecyclerView.setAdapter(allAdapter);
        }
    }
    /**
     * Builds the most watched row from PageAndListRowActivity.most_watched_movies, keeping that
     * list's order. When the static list is null the row gets no adapter at all; otherwise it gets
     * one, possibly over an empty list.
     */
    public void createMostWatched() {
        List<Card> most_watched_movies_list = new ArrayList<>();
        if (PageAndListRowActivity.most_watched_movies != null) {
            log.i("@@category most watched size" + PageAndListRowActivity.most_watched_movies.size());


            for (int i = 0; i < PageAndListRowActivity.most_watched_movies.size(); i++) {
                // Each entry is resolved by id in the local database, so entries with no local
                // record are dropped.
                movie = DatabaseQueries.getVODById(PageAndListRowActivity.most_watched_movies.get(i).id);
                // Category ids are compared ignoring case; for example, three watched ids of which
                // only one belongs to this category give a one-card row, and a null category id
                // gives an empty row.
                if (movie != null && current_category_id != null && current_category_id.equalsIgnoreCase(movie.categoryid)) {

                    Card card = new Card();
                    card.setTitle(movie.title);
                    card.setId(movie.id);
                    card.setDescription(movie.description);
                    card.setLargeImage(movie.largeimage);
                    card.setToken(movie.token);
                    card.setTitle(movie.title);
                    card.setType(Card.Type.MOVIE);
                    card.setIcon(movie.icon);
                    card.setRate(movie.rate);
                    card.setPinProtected(movie.pin_protected);
                    log.i("@@snow9 " + card.isPinProtected());
                    card.setMovieUrl(movie.url);
                    try {
                        // this.movie is the record fetched just above, so the subtitles belong to
                        // the same movie as the card.
                        subtitles = DatabaseQueries.getVODSubtitles(this.movie.id);
                        if (subtitles != null && subtitles.size() != 0) {
                            for (int j = 0; j < subtitles.size(); j++) {
                                Subtitle subtitle = new Subtitle();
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
                }
            }
            mostWatchedAdapter  = new MoviesAdapter(getActivity(), most_watched_movies_list  );
            mostWatchedRecyclerView.setAdapter(mostWatchedAdapter);
        }

    }
    /**
     * Builds the new releases row from the category's movies, newest first by the dataadded
     * column. Unlike the other builders, it always sets an adapter, over an empty list when the id
     * is null or the query returns nothing.
     */
    public void createNewReleases() {

        List<Card> new_releases_movies_list = new ArrayList<>();
        if(current_category_id!=null){
            // The order clause is passed to the query as written, including its leading space,
            // together with the category id.
            vod1 = DatabaseQueries.getVODOrderedBy(" dataadded DESC", current_category_id);

            log.i("@@category new realses size " + (vod1 == null ? 0 : vod1.size()));
            if(vod1!=null && vod1.size() > 0){
                for (VODObject v : vod1) {

                    Card card = new Card();
                    card.setTitle(v.title);
                    card.setId(v.id);
                    card.setDescription(v.description);
                    card.setLargeImage(v.largeimage);
                    card.setToken(v.token);
                    card.setTitle(v.title);
                    card.setType(Card.Type.MOVIE);
                    card.setIcon(v.icon);
                    card.setYear(v.year);
                    card.setRate(v.rate);
                    card.setPinProtected(v.pin_protected);
                    log.i("@@snow9 " + card.isPinProtected());
                    card.setMovieUrl(v.url);
                    try {

                        subtitles = DatabaseQueries.getVODSubtitles(v.id);
                        if (subtitles != null && subtitles.size() != 0) {
                            for (int j = 0; j < subtitles.size(); j++) {
                                Subtitle subtitle = new Subtitle();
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
                    card.setLocalImageResource(VODObject.getFilename(v.icon));
                    new_releases_movies_list.add(card);

                }
            }

        }
        // The adapter is replaced even when the list is empty, clearing any cards the row showed
        // before.
        newReleasesAdapter  = new MoviesAdapter(getActivity(), new_releases_movies_list);
        newReleasesRecyclerView.setAdapter(newReleasesAdapter);


    }
    /**
     * Builds the top rated row the same way as the most watched row, from
     * PageAndListRowActivity.top_rated_movies, keeping that list's order and dropping ids with no
     * local record or with another category. A null static list leaves the row without an adapter.
     */
    public void createTopRated() {
        List<Card> top_rated_movies_list = new ArrayList<Card>();
        if (PageAndListRowActivity.top_rated_movies != null ) {
            log.i("@@category top_rated_movies size" + PageAndListRowActivity.top_rated_movies.size());
            for (int i = 0; i < PageAndListRowActivity.top_rated_movies.size(); i++) {
                movie = DatabaseQueries.getVODById(PageAndListRowActivity.top_rated_movies.get(i).id);
                if (movie != null) {
                    if (current_category_id != null && current_category_id.equalsIgnoreCase(movie.categoryid)) {
                        Card card = new Card();
                        log.i("@@snow9 " + movie.toString());
                        card.setTitle(movie.title);
                        card.setId(movie.id);
                        card.setDescription(movie.description);
                        card.setLargeImage(movie.largeimage);
                        card.setToken(movie.token);
                        card.setTitle(movie.title);
                        card.setType(Card.Type.MOVIE);
                        card.setIcon(movie.icon);
                        card.setRate(movie.rate);
                        card.setYear(movie.year);
                        card.setPinProtected(movie.pin_protected);
                        log.i("@@snow9 " + card.isPinProtected());
                        card.setMovieUrl(movie.url);
                        try {
                            subtitles = DatabaseQueries.getVODSubtitles(this.movie.id);
                            if (subtitles != null && subtitles.size() != 0) {
                                for (int j = 0; j < subtitles.size(); j++) {
                                    Subtitle subtitle = new Subtitle();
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
                        card.setLocalImageResource(VODObject.getFilename(movie.icon));
                        top_rated_movies_list.add(card);
                    }
                }

            }
            topRatedAdapter  = new MoviesAdapter(getActivity(), top_rated_movies_list);
            topRatedRecyclerView.setAdapter(topRatedAdapter);

        }


    }
    /**
     * Posts the category id, added to the common parameters from
     * MakeWebRequests.httpRequestParameters1, to the categoryfilms endpoint. The request runs
     * asynchronously through AndroidNetworking, so doInBackground returns null before any response
     * arrives in the listener.
     */
    public class MoviesByCategory extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            HashMap<String, String> post_parameters = MakeWebRequests.httpRequestParameters1();
            post_parameters.put("category_id", current_category_id);
            log.i("category_id "+current_category_id);
            // Sends the ETag saved after the previous successful parse in the clientsETag header,
            // and sets a cache-control max age of 86400 seconds (24 × 60 × 60) on the request.
            AndroidNetworking.post(Server.AppHost + "/apiv2/vod/categoryfilms")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addHeaders("clientsETag", Global.categoryFilmsEtag)
                    .addBodyParameter(post_parameters)
                    .setTag("VodMoviesByCategory")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(24 * 60 * 60, TimeUnit.SECONDS)//1 Days
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        // Only logs timing, byte counts and whether the reply came from the cache.
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("VodMoviesByCategory timeTakenInMillis : " + timeTakenInMillis);
                            log.i("VodMoviesByCategory bytesSent : " + bytesSent);
                            log.i("VodMoviesByCategory bytesReceived : " + bytesReceived);
                            log.i("VodMoviesByCategory isFromCache : " + isFromCache);
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        // The parsed result is stored in a field of the fragment rather than
                        // pushed to any row.
                        @Override
                        public void onResponse(Response res, JSONObject response) {
                            res.cacheResponse();
                            log.i("response i chache vod/categoryfilms " + res.headers());

                            // A missing cache-control header, or one equal to no-store ignoring
                            // case, skips parsing, so movies_by_category and the saved ETag keep
                            // their old values; any other value, such as max-age=60, leads to
                            // parsing.
                            if (res.header("cache-control") == null|| res.header("cache-control").equalsIgnoreCase("no-store")) {

                            } else {
                                GsonBuilder gson = new GsonBuilder();
                                // The anonymous TypeToken subclass keeps the generic type, so Gson
                                // builds a ServerResponseObject of VodMostWatchedObject rather
                                // than plain maps.
                                Type collectionType = new TypeToken<ServerResponseObject<VodMostWatchedObject>>() {
                                }.getType();
                                movies_by_category = gson.create().fromJson(String.valueOf(response), collectionType);
                                log.i("response i vod/categoryfilms" + response);

                                // The etag header is stored only after parsing succeeds, so the
                                // next request sends the tag of the last reply that was parsed.
                                Global.categoryFilmsEtag = res.header("etag");

                            }


                        }

                        // Errors are only logged and no field changes.
                        @Override
                        public void onError(ANError error) {
                            log.i("Error : " + error.toString());
                        }
                    });

            return null;
        }
    }

}
