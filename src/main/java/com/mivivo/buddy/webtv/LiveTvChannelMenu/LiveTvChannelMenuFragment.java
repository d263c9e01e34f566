/*
 * Builds a Leanback browse screen with a header list of channel categories from the database and a
 * grid of channel cards for the selected category. onCreate loads the categories, turns each one
 * into a PageRow and registers a factory for PageRow. When a page is shown, the factory writes the
 * row's category id into a static field on ExoPlayerActivity or PlayerActivity and returns a new
 * SampleFragmentA. That grid reads the same static id in its own onCreate to query its channels.
 * Clicking a card stores its channel number in clicked_channel and finishes the activity.
 */
package com.mivivo.buddy.webtv.LiveTvChannelMenu;

import android.app.Fragment;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.HeadersFragment;
import android.support.v17.leanback.supportleanbackshowcase.app.page.GridFragment;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.ChannelActivity;
import com.mivivo.buddy.webtv.activities.PlayerActivity;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.exoplayer_activities.ExoPlayerActivity;

import java.util.List;

/**
 * Headers browse fragment with a page row for each channel category.
 */
public class LiveTvChannelMenuFragment extends BrowseFragment {
    private static final String TAG = "LiveTvChannelMenuFragment";
    /**
     * Set by a card click in SampleFragmentA to the clicked channel's number just before the
     * activity finishes. It stays -1 until a card is clicked and keeps its last value afterwards
     * because it is static.
     */
    public static int clicked_channel = -1;
    private List<ChannelCategoryObject> category_list;

    private static final long HEADER_ID_1 = 1;
    private static final String HEADER_NAME_1 = "Page Fragment";

    private static final long HEADER_ID_2 = 2;
    private static final String HEADER_NAME_2 = "Rows Fragment";

    private static final long HEADER_ID_3 = 3;
    private static final String HEADER_NAME_3 = "Settings Fragment";

    private static final long HEADER_ID_4 = 4;
    private static final String HEADER_NAME_4 = "User agreement Fragment";

    private ArrayObjectAdapter mRowsAdapter;
    private BackgroundManager mBackgroundManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the browse views are
        // built.
        getActivity().setTheme(R.style.ChannelMenu);
        super.onCreate(savedInstanceState);
        // Must be loaded before loadData, because createRows iterates this list. An empty result
        // gives a screen with no headers.
        category_list = DatabaseQueries.getAllCategoriesObjects();
        Log.d(TAG, "onCreate ");
        setupUi();
        loadData();

        // The same BackgroundManager is handed to the page factory, which clears its drawable each
        // time it creates a page.
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        // After this registration, selecting any PageRow asks PageRowFragmentFactory for the
        // fragment shown on the right.
        getMainFragmentRegistry().registerFragment(PageRow.class,
                new PageRowFragmentFactory(mBackgroundManager));
        Log.d(TAG, "onCreate " + "getRowsFragment: " +getRowsFragment() + " " +getHeadersFragment() + " ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated " + getHeadersFragment().getPresenterSelector() + " " +  getMainFragment() + " " + getRowsFragment() + " " + getHeadersFragment().getView());
        // Replaces the default header click handling. It selects the clicked row and moves focus
        // to the main fragment, so D-pad input goes straight to the channel grid.
        getHeadersFragment().setOnHeaderClickedListener(new HeadersFragment.OnHeaderClickedListener() {
            @Override
            public void onHeaderClicked(RowHeaderPresenter.ViewHolder viewHolder, Row row) {
                int position = getHeadersFragment().getSelectedPosition();
                Log.i(TAG, "onHeaderClicked position: " + position + " " + row.getId() + " " + row.getHeaderItem().getId());
                // The row id is the row's index set in createRows, not the category id. For
                // example, the third category with database id 17 has row id 2 and header id 17,
                // so setSelectedPosition(2) selects it.
                setSelectedPosition((int) row.getId());
                getMainFragment().getView().requestFocus();
            }
        });

    }

    /**
     * Creates the custom headers fragment.
     *
     * @return {@link MyHeadersFragment} for this adapter.
     */
    @Override
    public MyHeadersFragment onCreateHeadersFragment() {
        return new MyHeadersFragment();
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + getTitleViewAdapter()  + " " + getRowsFragment());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private static class PageRowFragmentFactory extends FragmentFactory {

        private final BackgroundManager mBackgroundManager;

        PageRowFragmentFactory(BackgroundManager backgroundManager) {
            mBackgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;
            Log.d(TAG, "createFragment" + row.getId() + " " + row.getHeaderItem().getName() + " " + row.getHeaderItem().getId() + " ");
            // The flag picks which activity's static category id is written: false writes
            // ExoPlayerActivity, true writes PlayerActivity. The header id is the category's
            // database id, cast to int.
            if(!ChannelActivity.bool) {
                ExoPlayerActivity.current_category_id = (int) row.getHeaderItem().getId();
            }
            else
                PlayerActivity.current_category_id = (int) row.getHeaderItem().getId();
            mBackgroundManager.setDrawable(null);
            // A fresh grid fragment is created for every page. It depends on the category id
            // written just above, which it reads in its onCreate.
            return new SampleFragmentA();
        }

    }

    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        Log.d(TAG, "setupUi "  );
        // Paired with startEntranceTransition in loadData, which runs after the rows have been
        // added.
        prepareEntranceTransition();

    }

    /**
     * Wraps a SampleFragmentA so the browse fragment can host it as its main page.
     */
    public static class PageFragmentAdapterImpl extends MainFragmentAdapter<SampleFragmentA> {

        public PageFragmentAdapterImpl(SampleFragmentA fragment) {
            super(fragment);
        }

    }

    private void loadData() {
        final ListRowPresenter lrp = new ListRowPresenter();
        mRowsAdapter = new ArrayObjectAdapter(lrp);
        setAdapter(mRowsAdapter);
        createRows();

        startEntranceTransition();
        Log.d(TAG, "loadData " + getHeadersFragment() + " " + getMainFragment() + " " + getFragmentManager() + " " + getHeadersFragment() + " " + lrp.getSelectEffectEnabled());

    }

    private void createRows() {
        Log.d(TAG, "createRows");

        // Each row's header carries the category's database id and name, while the row itself gets
        // its list index as id. onHeaderClicked and the page factory depend on this split.
        for (int i = 0 ;i < category_list.size(); i++) {
            HeaderItem header = new HeaderItem(category_list.get(i).id, category_list.get(i).name);
            PageRow pageRow = new PageRow(header);
            pageRow.setId(i);
            mRowsAdapter.add(pageRow);
            Log.d(TAG, "createRows category_list id: " + category_list.get(i).id + " name: " + category_list.get(i).name);
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d(TAG, "ItemViewClickedListener ");

        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d(TAG, "ItemViewSelectedListener ");
        }
    }

    /**
     * Page fragment showing one category's channels as a grid of square cards.
     */
    public static class SampleFragmentA extends GridFragment {
        private static final String TAG = "SampleFragmentA";
        private static int COLUMNS = 6;
        private final int ZOOM_FACTOR = 1;
        private ArrayObjectAdapter mAdapter;
        private List<TVChannelObject> channel_list;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            getActivity().setTheme(R.style.ChannelMenu);
            super.onCreate(savedInstanceState);
            // COLUMNS is static and is overwritten from the resource on every onCreate. It must be
            // set before setupAdapter, which passes it to the grid presenter.
            COLUMNS = getActivity().getResources().getInteger(R.integer.channel_menu_column_number);
            // A category id of 0 queries channels of every category. Any other id filters by that
            // category. The adult-content flag comes from the same activity as the id.
            if(!ChannelActivity.bool)
                channel_list = (ExoPlayerActivity.current_category_id == 0) ? DatabaseQueries.getAllObjectChannels(ExoPlayerActivity.is_adult_content) :  DatabaseQueries.getAllObjectChannels(ExoPlayerActivity.current_category_id, ExoPlayerActivity.is_adult_content);
            else
                channel_list = (PlayerActivity.current_category_id == 0) ? DatabaseQueries.getAllObjectChannels(PlayerActivity.is_adult_content) :  DatabaseQueries.getAllObjectChannels(PlayerActivity.current_category_id, PlayerActivity.is_adult_content);
            Log.d(TAG, "onCreate " + getActivity() + " ");
            setupAdapter();
            loadData();
            // Tells the hosting browse fragment this page is ready. It runs after loadData, so the
            // grid already holds its cards.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            Log.d(TAG, "onCreateView " + view + " "  );
            return view;
        }

        private void setupAdapter() {
            ChannelMenuVerticalGridPresenter gridPresenter = new ChannelMenuVerticalGridPresenter(1, false);
            // The column count comes from the resource read in onCreate.
            gridPresenter.setNumberOfColumns(COLUMNS);
            setGridPresenter(gridPresenter);
            int cardTheme = R.style.IconCardThemeChannelMenu;
            ImageCardViewPresenterChannelMenu cardPresenter = new ImageCardViewPresenterChannelMenu(getActivity(),cardTheme);                  mAdapter = new ArrayObjectAdapter(cardPresenter);
            setAdapter(mAdapter);
            setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                          RowPresenter.ViewHolder rowViewHolder, Row row) {

                    // the card's duration field carries the channel number
                    Card card = ((Card) item);
                    // The finish happens right after the static field is set, so clicked_channel
                    // already holds the chosen number when the activity closes.
                    clicked_channel = card.getDuration( );
                    getActivity().finish();

                }
            });
        }

        private void loadData() {
            Log.d(TAG, "loadData " + channel_list.size());

            // Each channel becomes one card, in query order. For example, a channel numbered 5
            // gets a card with duration 5, and clicking it sets clicked_channel to 5.
            for (int i = 0; i < channel_list.size(); i++) {
                Log.d(TAG, "loadData i: " + i + " " + channel_list.get(i).title);
                Card c = new Card();
                c.setType(Card.Type.GRID_SQUARE);
                c.setTitle(channel_list.get(i).title);
                c.setDuration(channel_list.get(i).channel_number);
                c.setDescription("desccc");
                // icon_url is handed to the card as a local image resource.
                c.setLocalImageResource(channel_list.get(i).icon_url);
                mAdapter.add(c);
            }

        }
    }

}
