/*
 * Hosts a VerticalGridPresenter's view inside a BrowseFragment page and binds it to an adapter.
 * The adapter and click listener can be handed in before the view exists: they are kept in fields
 * and applied once onViewCreated builds the grid view holder, while later calls apply at once.
 * mGridViewHolder marks whether a view exists. It is set in onViewCreated and cleared in
 * onDestroyView, and each method that touches the presenter's view checks it first.
 */
package android.support.v17.leanback.supportleanbackshowcase.app.page;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.VerticalGridPresenter;

import com.mivivo.buddy.webtv.R;

/**
 * A page of a BrowseFragment that shows its adapter's items in a vertical grid. The grid
 * presenter must be set before the view is created.
 */
public class GridFragment extends Fragment implements BrowseFragment.MainFragmentAdapterProvider {

    private ObjectAdapter mAdapter;
    private VerticalGridPresenter mGridPresenter;
    private VerticalGridPresenter.ViewHolder mGridViewHolder;
    private OnItemViewClickedListener mOnItemViewClickedListener;

    /**
     * The host BrowseFragment drives entrance transitions through this adapter; while there is no
     * view, the state change is dropped.
     */
    private final BrowseFragment.MainFragmentAdapter mMainFragmentAdapter =
            new BrowseFragment.MainFragmentAdapter(this) {
                @Override
                public void setEntranceTransitionState(boolean state) {
                    if (mGridViewHolder != null) {
                        mGridPresenter.setEntranceTransitionState(mGridViewHolder, state);
                    }
                }
            };

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        mGridPresenter = gridPresenter;
        // The listener may have arrived first; forwarding it here means the order of the two
        // setters does not matter.
        if (mOnItemViewClickedListener != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        updateAdapter();
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup gridDock = (ViewGroup) view.findViewById(R.id.browse_grid_dock);
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        updateAdapter();
        // The host is told the view is ready only when one has been set; without a host the
        // fragment still builds and binds its grid.
        if (getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyViewCreated(mMainFragmentAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the holder makes later setAdapter and transition calls only store state until a
        // new view is created.
        mGridViewHolder = null;
    }

    /**
     * Binding hands the whole adapter to the grid presenter; setting a new adapter rebinds the
     * same holder.
     */
    private void updateAdapter() {
        if (mGridViewHolder != null) {
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
        }
    }
}
