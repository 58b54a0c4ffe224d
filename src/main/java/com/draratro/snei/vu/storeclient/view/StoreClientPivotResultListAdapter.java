/*
 * Pages through the children of one BrowseMwCategory, set on initialize, and shows them as product
 * rows using the paging, caching and drawing helpers of the product list base adapter.
 * onUpdateData requests a page starting at the native index for a list position. Each returned
 * page is trimmed of excluded categories, and the list count is raised. Image retrieval,
 * default-image drawing and rating retrieval are then started for the kept items at their list
 * index. A short page ends paging, while a trimmed page whose kept items are not visible makes the
 * adapter request the following page at once.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetrieverListItems;
import com.draratro.snei.vu.storeclient.utility.StoreClientCacheAccessor;

import java.util.ArrayList;

public class StoreClientPivotResultListAdapter extends StoreClientProductListAdapter {

    /**
     * Set in onInitialize and used by every request and cache lookup, so onInitialize must run
     * before any paging.
     */
    private BrowseMwCategory mCategoryObj = null;
    
    public StoreClientPivotResultListAdapter(Context context, IStoreClientList view) {
        super(context, view);
    }

    //================================================================================
    // Implementation of super-class methods
    //================================================================================
    @Override
    protected void onInitialize(Object info) {
        mCategoryObj = (BrowseMwCategory)info;
    }

    @Override
    protected void onUpdateData(int position) {
        // The list position is converted to a native index before requesting, and each page asks
        // for the base adapter's per-list request count.
        seekPivotResult(mCategoryObj, getNativeIndexForSeeker(position), getContentInfoRequestCountPerList());
    }
    
    @Override
    protected View doGetView(int pos, View convertView, ViewGroup parent, View view) {
        // Rows are built only from the cached item at the native index mapped from the list
        // position; nothing is fetched here.
        return getCategoryProductViewDirect(StoreClientCacheAccessor.getCachedCategoryItem(getContext(), mCategoryObj, getNativeIndexFromListPos(pos)), view);
    }

    private void seekPivotResult(BrowseMwCategory category, int start, int count) {
        // The reply is delivered through the handler to doHandleMessage.
        getBrowseRetriever().getObjectiveCategoryChild(category, start, count, createHandler());
        return;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doHandleMessage(Message msg) {
        switch (msg.what) {
        case 23:
            {
                StoreClientBrowseRetrieverListItems item = (StoreClientBrowseRetrieverListItems)msg.obj;
                ArrayList<BrowseMwListingResult> data = new ArrayList<BrowseMwListingResult>();
                // The untrimmed page size drives both end detection and the start of the next
                // page.
                int orgSize = item.getResult().size();
                
                int orgStart = item.getIndex();
                // data receives the kept items, and the returned start is the native index used to
                // place them.
                int start = trimExcludeCategories(item.getResult(), orgStart, data);
                int size = data.size();
                
                // A page smaller than the request count is the last one. For example, requesting
                // 20 and receiving 12 sets isEnd.
                boolean isEnd = (orgSize < getContentInfoRequestCountPerList()) ? true : false; 
                
                // An empty page posts list event 2 with 0 only when the list has no rows, and then
                // stops handling.
                if (orgSize == 0) {
                    if (getCount() == 0) {
                        postListEvent(2, 0);
                    }
                    break;
                }
                
                // Draw the pivot result to the screen 
                if(getListIndexCount() > getCount()) {
                    // Update the Count number
                    setCount(getListIndexCount());
                }
                // All three helpers receive the same list index, which is derived from the trimmed
                // start.
                retrieveImage(data, getListIndexFromNativePos(start));
                drawBrowseDataWithDefImgDirect(data, getListIndexFromNativePos(start));
                retrieveRating(data, getListIndexFromNativePos(start));

                if (isEnd) {
                    setFooterVisibility(View.GONE);

                    if (getCount() == 0) {
                        postListEvent(2, 0);
                    }
                } else {
                    // Items were excluded and none are visible, so fetch the next page
                    if (size != orgSize) {
                        boolean isVisible = isRangeVisible(start, size);
                        if (!isVisible) {
                            // The next page starts after the untrimmed page. For example, orgStart
                            // 40 and orgSize 20 request from 60, even when some of those items
                            // were dropped.
                            seekPivotResult(mCategoryObj, orgStart + orgSize, getContentInfoRequestCountPerList());
                        }
                    }
                }
            }
            break;
            
        case 2:
            // Retry the pivot result request if it was the one that failed
            ArrayList<Object> temp = (ArrayList<Object>)msg.obj;
            StoreClientListBaseAdapter.STATE state = getCurrentState();
            if ((state != StoreClientListBaseAdapter.STATE.NONE) && (state != StoreClientListBaseAdapter.STATE.FINALIZED)) {
                Integer br_msg = (Integer)temp.get(0);
                if (br_msg == 23) {
                    // The retry restarts from the first visible list position rather than from the
                    // failed page's start.
                    seekPivotResult(mCategoryObj, getNativeIndexForSeeker(getList().getFirstVisiblePosition()), getContentInfoRequestCountPerList());
                }
            }
            break;

        case 100:
            Integer errCode = (Integer)msg.obj;
            // Error codes are passed on to the base adapter unchanged.
            postBrowseRetrieverError(errCode);
            break;

        default:
            break;
        }
    }


}
