/*
 * Pages in search results for a word and a filter read from the Bundle given at initialize. Each
 * update requests one page, starting at the native index for the row. A reply, message 17, has
 * categories trimmed and grows the row count, then requests images and ratings for the rows it
 * covers. Then it hides the footer on the last page or fetches the next page at once. Message 2
 * with code 17 re-requests from the first visible row. Message 100 posts list event 2 for code 103
 * and reports other codes as retriever errors.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetrieverListItems;
import com.draratro.snei.vu.storeclient.utility.StoreClientCacheAccessor;

import java.util.ArrayList;

public class StoreClientSearchResultListAdapter extends StoreClientProductListAdapter {
	/**
	 * Bundle keys under which the initialize data holds the search word and the filter's enum
	 * name.
	 */
	public static final String KEY_SEARCH_WORD = "KEY_SEARCH_WORD";
	public static final String KEY_SEARCH_FILTER = "KEY_SEARCH_FILTER";

	private Bundle mSearchTerm = null;

	public StoreClientSearchResultListAdapter(Context context, IStoreClientList view) {
		super(context, view);
	}

	@Override
	protected void onInitialize(Object data) {
		mSearchTerm = (Bundle)data;
	}

	@Override
	protected void onUpdateData(int pos) {
		seekSearchResult(getNativeIndexForSeeker(pos), getContentInfoRequestCountPerList());
	}

	@Override
	protected View doGetView(int pos, View convertView, ViewGroup parent, View layoutView) {
		View retView = getCategoryProductViewDirect(StoreClientCacheAccessor.getCachedSearchItem(getContext(),
				getSearchKey(KEY_SEARCH_WORD), getFilterType(getSearchKey(KEY_SEARCH_FILTER)), getNativeIndexFromListPos(pos)),
				layoutView);
		return retView;
	}

	private void seekSearchResult(int start, int count) {
		getBrowseRetriever().getSearchResult(getSearchKey(KEY_SEARCH_WORD), getFilterType(getSearchKey(KEY_SEARCH_FILTER)),
				start, count, createHandler());
	}

	@Override
	protected void doHandleMessage(Message msg) {
		switch (msg.what) {
		case 2: {
			@SuppressWarnings("unchecked")
			final ArrayList<Object> temp = (ArrayList<Object>)msg.obj;
			STATE status = getCurrentState();
			if (status == STATE.NONE || status == STATE.FINALIZED) {
				break;
			}
			Integer errCode = (Integer)temp.get(0);
			if (errCode == 17) {
				seekSearchResult(getNativeIndexForSeeker(getList().getFirstVisiblePosition()),
						getContentInfoRequestCountPerList());
			}
			break;
		}
		case 100: {
			Integer errCode = (Integer)msg.obj;
			if(errCode == 103){				   
                postListEvent(2, 0);
        		break;
            }
			postBrowseRetrieverError(errCode);				   
			break;
		}
		case 17: {
			StoreClientBrowseRetrieverListItems temp = (StoreClientBrowseRetrieverListItems)msg.obj;
			ArrayList<BrowseMwListingResult> data = new ArrayList<BrowseMwListingResult>();
			int orgSize = temp.getResult().size();
			int orgStart = temp.getIndex();
			// start is the native index returned by trimExcludeCategories; data holds only the
			// non-category items.
			int start = trimExcludeCategories(temp.getResult(), orgStart, data);
			int validSize = data.size();
			// A page shorter than the requested count is treated as the last one.
			final boolean isEnd = (orgSize < getContentInfoRequestCountPerList());

			// An empty page shows list event 2 only when the list has no rows at all.
			if (orgSize == 0) {
				if (getCount() == 0) {
					postListEvent(2, 0);
				}
				break;
			}

			if (getListIndexCount() > getCount()) {
				setCount(getListIndexCount());
			}

			// Drawing positions are the list indexes matching start, so later pages land on their
			// own rows.
			retrieveImage(data, getListIndexFromNativePos(start));
			drawBrowseDataWithDefImgDirect(data, getListIndexFromNativePos(start));
			retrieveRating(data, getListIndexFromNativePos(start));

			if (isEnd) {
				setFooterVisibility(View.GONE);
				if (getCount() == 0) {
					postListEvent(2, 0);
					break;
				}
			} else if (((validSize == orgSize) || isRangeVisible(start, validSize)) == false) {
				seekSearchResult(orgStart + orgSize, getContentInfoRequestCountPerList());
			}
			break;
		}
		default:
			break;
		}
	}

	private String getSearchKey(String key) {
		String ret = "";
		if (mSearchTerm != null) {
			// A missing key, or no Bundle, yields an empty string.
			ret = mSearchTerm.getString(key, "");
		}
		return ret;
	}

	private StoreClientBrowseRetriever.SearchFilterType getFilterType(final String key) {
		StoreClientBrowseRetriever.SearchFilterType ret = StoreClientBrowseRetriever.SearchFilterType.ALL;
		// A null or empty key selects ALL; otherwise the string is used as the constant's name.
		if (key != null && key.isEmpty() == false) {
			ret = StoreClientBrowseRetriever.SearchFilterType.valueOf(key);
		}
		return ret;
	}
}
