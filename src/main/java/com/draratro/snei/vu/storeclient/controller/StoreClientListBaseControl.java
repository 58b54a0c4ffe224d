/*
 * Links a store list view to its adapter by turning scroll callbacks and lifecycle calls into
 * adapter data updates, loading-indicator requests and finish calls. The adapter is fixed at
 * construction, while the view can be swapped or cleared through setView. Subclasses change
 * behaviour by overriding the lifecycle hooks and doHandleCustomMessage, which sendCustomMessage
 * delegates to.
 */
package com.draratro.snei.vu.storeclient.controller;

import android.widget.AbsListView;

import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;

public class StoreClientListBaseControl implements AbsListView.OnScrollListener {
    private StoreClientListBaseAdapter mAdapter = null;
    private IStoreClientList mView = null;
    /**
     * Last first-visible position seen by onScroll, so repeated callbacks with the same position
     * are ignored.
     */
    private int mOldFirstVisibleItem = 0;
    
    public StoreClientListBaseControl(StoreClientListBaseAdapter adapter, IStoreClientList view) {
        mAdapter = adapter;
        mView = view;
    }
    
    public void setView(IStoreClientList view) {
        mView = view;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mOldFirstVisibleItem != firstVisibleItem) {
            mOldFirstVisibleItem = firstVisibleItem;

            // Outside touch mode, such as key navigation, data is refreshed on every position
            // change; in touch mode updates wait for the idle scroll state.
            if (!mView.isInTouchMode()) {
                getAdapter().doUpdateData(firstVisibleItem);
            }
            
            // Near the end of the list: show the loading indicator and fetch more data.
            if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount) {
                // Example: with first item 10, 5 visible and 16 total, 16 >= 16, so loading starts
                // one row before the end.
                getAdapter().doShowLoadingIndicator();
                
                getAdapter().doUpdateData(firstVisibleItem); 
            }
        }    
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            getAdapter().doUpdateData(view.getFirstVisiblePosition());
            break;
        default:
            break;
        }
    }

    public void doCreate() {
    }
    
    public void doRestart() {
    }

    /**
     * Initializes the adapter with the option before loading data for the first visible position.
     */
    public void doStart(Object option) {
        getAdapter().initialize(option);
        getAdapter().doUpdateData(getListView().getFirstVisiblePosition());
        if (getListView().getLastVisiblePosition() == getListView().getCount()) {
            getAdapter().doShowLoadingIndicator();
        }
    }
    
    public void doResume() {
    }
    
    public void doPause() {
        getAdapter().finish();
    }
    
    public void doStop() {
        getAdapter().finish();
    }
    
    public void doDestroy() {
    }
    
    public boolean sendCustomMessage(int code, Object param1, Object param2) {
        return doHandleCustomMessage(code, param1, param2);
    }
    
    protected boolean doHandleCustomMessage(int code, Object param1, Object param2) {
        return false;
    }
    
    protected StoreClientListBaseAdapter getAdapter() {
        return mAdapter;
    }
    
    protected IStoreClientList getListView() {
        return mView;
    }
}
