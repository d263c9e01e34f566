/*
 * Builds a leanback browse screen for video-on-demand: a fixed HOME page row followed by one page
 * row per category read from the local database. Picking a header makes a factory create either
 * the home card fragment or a CategoriesFragment for that category. A background task fills the
 * static categories and values fields 900 ms after start, and header creation runs at 1800 ms, so
 * the header list depends on that task having finished first. Each CategoriesFragment starts
 * most-watched and top-rated queries, then after 1000 ms builds card rows from the database
 * filtered to its category id. Card clicks, and on app id "2" also card selection, open a details
 * activity, or a PIN activity whose outcome onResume checks through static fields such as pin and
 * selectedCard.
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
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.RowsFragment;
import android.support.v17.leanback.supportleanbackshowcase.cards.presenters.CardPresenterSelector;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import android.support.v17.leanback.supportleanbackshowcase.models.CardRow;
import android.support.v17.leanback.supportleanbackshowcase.models.Subtitle;
import android.support.v17.leanback.supportleanbackshowcase.utils.CardListRow;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.PageRow;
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.VODCategoryObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.database.objects.VodMostWatchedObject;
import com.mivivo.buddy.webtv.database.objects.VodRecommendedObject;
import com.mivivo.buddy.webtv.database.objects.VodTopRatedObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Top-level browse fragment; it owns the header adapter of PageRows and registers the factory that
 * turns each selected PageRow into its content fragment.
 */
public class PageAndListRowFragment extends BrowseFragment {

    /**
     * Id reserved for the HOME page row; the factory compares header ids against it to choose the
     * home content, which is why category headers start at 2.
     */
    private static final long HEADER_ID_1 = 1L;
    private static final String HEADER_NAME_1 = "HOME";
    /**
     * Category list shared with the background task: written on a worker thread and read on the
     * main thread in createRows, hence volatile; null until the task succeeds, and set back to
     * null when its query throws a NullPointerException.
     */
    static volatile List<VODCategoryObject> categories;
    private static Handler handler = new Handler();
    /**
     * Header names aligned with categories by index, plus one trailing slot for the back label;
     * e.g. 3 categories give 4 entries, and createRows reads only indexes 0 to 2.
     */
    public static String[] values;
    /**
     * PIN read from shared preferences when a protected card is clicked; static so the onResume of
     * any CategoriesFragment instance can compare it with the value the PIN activity recorded.
     */
    private static String pin = "";
    /**
     * True while the home content is shown; newInstance clears it, the back-key handlers set it,
     * and it decides whether back returns to the home fragment or leaves the screen.
     */
    static boolean isHome = true;
    private BackgroundManager mBackgroundManager;
    ArrayObjectAdapter mRowsAdapter;
    /**
     * Next header id for category rows; it grows by one per added row and is never reset, so a
     * second createRows call on the same instance keeps numbering from where the first stopped.
     */
    private int nextHeaderId = 2;
    int i = 0;

    /**
     * Posted from onActivityCreated so the category query starts off the main thread after a short
     * delay.
     */
    private Runnable GetSubCategory = new Runnable() {
        @Override
        public void run() {
            new GetSubCategory().execute("");
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears any pending post of this same runnable so at most one category query is queued
        // for this fragment instance.
        handler.removeCallbacks(GetSubCategory);
        // 900 ms here and 1800 ms in loadData give the query a head start; if it has not finished
        // by then, createRows finds categories null and adds only the HOME row.
        handler.postDelayed(GetSubCategory, 900);
        workaroundFocus();
        setupUi();
        loadData();

        // The background manager is attached to the activity window before the factory is built,
        // because the factory keeps it and clears its drawable whenever HOME is opened.
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        // From here on, whenever a PageRow header is selected, BrowseFragment asks
        // PageRowFragmentFactory for the content fragment to show beside the headers.
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory(mBackgroundManager));
    }

     /**
      * Redirects upward focus searches inside the browse frame to the search orb; returning null
      * for other directions leaves the default focus search in place. Does nothing when the
      * fragment has no view yet.
      */
     public void workaroundFocus() {
        if (getView() != null) {
            final View viewToFocus = getActivity().findViewById(R.id.search_orb);
            final BrowseFrameLayout browseFrameLayout = (BrowseFrameLayout) getView().findViewById(R.id.browse_frame);
            browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    // moving focus up goes to the search orb
                    if (direction == View.FOCUS_UP) {
                        return viewToFocus;
                    }
                    return null;
                }
            });
        }
    }

    private void setupUi() {
        // App id "2" hides the header column entirely; every other app id shows it.
        if(Util.AppID.equalsIgnoreCase("2")){
            setHeadersState(HEADERS_HIDDEN);
        }else {
            setHeadersState(HEADERS_ENABLED);
        }

        setHeadersTransitionOnBackEnabled(true);

        // set fastLane (or headers) background color
        setBrandColor(getResources().getColor(R.color.fastlane_teal_background));

        // The search orb opens SearchActivity without extras.
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        // The entrance transition is prepared here but only started in loadData after the rows
        // exist, so the screen animates in once headers are present.
        prepareEntranceTransition();
        onEntranceTransitionStart();
    }

    private void loadData() {
        // Adapter of page rows that BrowseFragment shows as headers; it is installed empty and
        // filled after the delay below.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs on the handler's thread after 1800 ms, by which time the category task
                // posted at 900 ms has normally filled categories and values; the transition
                // starts right after the rows are added.
                createRows();
                startEntranceTransition();
                log.i("@@loadData" );


            }
        }, 1800);
    }

    /**
     * Adds HOME with id 1, then one PageRow per category, named from values[i] and numbered from
     * nextHeaderId. Example: two categories named A and B give headers HOME(1), A(2), B(3); the
     * back label kept in values is never turned into a row.
     */
    private void createRows() {
        HeaderItem header1 = new HeaderItem(HEADER_ID_1, HEADER_NAME_1);
        PageRow pageRow1 = new PageRow(header1);
        mRowsAdapter.add(pageRow1);
        log.i("@@createRows9");
        if (categories != null) {
            log.i("@@createRows8 "+categories.size());
            for (int i = 0; i < categories.size(); i++) {
                log.i("@@createRows7");
                HeaderItem header2 = new HeaderItem(nextHeaderId, values[i]);
                PageRow pageRow2 = new PageRow(header2);
                mRowsAdapter.add(pageRow2);
                nextHeaderId++;
            }
        }
    }

    /**
     * Loads all VOD categories on a worker thread and publishes them through the static categories
     * and values fields; it defines no onPostExecute, so rows are built only by the delayed
     * createRows call.
     */
    private class GetSubCategory extends AsyncTask<String, String, String> {
        protected String doInBackground(String... args) {

            List<VODCategoryObject> result;
            try {
                result = DatabaseQueries.getAllVODcategories(true);
                log.i("@@GetSubCategory query result " + result.size());

            } catch (NullPointerException e) {
                categories = null;
                return Util.RESPONSE_NULL;
            }

            if (result != null) {
                // One extra slot past the category names holds the back label.
                String[] names = new String[result.size()+1];
                for (int i = 0; i < result.size(); i++) {
                    names[i] = result.get(i).name;
                }
                // getResources needs an attached activity; when the fragment is detached the last
                // slot stays null.
                if(getActivity() != null) {
                    names[result.size()] = "<< " + getResources().getString(R.string.back);
                }
                // values is written before the volatile categories field, so a reader that sees
                // the new categories list also sees names sized to match it.
                values = names;
                categories = result;
            }
            return "";
        }
    }

    /**
     * Content fragment for one category page: builds "all", most-watched, new-release and
     * top-rated card rows for the category named in its arguments, and handles card clicks, the
     * PIN round trip and, on app id "2", back-key navigation.
     */
    public static class CategoriesFragment extends RowsFragment implements Serializable, MainFragmentAdapterProvider{

        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_MIN_DISTANCE = 10;
        private static final int SWIPE_THRESHOLD_VELOCITY = 0;
        /**
         * Card and image kept while VodPinActivity runs; static so onResume can finish the PIN
         * flow and open the details screen with the right shared element.
         */
        private static Card selectedCard;
        private static ImageView selectedImageView;
        /**
         * Counts selection events since onActivityCreated; selection opens a screen only once this
         * passes 2.
         */
        int countInitialized;
        private CardRow related_movies_row ;
        String  url_to_play = "";
        private boolean previousVerticalDragging = false;
        private CardRow row;
        private VODObject movie;
        private ArrayObjectAdapter mRowsAdapter;

        /**
         * Category name taken from the "category" argument, or "-1" when there are no arguments;
         * the id is always looked up from this name.
         */
        private String current_category_name;
        private String current_category_id;
        private int category_position;


        /**
         * Stores the category name under the "category" key, records the fragment to return to on
         * back, and marks the screen as no longer home. homeFragment is static, so the most recent
         * call decides where back leads for every instance.
         */
        public static CategoriesFragment newInstance(String category_id, Fragment fragment) {
            CategoriesFragment f = new CategoriesFragment();
            Bundle bdl = new Bundle();
            bdl.putString("category", category_id);
            f.setArguments(bdl);

            homeFragment = fragment;
            isHome = false;
            return f;
        }

        /**
         * Adapter through which BrowseFragment drives this RowsFragment; it forwards the entrance
         * transition state to the fragment itself.
         */
        private BrowseFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseFragment.MainFragmentAdapter(this) {
            @Override
            public void setEntranceTransitionState(boolean state) {
                CategoriesFragment.this.setEntranceTransitionState(state);
            }
        };

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            super.onActivityCreated(savedInstanceState);

            if(getArguments() != null) {
                current_category_name =  getArguments().getString("category");
            } else {
                current_category_name = "-1";
            }
            // A failed lookup is logged and leaves current_category_id null, which the row
            // builders treat as no category.
            try {
                current_category_id = DatabaseQueries.getVODCategoryIdByName(current_category_name);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Both list queries start right away so their results are normally in place when the
            // builders run 1000 ms later from setupRowAdapter; a builder that still finds its list
            // null skips its row.
            handler.removeCallbacks(MostWatchedMovies);
            handler.post(MostWatchedMovies);
            handler.removeCallbacks(TopRatedMovies);
            handler.post(TopRatedMovies);


            // Reset per creation so the first two selection events do not open anything; e.g. the
            // third selection is the first to open a card.
            countInitialized = 0;
            if(Util.AppID.equalsIgnoreCase("2")){
                // On app id "2" the parent view takes focus and listens for keys so back can
                // switch between content fragments.
                ViewGroup view = (ViewGroup) getView().getParent();
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean response = false;
                        // Only key release is handled; the press and every other key return false.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    // Not home: hide this content fragment, show the stored home
                                    // fragment with a fade and consume the key. At home, return
                                    // false so the activity handles back itself.
                                    if (!isHome){
                                        FragmentManager manager = getFragmentManager();
                                        FragmentTransaction transaction = manager.beginTransaction();
                                        log.i("@@yepyep" );
                                        transaction.hide(getMainFragmentAdapter().getFragment());
                                        log.i("@@yepyep1 " +homeFragment);
                                        if (homeFragment.isAdded()) {
                                            log.i("@@yepyep8");
                                        }

                                        transaction.setCustomAnimations(
                                                android.R.animator.fade_in,
                                                android.R.animator.fade_out);

                                        transaction.show(homeFragment);
                                        // commitAllowingStateLoss lets the switch run even after
                                        // the activity has saved its state, at the cost of that
                                        // change not being kept in the saved state.
                                        transaction.commitAllowingStateLoss();
                                        log.i("@@yepyep2");
                                        isHome = true;
                                        response = true;
                                        log.i("@@yepyep2 isHome "+isHome);

                                    }else {
                                        response = false;
                                    }
                                    break;
                                default:
                                    response = false;
                                    break;
                            }
                        }
                        return response;
                    }
                });
            }

            // Clicks on non-icon cards held in an ImageCardView open either details or the PIN
            // prompt; other items and icon cards are ignored.
            setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    if (item instanceof Card) {
                        if (!((Card) item).getType().equals(Card.Type.ICON)) {
                            ImageView sharedView;
                            if (itemViewHolder.view instanceof ImageCardView) {
                                Card card = (Card) item;

                                // A card flagged 1 always takes the PIN branch; any other card
                                // opens its details.
                                if(card.isPinProtected() != 1) {
                                    log.i("movie is not pin protected or pin was entered");
                                    sharedView = ((ImageCardView) itemViewHolder.view).getMainImageView();

                                    // The card's main image is the shared element, matched by the
                                    // transition name "t_for_transition" in the details screen.
                                    Bundle bndlanimation =
                                            ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                                    sharedView,
                                                    "t_for_transition").toBundle();
                                    // The whole card, including subtitles and movie URL, travels
                                    // as a Gson JSON string under the "card" extra.
                                    Intent intent = new Intent(getActivity().getBaseContext(), DetailViewExampleActivity.class);
                                    Gson gS = new Gson();
                                    String target = gS.toJson(card);
                                    intent.putExtra("card", target);
                                    startActivity(intent, bndlanimation);
                                }else {
                                    log.i("movie is pin protected");
                                    // The stored PIN and the chosen card are saved before the PIN
                                    // activity starts; onResume compares them with the entered
                                    // value when control returns here.
                                    pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), VodPinActivity.class);
                                    selectedCard = card;
                                    selectedImageView = ((ImageCardView) itemViewHolder.view).getMainImageView();
                                    intent.putExtra(Util.PASSWORD_DIALOG_TITLE, getString(R.string.password));
                                    startActivity(intent);
                                    log.i("movie PasswordActivity started");
                                }
                            }
                        }
                    }
                }
            });


            // On app id "2" selecting a card acts like clicking it, but without the shared-element
            // animation and with an extra "previous_fragment" JSON entry.
            if(Util.AppID.equalsIgnoreCase("2")){
                setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                    @Override
                    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        log.i("@@onItemSelected");
                        countInitialized = countInitialized + 1;
                        if(Util.AppID.equalsIgnoreCase("2")) {
                            // Example: countInitialized becomes 1 and then 2 on the first two
                            // selections, which are ignored; the third and every later selection
                            // opens a screen.
                            if(countInitialized > 2){
                                ImageView sharedView;
                                if (item instanceof Card) {
                                    if (itemViewHolder.view instanceof ImageCardView) {
                                        Card card = (Card) item;

                                        if(card.isPinProtected() != 1) {
                                            log.i("movie is not pin protected or pin was entered");
                                            sharedView = ((ImageCardView) itemViewHolder.view).getMainImageView();

                                            Intent intent = new Intent(getActivity().getBaseContext(), DetailViewExampleActivity.class);
                                            Gson gS = new Gson();
                                            String target = gS.toJson(card);
                                            String target1 = gS.toJson(previousFrag);
                                            intent.putExtra("card", target);
                                            intent.putExtra("previous_fragment", target1);
                                            startActivity(intent);
                                        }else {
                                            log.i("movie is pin protected");
                                            pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), VodPinActivity.class);
                                            selectedCard = card;
                                            selectedImageView = ((ImageCardView) itemViewHolder.view).getMainImageView();
                                            intent.putExtra(Util.PASSWORD_DIALOG_TITLE, getString(R.string.password));
                                            startActivity(intent);
                                        }


                                    }
                                }
                            }
                        }
                    }

                });
            }


            // Padding comes from integer resources with no bottom padding; getContext on a
            // framework fragment needs API 23, so older versions read resources through the
            // fragment instead.
            ViewGroup frag = (ViewGroup) getView().getParent();
            if(Build.VERSION.SDK_INT >= 23 ){
                frag.setPaddingRelative(
                        getContext().getResources().getInteger(R.integer.home_padding_start),
                        getContext().getResources().getInteger(R.integer.home_padding_top),
                        getContext().getResources().getInteger(R.integer.home_padding_start),
                        0);
            } else {
                frag.setPaddingRelative(
                        getResources().getInteger(R.integer.home_padding_start),
                        getResources().getInteger(R.integer.home_padding_top),
                        getResources().getInteger(R.integer.home_padding_start),
                        0);
            }

            // Rows are added later by delayed runnables; this first notifyDataReady lets the
            // browse host show the fragment before they arrive, and any failure is only logged.
            setupRowAdapter();
            try {
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResume() {
            // If this fragment is the visible content when resumed, the screen is marked as not
            // home so back returns to the home fragment.
            android.app.Fragment currentFragment = getMainFragmentAdapter().getFragment();
            if(currentFragment!=null && currentFragment.isVisible()){
                if(currentFragment instanceof CategoriesFragment){
                    isHome = false;
                }

            }
            // The listener set here replaces the one from onActivityCreated, as a view holds a
            // single key listener; it differs only in its home branch.
            if(Util.AppID.equalsIgnoreCase("2")) {
                ViewGroup view = (ViewGroup) getView().getParent();
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean response = false;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (!isHome) {
                                        FragmentManager manager = getFragmentManager();
                                        FragmentTransaction transaction = manager.beginTransaction();
                                        log.i("@@yepyep");
                                        transaction.hide(getMainFragmentAdapter().getFragment());
                                        log.i("@@yepyep1 " + homeFragment);
                                        if (homeFragment.isAdded()) {
                                            log.i("@@yepyep8");
                                        }
                                        transaction.setCustomAnimations(
                                                android.R.animator.fade_in,
                                                android.R.animator.fade_out);

                                        transaction.show(homeFragment);
                                        transaction.commitAllowingStateLoss();
                                        log.i("@@yepyep2");
                                        isHome = true;
                                        response = true;
                                        log.i("@@yepyep2 isHome " + isHome);
                                    } else {

                                        // When already home, back starts MainActivity2 and
                                        // finishes this activity, yet still reports the key as not
                                        // consumed.
                                        Intent intent1;
                                        intent1 = new Intent();
                                        intent1.setClass(getActivity(), MainActivity2.class);
                                        startActivity(intent1);
                                        getActivity().finish();

                                        response = false;
                                    }
                                    break;
                                default:
                                    response = false;
                                    break;
                            }
                        }
                        return response;
                    }
                });
            }
                try {
                    if (selectedCard != null) {
                        log.i("movie onResume1 selectedCard" + selectedCard.isPinProtected());
                        log.i("movie onResume1 pin");
                        log.i("movie onResume1 VodPinActivity.password_entered");
                        // Opens details only for a protected card whose entered value matches the
                        // stored PIN under utility.stringCompareIgnoreCase; on a mismatch
                        // selectedCard stays set, so the same check repeats on the next resume.
                        if (selectedCard.isPinProtected() == 1 && (utility.stringCompareIgnoreCase(pin, VodPinActivity.password_entered))) {
                            log.i("movie onResume1");
                            Bundle bndlanimation = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), selectedImageView, "t_for_transition").toBundle();
                            Intent intent = new Intent(getActivity().getBaseContext(), DetailViewExampleActivity.class);
                            Gson gS = new Gson();
                            String target = gS.toJson(selectedCard);
                            intent.putExtra("card", target);
                            // Cleared before starting the activity so coming back from details
                            // does not open the same card again.
                            selectedCard = null;
                            startActivity(intent, bndlanimation);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onResume();
                log.i("movie onResume");
        }

        @Override
        public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
            return mMainFragmentAdapter;
        }


        /**
         * Installs ShadowRowPresenterSelector rows and schedules four builders with the same 1000
         * ms delay. Posts with equal delay run in posting order on one handler, so rows appear as
         * all-in-category, most watched, new releases, top rated; each builder notifies the host
         * after adding its row and only logs exceptions.
         */
        private void setupRowAdapter() {
            mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
            setAdapter(mRowsAdapter);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        createRows();
                        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        createMostWatched();
                        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        createNewReleases();
                        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        createTopRated();
                        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);




        }



        @Override
        public void onStop() {
            super.onStop();
        }

        /**
         * Builds the "all" row unless the name is "-1"; the id is looked up again here, and an
         * unknown id still adds an empty row titled with the category name.
         */
        private void createRows() {
            log.i("@@createRows"+ current_category_name);
            if(!current_category_name.equalsIgnoreCase("-1")) {
                log.i("@@ " + current_category_name);
                current_category_id = DatabaseQueries.getVODCategoryIdByName(current_category_name);
                // moviesOfCategory and vod1 are fields, so createNewReleases later overwrites vod1
                // with its own list.
                moviesOfCategory = new CardRow();
                moviesOfCategory.setTitle(getResources().getString(R.string.all) + " " + current_category_name);
                if (current_category_id != null) {
                    vod1 = DatabaseQueries.getVODByCategoryId(current_category_id);
                    if (vod1 != null && vod1.size() > 0) {
                        log.i("@@category all size " + vod1.size());
                        for (VODObject v :vod1 ) {
                            Card card2 = new Card();
                            card2.setTitle(v.title);
                            card2.setId(v.id);
                            card2.setDescription(v.description);
                            card2.setLargeImage(v.largeimage);
                            card2.setToken(v.token);
                            card2.setTitle(v.title);
                            card2.setType(Card.Type.MOVIE);
                            card2.setIcon(v.icon);
                            card2.setRate(v.rate);
                            card2.setYear(v.year);
                            card2.setPinProtected(v.pin_protected);
                            log.i("@@snow9 "+card2.isPinProtected());
                            card2.setMovieUrl(v.url);
                            // Subtitle lookup errors are logged and the card is still added,
                            // keeping any subtitles set before the error.
                            try {
                                subtitles = DatabaseQueries.getVODSubtitles(v.id);
                                if (subtitles != null && subtitles.size() != 0) {
                                    for (int s = 0; s < subtitles.size(); s++) {
                                        Subtitle subtitle = new Subtitle();
                                        subtitle.setUrl(subtitles.get(s).url);
                                        subtitle.setTitle(subtitles.get(s).title);
                                        log.i("@@movie subs "+ subtitle.getUrl());
                                        subtitle.setVodID(subtitles.get(s).vodid);
                                        card2.setSubtitles(subtitle);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The local image name is derived from the icon value by
                            // VODObject.getFilename.
                            card2.setLocalImageResource(VODObject.getFilename(v.icon));
                            moviesOfCategory.setCard(card2);
                        }
                    }
                }
                mRowsAdapter.add(createCardRow(moviesOfCategory));
            }
        }

        /**
         * Parsed server answer of the category films request; it is written only from the network
         * callback.
         */
        private ServerResponseObject<VodMostWatchedObject> movies_by_category;

        /**
         * Posts the category id to the category films endpoint with the last stored ETag and a
         * one-day cache age (86400 s). The call is asynchronous, so doInBackground returns null at
         * once and the result arrives in the listener.
         */
        public class MoviesByCategory extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                HashMap<String,String> arguments = MakeWebRequests.httpRequestParameters1();
                arguments.put("category_id", current_category_id);
                log.i("category_id "+current_category_id);

                AndroidNetworking.post(Server.AppHost+"/apiv2/vod/categoryfilms")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addHeaders("clientsETag", Global.categoryFilmsEtag)
                        .addBodyParameter(arguments)
                        .setTag("VodMoviesByCategory")
                        .setPriority(Priority.HIGH)
                        .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                        .build().setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodMoviesByCategory timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodMoviesByCategory bytesSent : " + bytesSent);
                        log.i("VodMoviesByCategory bytesReceived : " + bytesReceived);
                        log.i("VodMoviesByCategory isFromCache : " + isFromCache);
                    }
                }).getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {

                    @Override
                    public void onResponse(Response res, JSONObject response) {
                        res.cacheResponse();
                        log.i("response i chache vod/categoryfilms "+res.headers());
                        // The body is parsed and the ETag stored only when a cache-control header
                        // exists and is not "no-store" ignoring case; otherwise movies_by_category
                        // and the stored ETag stay unchanged.
                        if(res.header("cache-control") != null && !res.header("cache-control" ).equalsIgnoreCase("no-store")) {
                            GsonBuilder gson = new GsonBuilder();
                            // TypeToken keeps the generic element type so Gson builds
                            // VodMostWatchedObject entries rather than plain maps.
                            Type collectionType = new TypeToken<ServerResponseObject<VodMostWatchedObject>>() {
                            }.getType();
                            movies_by_category = gson.create().fromJson(String.valueOf(response), collectionType);
                            log.i("response i vod/categoryfilms"+response);
                            Global.categoryFilmsEtag = res.header("etag");
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        log.i("Error : " + anError.toString());
                    }
                });
                return null;
            }

        }

        /**
         * Scratch list reused by every card builder for the subtitles of the movie being
         * converted.
         */
        private ArrayList<SubtitleObject> subtitles;
        /**
         * Filled by the background tasks and read by the row builders on the main thread; null
         * until a query finishes without throwing.
         */
        private ArrayList<VodTopRatedObject> top_rated_movies;
        private ArrayList<VodMostWatchedObject> most_watched_movies;
        private ArrayList<VodRecommendedObject> recommended_movies;
        private CardRow most_watched_row;
        private CardRow top_rated_row;

        private CardRow moviesOfCategory;

        public ArrayList<VODObject> vod;
        public ArrayList<VODObject> vod1;




        /**
         * Reads the most-watched entries on a worker thread; any exception keeps the previous
         * list, and the result string is only returned since the task defines no onPostExecute.
         */
        public class MostWatchedMovies extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                String resultat;
                try{
                    most_watched_movies = DatabaseQueries.getVodMostWatched();
                    resultat = Util.RESPONSE_OK;
                }catch (NullPointerException e){
                    resultat = Util.RESPONSE_NULL;
                }catch (Exception e){
                    resultat = Util.RESPONSE_NULL;
                }

                return resultat;
            }
        }

        /**
         * Runnables wrap task creation so the handler can post and cancel them by identity.
         */
        private Runnable MostWatchedMovies = new Runnable() {
            @Override
            public void run() {
                new MostWatchedMovies().execute("");
            }
        };

        private Runnable MoviesByCategory = new Runnable() {
            @Override
            public void run() {
                new MoviesByCategory().execute("");
            }
        };

        private Runnable TopRatedMovies = new Runnable() {
            @Override
            public void run() {
                new TopRatedMovies().execute("");
            }
        };

        /**
         * Same pattern as MostWatchedMovies, filling top_rated_movies for createTopRated.
         */
        public class TopRatedMovies extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                String resultat;
                try{
                    top_rated_movies = DatabaseQueries.getVodTopRated();
                    resultat = Util.RESPONSE_OK;
                }catch (NullPointerException e){
                    resultat = Util.RESPONSE_NULL;
                }catch (Exception e){
                    resultat = Util.RESPONSE_NULL;
                }

                return resultat;
            }
        }


        /**
         * Looks up each most-watched id in the VOD table and keeps only movies whose categoryid
         * equals the current id ignoring case; e.g. ids [5, 9] where only 9 is in the category
         * give a one-card row. The row is added even with no match, but skipped while the list is
         * null.
         */
        public void createMostWatched() {
            if(most_watched_movies != null){
                most_watched_row = new CardRow();
                most_watched_row.setTitle(getResources().getString(R.string.most_watched));
                log.i("@@category most watched size"+most_watched_movies.size());
                for (int i = 0; i < most_watched_movies.size(); i++) {
                    // movie is a shared field, overwritten on every lookup here and in
                    // createTopRated.
                    movie = DatabaseQueries.getVODById(most_watched_movies.get(i).id);
                    if(movie != null && current_category_id != null && current_category_id.equalsIgnoreCase(movie.categoryid)){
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
                        log.i("@@snow9 "+card.isPinProtected());
                        card.setMovieUrl(movie.url);
                        try {
                            subtitles = DatabaseQueries.getVODSubtitles(movie.id);
                            if (subtitles != null && subtitles.size() != 0) {
                                for (int s = 0; s < subtitles.size(); s++) {
                                    Subtitle subtitle = new Subtitle();
                                    subtitle.setUrl(subtitles.get(s).url);
                                    subtitle.setTitle(subtitles.get(s).title);
                                    log.i("@@movie subs "+ subtitle.getUrl());
                                    subtitle.setVodID(subtitles.get(s).vodid);
                                    card.setSubtitles(subtitle);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        card.setYear(movie.year);
                        card.setLocalImageResource(VODObject.getFilename(movie.icon));
                        most_watched_row.setCard(card);
                    }
                }
                mRowsAdapter.add(createCardRow(most_watched_row));
            }

        }

        /**
         * Always adds a "new releases" row, empty when the id is null or the query returns
         * nothing; entries come from getVODOrderedBy with a descending order clause on dataadded
         * for this category.
         */
        public void createNewReleases() {

            CardRow newReleases = new CardRow();
            newReleases.setTitle(getResources().getString(R.string.new_releases));

            if (current_category_id != null) {
                vod1 = DatabaseQueries.getVODOrderedBy(" dataadded DESC", current_category_id);
                if (vod1 != null && vod1.size() > 0) {
                    log.i("@@category new realses size " + vod1.size());
                    for (VODObject v :vod1 ) {
                        Card card1 = new Card();
                        card1.setTitle(v.title);
                        card1.setId(v.id);
                        card1.setDescription(v.description);
                        card1.setLargeImage(v.largeimage);
                        card1.setToken(v.token);
                        card1.setTitle(v.title);
                        card1.setType(Card.Type.MOVIE);
                        card1.setIcon(v.icon);
                        card1.setYear(v.year);
                        card1.setRate(v.rate);
                        card1.setPinProtected(v.pin_protected);
                        log.i("@@snow9 "+card1.isPinProtected());
                        card1.setMovieUrl(v.url);
                        try {
                            subtitles = DatabaseQueries.getVODSubtitles(v.id);
                            if (subtitles != null && subtitles.size() != 0) {
                                for (int s = 0; s < subtitles.size(); s++) {
                                    Subtitle subtitle = new Subtitle();
                                    subtitle.setUrl(subtitles.get(s).url);
                                    subtitle.setTitle(subtitles.get(s).title);
                                    log.i("@@movie subs "+ subtitle.getUrl());
                                    subtitle.setVodID(subtitles.get(s).vodid);
                                    card1.setSubtitles(subtitle);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        card1.setLocalImageResource(VODObject.getFilename(v.icon));
                        newReleases.setCard(card1);
                    }
                }
            }

            mRowsAdapter.add(createCardRow(newReleases));
        }
        /**
         * Same filtering as createMostWatched, applied to the top-rated ids; the row is skipped
         * entirely while top_rated_movies is null.
         */
        public void createTopRated() {
            if(top_rated_movies != null){
                top_rated_row = new CardRow();
                top_rated_row.setTitle(getResources().getString(R.string.top_rated));
                log.i("@@category top_rated_movies size"+top_rated_movies.size());
                for (int i = 0; i < top_rated_movies.size(); i++) {
                    movie = DatabaseQueries.getVODById(top_rated_movies.get(i).id);
                    if(movie != null){
                        if(current_category_id != null) {
                            if (current_category_id.equalsIgnoreCase(movie.categoryid)) {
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
                                    subtitles = DatabaseQueries.getVODSubtitles(movie.id);
                                    if (subtitles != null && subtitles.size() != 0) {
                                        for (int s = 0; s < subtitles.size(); s++) {
                                            Subtitle subtitle = new Subtitle();
                                            subtitle.setUrl(subtitles.get(s).url);
                                            subtitle.setTitle(subtitles.get(s).title);
                                            log.i("@@movie subs " + subtitle.getUrl());
                                            subtitle.setVodID(subtitles.get(s).vodid);
                                            card.setSubtitles(subtitle);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                card.setLocalImageResource(VODObject.getFilename(movie.icon));
                                top_rated_row.setCard(card);
                            }
                        }
                    }
                }
                mRowsAdapter.add(createCardRow(top_rated_row));
            }
        }



        /**
         * Turns a CardRow into a leanback row; for card list rows the cards are added in order to
         * an adapter whose presenter CardPresenterSelector picks per card, and the CardRow is kept
         * on the resulting CardListRow.
         */
        public Row createCardRow(CardRow cardRow) {
            Row row = null;

            // 1 = section header row, 2 = divider row, anything else = card list row
            switch (cardRow.getType()) {
                case 1:
                    row = new SectionRow(new HeaderItem(cardRow.getTitle()));
                    break;
                case 2:
                    row = new DividerRow();
                    break;
                default:
                    PresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
                    ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenterSelector);
                    for (Card card : cardRow.getCards()) {
                        adapter.add(card);
                    }
                    HeaderItem headerItem = new HeaderItem(cardRow.getTitle());
                    row = new CardListRow(headerItem, adapter, cardRow);
            }
            return row;
        }

        private Fragment previousFrag;
        /**
         * Shared by all instances and set by newInstance; the back handlers show it and call
         * isAdded on it while not home.
         */
        private static Fragment homeFragment;
    }

    /**
     * Creates the content fragment for a selected PageRow: header id 1 gives CardExampleFragment
     * and clears the background, any other id gives a CategoriesFragment for that header's name.
     */
    public static class PageRowFragmentFactory extends BrowseFragment.FragmentFactory {

        private final BackgroundManager mBackgroundManager;

        public PageRowFragmentFactory(BackgroundManager backgroundManager) {
            this.mBackgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row)rowObj;
            RowsFragment rowsFragment;

            if (row.getHeaderItem().getId() == HEADER_ID_1) {
                mBackgroundManager.setDrawable(null);
                rowsFragment = new CardExampleFragment();
            } else {
                log.i("@@CategoriesFragment");
                // The header name is the category name that CategoriesFragment resolves to an id;
                // creating it also sets isHome to false.
                rowsFragment = CategoriesFragment.newInstance(row.getHeaderItem().getName(), null);


            }

            return rowsFragment;
        }
    }

    /**
     * Typed MainFragmentAdapter for CardExampleFragment that adds nothing to the base class.
     */
    public static class PageFragmentAdapterImpl extends BrowseFragment.MainFragmentAdapter<CardExampleFragment> {

        public PageFragmentAdapterImpl(CardExampleFragment fragment) {
            super(fragment);
        }
    }
}
