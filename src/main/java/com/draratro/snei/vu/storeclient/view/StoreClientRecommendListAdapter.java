/*
 * Shows recommendations for one product id, given as the initialize data. Each data update asks
 * the browse retriever for up to 20 items from offset 0. The reply, message 20, has categories
 * removed and sets the row count. Images, default-image drawing and ratings are then requested
 * starting from the first visible data row. Rows are built from the cached recommendation for that
 * product at the row's native index. Message 2 with code 20 repeats the request, and message 100
 * reports a retriever error.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetrieverListItems;
import com.draratro.snei.vu.storeclient.utility.StoreClientCacheAccessor;

import java.util.ArrayList;

public class StoreClientRecommendListAdapter extends StoreClientBrowseListAdapter {
	private String mProductId = null;

	private final int mResourceId;

	public StoreClientRecommendListAdapter(Context context, IStoreClientList view, int screenType) {
		super(context, view);
		// screen type 6: recommendations shown inside the detail screen
		if (screenType == 6) {
			float wField = getContext().getResources().getDimension(R.dimen.storeclient_recommend_for_detail_image_width);
			// Dimensions are read as float pixels and rounded to whole pixels for the thumbnail
			// size.
			mThumbWidth = Math.round(wField);
			wField = getContext().getResources().getDimension(R.dimen.storeclient_recommend_for_detail_image_height);
			mThumbHeight = Math.round(wField);
			mResourceId = R.layout.storeclient_recommend_for_detail_listitem;
		} else {
			mResourceId = R.layout.storeclient_recommend_listitem;
		}
	}

	@Override
	protected void onInitialize(Object data) {
		mProductId = (String)data;
	}

	@Override
	protected void onUpdateData(int pos) {
		seekRecommend(mProductId);
	}

	@Override
	protected View onGetView(int pos, View convertView, ViewGroup parent) {
		View view = super.onGetView(pos, convertView, parent);
		// Only newly inflated rows are set up here; recycled rows already carry the zero exit fade
		// and the click listener.
		if (convertView == null) {
			Drawable backDrawable = view.getBackground();
			if (backDrawable instanceof DrawableContainer) {
				((DrawableContainer)backDrawable).setExitFadeDuration(0);
			}
			if(view.isFocusable()) view.setOnClickListener(mClickListener);
		}
		return view;
	}

	@Override
	protected View doGetView(int pos, View convertView, ViewGroup parent, View layoutView) {
		View retView = getCategoryProductViewDirect(StoreClientCacheAccessor.getCachedRecommendItem(getContext(), mProductId,
				getNativeIndexFromListPos(pos)), layoutView);
		return retView;
	}

	@Override
	protected int getItemResourceId() {
		return mResourceId;
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			IStoreClientList listView = getList();
			if (listView != null) {
				// Position and id are passed as 0 whatever row was clicked; only the view argument
				// differs.
				listView.onItemClick(getListView(), v, 0, 0);
			}
		}
	};

	private void seekRecommend(String pId) {
		getBrowseRetriever().getRecommend(pId, 0, 20, createHandler());
	}

	@Override
	protected void doHandleMessage(Message msg) {
		switch (msg.what) {
		case 2: {
			@SuppressWarnings("unchecked")
			final ArrayList<Object> temp =  (ArrayList<Object>)msg.obj;
			STATE status = getCurrentState();
			if(status == STATE.NONE || status == STATE.FINALIZED){
				break;	
			}
			Integer errCode = (Integer)temp.get(0);
			// Only code 20 repeats the recommendation request; other codes are ignored.
			if (errCode == 20) {				  
                    seekRecommend(mProductId);
            }
			break;
		}
		case 100: {
			Integer errCode = (Integer)msg.obj;
			postBrowseRetrieverError(errCode);
			break;
		}
		case 20: {
			StoreClientBrowseRetrieverListItems temp = (StoreClientBrowseRetrieverListItems)msg.obj;
			ArrayList<BrowseMwListingResult> data = new ArrayList<BrowseMwListingResult>();
			trimExcludeCategories(temp.getResult(), 0, data);

			// With nothing left after trimming categories, the list shows event 2 and becomes
			// empty.
			if (data.size() == 0) {
				postListEvent(2, 0);
				setCount(0);
				break;
			}

			// When the count is unchanged, setCount is skipped and list event 110 is posted
			// instead.
			if (getCount() != data.size()) {
				setCount(data.size());
			} else {
				postListEvent(110, 0);
			}

			// start is the first visible row minus header rows, floored at 0, and that many items
			// are removed from the front so data[0] matches row start; for example, first visible
			// 3 with one header gives start 2.
			int start = getList().getFirstVisiblePosition() - getList().getHeaderViewsCount();
			if (start < 0) {
				start = 0;
			}
			for (int i = 0; i < start && !data.isEmpty(); i++) {
				data.remove(0);
			}
			retrieveImage(data, start);
			drawBrowseDataWithDefImgDirect(data, start);
			retrieveRating(data, start);
			break;
		}
		default:
			break;
		}
	}
}
