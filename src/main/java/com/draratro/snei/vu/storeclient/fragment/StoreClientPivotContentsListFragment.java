/*
 * Shows the products of the pivot category held by the store application in a list, and finishes
 * the hosting activity at creation when no pivot category is set. The overridden hooks give the
 * base fragment this layout's list id, empty-text view, title header frame and a single loading
 * footer. The list starts hidden behind a loading indicator. Loading starts with the pivot
 * category on resume, and on a successful session auto-select while active. It stops on pause. For
 * a grid, a configuration change stops loading, reapplies column count and dimension resources,
 * and restarts loading if the fragment is active.
 */
package com.draratro.snei.vu.storeclient.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.view.StoreClientGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment class shows a pivot product list. 
 */
public class StoreClientPivotContentsListFragment extends StoreClientBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not end this method or the fragment's lifecycle at once, so later
        // callbacks can still run; setupHeaderArea repeats the null check on its own.
        if (getStoreApplication().getPivotCategory() == null) {
            StoreClientConstants.errorLog(getClass().getSimpleName(), "pivot result cannot begin because PivotCategory is null.");
            getActivity().finish();
        }
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.storeclient_pivot_result_layout, container, false);
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        setupListView(4);
        // INVISIBLE rather than GONE keeps the list laid out while the loading indicator covers
        // it.
        mListView.setVisibility(View.INVISIBLE);
        
        showLoadingIndicator();
        setupHeaderArea();
    }

    /**
     * @{@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Guarded so a fragment whose list was never set up does not throw here.
        if(mListView != null) {
            mListView.doStart(getStoreApplication().getPivotCategory());
        }
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        
        if(mListView != null) {
            mListView.doStop();
        }
    }

    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The instanceof test also excludes null; list types other than StoreClientGridView get no
        // relayout and no restart.
        if (mListView != null && mListView instanceof StoreClientGridView) {
            mListView.doStop();
            
            // The first visible position is taken before the column count changes so the same item
            // stays on top. For example, if item 8 was first, setSelectionFromTop(8, 0) puts item
            // 8 at the top edge with no offset.
            int listFirstPosition = mListView.getFirstVisiblePosition();
            ((StoreClientGridView) mListView).setNumColumns(
                    getResources().getInteger(R.integer.storeclient_category_grid_num_column));
            mListView.setSelectionFromTop(listFirstPosition, 0);
            
            // Left margin.
            View titleLeftMargin = getView().findViewById(R.id.storeclient_pivot_result_title_left_margin);
            if (titleLeftMargin != null) {
                ViewGroup.LayoutParams params = titleLeftMargin.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.storeclient_pivot_result_title_left_margin);
                // Reassigning the params is what requests a new layout with the changed width.
                titleLeftMargin.setLayoutParams(params);
            }
            
            // Padding of the grid.
            StoreClientGridView target = (StoreClientGridView) mListView;
            // Only the horizontal padding is replaced, with the same value on both sides; top and
            // bottom padding are kept.
            int top    = target.getPaddingTop();
            int bottom = target.getPaddingBottom();
            int leftright = getResources().getDimensionPixelSize(R.dimen.storeclient_pivot_result_grid_left_margin);
            target.setPadding(leftright, top, leftright, bottom);
            
            // Width of empty text.
            View emptyText = getView().findViewById(R.id.storeclient_pivot_empty_text);
            if (emptyText != null) {
                ViewGroup.LayoutParams params = emptyText.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.storeclient_pivot_empty_text_width);
                emptyText.setLayoutParams(params);
            }
            
            // When not active, loading is left stopped and the next onResume starts it.
            if (isActive()) {
                mListView.doStart(getStoreApplication().getPivotCategory());
            }
        }
    }

    // -------------------------------------------------------------------------
    // Overrides StoreClientBaseFragment
    // -------------------------------------------------------------------------
    
    /**
     * @{@inheritDoc}
     */
    @Override
    protected View getListEmptyView() {
        return getView().findViewById(R.id.storeclient_pivot_empty_text);
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    protected int getListViewResourceId() {
        return R.id.storeclient_pivot_list;
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    protected ViewGroup getHeaderFrame() {
        ViewGroup frame = null; 
        if (getView() != null) {
            // Returns null when the fragment's view does not exist yet or has been destroyed.
            frame = (ViewGroup) getView().findViewById(R.id.storeclient_pivot_common_title_area);
        }
        return frame;
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    protected int getHeaderResourceId() {
        return R.layout.storeclient_pivot_common_title_area;
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    protected void setupHeaderArea() {
        TextView titleText = (TextView) getView().findViewById(R.id.storeclient_pivot_title);
        if (titleText != null && getStoreApplication().getPivotCategory() != null) {
            titleText.setText(getStoreApplication().getPivotCategory().getName());
            // Selecting the TextView is what lets a marquee-ellipsized title scroll.
            titleText.setSelected(true);
        }
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    protected List<View> getFooterViews() {
        List<View> footers = new ArrayList<View>();
        footers.add(createListFooterView(R.layout.storeclient_loading_footer_for_product));
        return footers;
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onCreateSessionAutoSelectComplete(boolean isSuccess) {
        // A failed auto-select leaves the list as it is.
        if (isSuccess && isActive()) {
            mListView.doStart(getStoreApplication().getPivotCategory());
        }
    }
}
