/*
 * Lists the children of one category in pages and hides rows for excluded categories. Pages are
 * requested from the browse retriever starting at a native index. When a page arrives in
 * doHandleMessage, trimExcludeCategories records each kept native index in mListIndex, and then
 * images, row views and ratings are refreshed at the matching list positions. Rows built later
 * through onGetView read the item from the category cache by mapping the list position back to its
 * native index. mListIndex is the shared state behind every position conversion: it stays sorted
 * ascending and is emptied by deleteAllItems.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetrieverListItems;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientCacheAccessor;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class StoreClientBrowseListAdapter extends StoreClientRatingListBaseAdapter {

	/**
	 * Category whose children are listed; set in onInitialize and used by every page request and
	 * cache lookup.
	 */
	private String mCategoryId = null;
	// Maps list view positions (index in this list) to native positions of the
	// retrieved items (value); excluded categories have no entry.
	private ArrayList<Integer> mListIndex = new ArrayList<Integer>();
		
	public StoreClientBrowseListAdapter(Context context, IStoreClientList view) {
		super(context, view);
	}

	/**
	 * Returns the StoreClientListItemInfo that setTextViewData stored as the title view's tag, or
	 * null when the row was emptied or has no title view.
	 */
	@Override
	public Object getItemInfo(int pos, View view) {
		TextView textView = (TextView) view.findViewById(R.id.storeclient_browse_listitem_text);
		Object obj = null;

		if (textView != null) {
			obj = textView.getTag();
		} else {
			StoreClientLogger.e(this, "textView is null. viewID(" + view.getId() + ")");
		}
		
		return obj;
	}

	@Override
	protected View onGetView(int pos, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = getInflater().inflate(getItemResourceId(), null);
		}
		return doGetView(pos, convertView, parent, view);
	}

	@Override
	protected View onGetDefaultView(int position, View convertView, ViewGroup parent) {
		View view = super.onGetDefaultView(position, convertView, parent);
		ImageView imageView = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_image);
		if (imageView != null) {
			imageView.setImageBitmap(null);
		}
		return view;
	}

	/**
	 * Overridable step that fills a row; by default it reads the item from the cache through
	 * getBrowseView.
	 */
	protected View doGetView(int pos, View convertView, ViewGroup parent, View view) {
		return getBrowseView(pos, convertView, parent, view);
	}

	@Override
	protected void onInitialize(Object info) {
		mCategoryId = (String) info;
	}

	@Override
	protected void onUpdateData(int position) {
		position = position - getList().getHeaderViewsCount();
		seekCategoryChild(mCategoryId, getNativeIndexForSeeker(position), getContentInfoRequestCountPerList());
	}

	@Override
	protected void onFinalize() {
		for (int i = 0; i < getListView().getChildCount(); i++) {
			View view = getListView().getChildAt(i);
			ImageView imageView = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_image);
			if (imageView != null) {
				imageView.setImageBitmap(null);
			}
		}
		super.onFinalize();
	}
	
	/**
	 * Applies one visibility to the row and to each of its parts; GONE collapses the rows of
	 * excluded categories.
	 */
	private void changeItemVisibility(View view, int visibility) {
		view.findViewById(R.id.BrowseLinearLayout).setVisibility(visibility);
		view.findViewById(R.id.ListItem_SubTextLayout).setVisibility(visibility);
		view.findViewById(R.id.storeclient_browse_listitem_text).setVisibility(visibility);
		view.findViewById(R.id.storeclient_browse_listitem_subtext1).setVisibility(visibility);
		view.findViewById(R.id.storeclient_browse_listitem_subtext2).setVisibility(visibility);
		view.findViewById(R.id.storeclient_browse_listitem_image).setVisibility(visibility);
		view.findViewById(R.id.storeclient_browse_listitem_ratingbar).setVisibility(visibility);
		view.setVisibility(visibility);
	}
	
	/**
	 * The row is emptied first so a recycled view never shows the previous item. A null item,
	 * meaning nothing is cached yet, gets only the category placeholder poster. An excluded id
	 * collapses the row, and any other item gets its text, poster and rating.
	 */
	protected View getCategoryProductViewDirect(BrowseMwListingResult data, View view) {
		
		emptiesViews(view);
		
		if (data == null) {
			((ImageView)view.findViewById(R.id.storeclient_browse_listitem_image)).setImageResource(R.drawable.sols_item_group_video_small_icn);/* Please set any default poster image id here. */
		} 
		else {
			if(getStoreApplication().isExcludeCategoryId(data.getId())){
				changeItemVisibility(view,View.GONE);
			} else {
				changeItemVisibility(view,View.VISIBLE);
				setTextViewData(data, view);
				setImageViewData(data,view);
				setRatingViewData(data, view);
			}
		}	
		return view;
	}

	/**
	 * Resets the texts, the tags, the poster and the divider, and hides the rating bar. Only the
	 * category title view may be absent from the layout; the other views are used without a null
	 * check.
	 */
	private void emptiesViews(View view){
		
		if(view != null){
			TextView textView = (TextView) view.findViewById(R.id.storeclient_browse_listitem_text);
			textView.setText("");
			textView.setTag(null);

			TextView titleForCategoryText = (TextView) view.findViewById(R.id.storeclient_browse_listitem_text_for_category);
			if (titleForCategoryText != null) {
				titleForCategoryText.setText("");
				titleForCategoryText.setTag(null);
				titleForCategoryText.setVisibility(View.GONE);
			}

			TextView firstSubTextView = (TextView) view.findViewById(R.id.storeclient_browse_listitem_subtext1);
			firstSubTextView.setText("");
			firstSubTextView.setTag(null);

			TextView textViewSub2 = (TextView) view.findViewById(R.id.storeclient_browse_listitem_subtext2);
			textViewSub2.setText("");
			textViewSub2.setTag(null);

			ImageView dividerImageView = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_divider);
			dividerImageView.setVisibility(View.GONE);

			ImageView imageView = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_image);
			imageView.setImageBitmap(null);
			
	    	RatingBar rateBar = getRatingBar(view);
	    	rateBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the title and subtexts, and attaches a StoreClientListItemInfo as the title's tag for
	 * getItemInfo.
	 */
	private void setTextViewData(BrowseMwListingResult data,View view){
		if(view != null && data != null){
			// Set categories from MW-Client.
			TextView textView = (TextView) view.findViewById(R.id.storeclient_browse_listitem_text);
			TextView textViewSub1 = (TextView) view.findViewById(R.id.storeclient_browse_listitem_subtext1);
			TextView textViewSub2 = (TextView) view.findViewById(R.id.storeclient_browse_listitem_subtext2);
			ImageView dividerImageView = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_divider);
			dividerImageView.setVisibility(View.GONE);

			String type;
			// The "type" value must be present, since equals is called on it. Any type other than
			// "category" is tagged "p".
			if (data.get("type").equals("category")) {
				type = "c";
			} else {
				type = "p";
			}

			textView.setText(data.get("name"));
			StoreClientListItemInfo info = new StoreClientListItemInfo(type, data.getId(), data.get("imageurl"));
			info.setTitle(data.get("name"));

			if (!this.isCategoryType(data)) {
				// Item
				String year = data.get("year");
				// tvnetworkname wins; companyname is used only when the network name is null or
				// empty.
				String cmpy = data.get("tvnetworkname");
				if (cmpy == null || cmpy.length() == 0) {
					cmpy = data.get("companyname");
				}
				// With both a year and a company, the year goes to subtext1, the company to
				// subtext2 and the divider is shown. With only one of them, the company goes to
				// subtext2 or the year goes to subtext1.
				if (cmpy != null && cmpy.length() > 0) {
					if (year != null && year.length() > 0) {
						textViewSub1.setText(year);
						textViewSub2.setText(cmpy);
						dividerImageView.setVisibility(View.VISIBLE);
					} else {
						textViewSub2.setText(cmpy);
					}
				} else if (year != null && year.length() > 0) {
					textViewSub1.setText(year);
				}
				info.setYear(year);
				info.setCompanyName(cmpy);
				info.setPreviewUrl(data.get("previewurl"));
			} else {

				// Catalog
				textViewSub1.setVisibility(View.INVISIBLE);
				// Categories show no subtexts; INVISIBLE keeps their space so category rows keep
				// the same height as product rows.
				textViewSub2.setVisibility(View.INVISIBLE);
				dividerImageView.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.ListItem_SubTextLayout).setVisibility(View.INVISIBLE);
				// When the layout has a separate category title view, that view shows the name and
				// the normal title is hidden.
				TextView titleForCategoryText = (TextView) view.findViewById(R.id.storeclient_browse_listitem_text_for_category);
				if (titleForCategoryText != null) {
					textView.setVisibility(View.INVISIBLE);
					titleForCategoryText.setVisibility(View.VISIBLE);
					titleForCategoryText.setText(data.get("name"));
				}

			}
			textView.setTag(info);
		} else{
			emptiesViews(view);
		}
	}
	
	/**
	 * Shows the cached bitmap at thumbnail size when the cache holds the url. Otherwise it shows a
	 * placeholder that depends on whether the item is a category.
	 */
	private void setImageViewData(BrowseMwListingResult data, View view){
		
		if(view != null && data != null){
			// Get Poster Bitmap:
			ImageView imageView = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_image);
			imageView.setImageBitmap(null);
			
			String url = data.get("imageurl");
			Bitmap bit = null;
			if (StoreClientCacheAccessor.isBmpCacheExists(getContext(), url, isBitmapCacheMode())) {
				bit = StoreClientCacheAccessor.getCachedBitmap(getContext(), url ,
						mThumbWidth, mThumbHeight, isBitmapCacheMode());
			}
	
			if (bit != null) {
				imageView.setImageBitmap(bit);
			} else {
				if (isCategoryType(data)) {
					imageView.setImageResource(R.drawable.sols_item_group_video_small_icn);/* Please set any default poster image id here. */
				} else {
					imageView.setImageResource(R.drawable.sols_item_content_video_small_icn);/* Please set any default poster image id here. */
				}
			}
		}else{
			emptiesViews(view);
		}
	}
	
	/**
	 * Refreshes rows that already have views for a freshly received page. listPos is the adapter
	 * index of the page's first kept item, and header rows are added to reach the ListView
	 * position. Positions with no view, and the footer row, are skipped.
	 */
	protected void drawBrowseDataWithDefImgDirect(ArrayList<BrowseMwListingResult> items, int listPos) {
		
		int extCount = getList().getHeaderViewsCount();
		
		for (int i = 0; i < items.size(); i++) {

			// Example: listPos 40, 1 header, i 3 gives view position 44.
			View view = getViewFromListPos(listPos + i + extCount);
			if (view == null || view.getId() == R.id.StoreClient_List_Footer) {
				continue;
			}
			
			BrowseMwListingResult data = items.get(i);
			if(getStoreApplication().isExcludeCategoryId(data.getId())){
				changeItemVisibility(view,View.GONE);
			} else {
				changeItemVisibility(view,View.VISIBLE);
				
				// Set categories from MW-Client.
				setTextViewData(data, view);
				setRatingViewData(data, view);
				// Get Poster Bitmap:
				String url = data.get("imageurl");
				ImageView imageView = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_image);
				if (StoreClientCacheAccessor.isBmpCacheExists(getContext(), url, isBitmapCacheMode())) {
					Bitmap bit = StoreClientCacheAccessor.getCachedBitmap(getContext(), url, mThumbWidth,
							mThumbHeight, isBitmapCacheMode());

					imageView.setImageBitmap(bit);
				} else {
					
					if (isCategoryType(data)) {
						imageView.setImageResource(R.drawable.sols_item_group_video_small_icn);/* Please set any default poster image id here. */

					} else {
						imageView.setImageResource(R.drawable.sols_item_content_video_small_icn);/* Please set any default poster image id here. */
					}
				}
			}
		}
	}

	/**
	 * Asks the retriever for count children of categoryId starting at native index startIndex; the
	 * reply comes back on a new handler from createHandler.
	 */
	private void seekCategoryChild(String categoryId, int startIndex, int count) {
		getBrowseRetriever().getCategoryChild(categoryId, startIndex, count, null, createHandler());
	}

	/**
	 * A position past the end of mListIndex gives native index -1 for the cache lookup; a null
	 * result shows the placeholder.
	 */
	private View getBrowseView(int pos, View convertView, ViewGroup parent, View view) {

		BrowseMwListingResult data = StoreClientCacheAccessor.getCachedCategoryItem(getContext(), mCategoryId,
				getNativeIndexFromListPos(pos));
		return getCategoryProductViewDirect(data, view);
	}

	@Override
	protected void doHandleMessage(Message msg) {

		switch (msg.what) {
		// Ignored once the adapter is NONE or FINALIZED. For codes 12 and 13 in the first element,
		// the page starting at the first visible row is requested again, after header rows are
		// subtracted.
		case 2:
			ArrayList<Object> temp_arr = (ArrayList<Object>) msg.obj;
			STATE state = getCurrentState();
			if (state == STATE.NONE || state == STATE.FINALIZED) {
				break;
			}
			Integer br_msg = (Integer) temp_arr.get(0);

			if (br_msg == 12 || br_msg == 13) {
				int curPos = this.getList().getFirstVisiblePosition()
						- this.getList().getHeaderViewsCount();
				seekCategoryChild(mCategoryId, this.getNativeIndexForSeeker(curPos),
						getContentInfoRequestCountPerList());
			}
			break;
		// Carries a retrieved page. Excluded entries are trimmed and mListIndex is updated, the
		// count grows to the number of kept entries known so far, and images, rows and ratings are
		// refreshed from the list index of the page's first kept entry.
		case 13:

			StoreClientBrowseRetrieverListItems listItem = (StoreClientBrowseRetrieverListItems) msg.obj;
			int orgIndex = listItem.getIndex();
			int orgSize = listItem.getResult().size();
			ArrayList<BrowseMwListingResult> items = new ArrayList<BrowseMwListingResult>();
			int startPos = trimExcludeCategories(listItem.getResult(), orgIndex, items);
			int size = items.size();
			// A page shorter than the request size is taken as the last one. Example: 20 requested
			// and 7 returned gives isEnd true, so the footer is hidden.
			boolean isEnd = (orgSize < getContentInfoRequestCountPerList());
		
			// An empty page adds nothing, and event 2 is posted only if the list is still empty.
			if (orgSize == 0) {
				if(this.getCount() == 0){
					postListEvent(2, 0);
				}
				break;
			}
			
			// The count only ever grows here, so rows already shown are not removed.
			if (getListIndexCount() > this.getCount()) {
				setCount(getListIndexCount());
			}
			// If every entry was excluded, items is empty, so these three calls do nothing.
			retrieveImage(items, getListIndexFromNativePos(startPos));
			drawBrowseDataWithDefImgDirect(items, getListIndexFromNativePos(startPos));
			retrieveRating(items,getListIndexFromNativePos(startPos));
			
			if (isEnd) {
				setFooterVisibility(View.GONE);
				if(this.getCount() == 0){
					postListEvent(2, 0);
				}
				break;
			}

			// When exclusions shrank the page and the kept rows end before the last displayed row,
			// the next page is requested at once. Example: 20 requested from native 0 with 5
			// excluded gives a next request starting at 20.
			if (size != orgSize && !isRangeVisible(startPos, size)) {
				seekCategoryChild(mCategoryId, orgIndex + orgSize, getContentInfoRequestCountPerList());
			}
			break;
		case 100:
			// msg.obj is the error code
			Integer errCode = (Integer) msg.obj;
			postBrowseRetrieverError(errCode);
			break;
		}
	}

	@Override
	protected int getItemResourceId() {
		return R.layout.storeclient_browse_listitem;
	}
	
	/**
	 * Requests thumbnails for at most getThumbnailRequestCountPerList items, keyed by adapter
	 * position as a string. Items without a url are skipped, and LinkedHashMap keeps the page
	 * order. Example: listPos 40, a limit of 10 and 25 items give keys "40" to "49".
	 */
	protected void retrieveImage(ArrayList<BrowseMwListingResult> items, int listPos) {

		int size;
		if (items.size() > getThumbnailRequestCountPerList()) {
			size = getThumbnailRequestCountPerList();
		} else {
			size = items.size();
		}
		if (size == 0) {
			return;
		}

		LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
		for (int i = 0; i < size; i++) {
			String url = items.get(i).get("imageurl");
			if (url != null && url.length() > 0) {
				list.put(String.valueOf(listPos + i), url);
			}
		}
		
		retrieveImage(list);
	}
	
	/**
	 * Number of kept entries known so far, which is the number of rows the list can show.
	 */
	protected int getListIndexCount() {
		return mListIndex.size();
	}

	/**
	 * Non-positive positions start at native 0, and before any page arrives the position is used
	 * unchanged. Otherwise it is mapped through mListIndex; a position past the known entries
	 * gives -1 and hides the footer. Example: [0, 1, 3, 4] maps 2 to 3 and 6 to -1.
	 */
	protected int getNativeIndexForSeeker(int listPos) {

		if (listPos <= 0) {
			listPos = 0;
		} else if (mListIndex.size() == 0) {
			return listPos;
		} else {
			int pos = getNativeIndexFromListPos(listPos);
			
			if(pos == -1){
				this.setFooterVisibility(View.GONE);
			} 
			listPos = pos;
		}
		return listPos;
	}

	/**
	 * Positions at or beyond the end of mListIndex map to -1.
	 */
	protected int getNativeIndexFromListPos(int listPos) {
		return (listPos < mListIndex.size()) ? mListIndex.get(listPos) : -1;
	}

	/**
	 * Linear search that gives -1 when the native index was excluded or has not been retrieved
	 * yet.
	 */
	protected int getListIndexFromNativePos(int nativePos) {
		return mListIndex.indexOf(nativePos);
	}

	/**
	 * Tells whether a page's kept rows reach the last displayed row, at first visible position
	 * plus displayed-item count minus 1. It is false while fewer entries are known than that
	 * window needs. Example: display count 10, first visible 0, 12 known entries and a page at
	 * list index 0 with count 12 give an end of 11, and 11 >= 9 returns true.
	 */
	protected boolean isRangeVisible(int nativeStartPos, int count) {

		boolean isVisible = false;

		int nPos = nativeStartPos + count;
		if (nPos > 0 && mListIndex.size() != 0) {
			int listStartPos = getListIndexFromNativePos(nativeStartPos);
			if (listStartPos == -1) {
				return false;
			}
			int firstPos = this.getList().getFirstVisiblePosition();

			// Return false while the positions up to the last displayed one
			// have not all been retrieved.
			if (mListIndex.size() < getListCachedCount() + firstPos) {
				return false;
			}

			int listEndPos;
			// The end is clamped to the last known entry.
			if (listStartPos + count >= mListIndex.size()) {
				listEndPos = mListIndex.size() - 1;
			} else {
				listEndPos = listStartPos + count - 1;
			}

			if (listEndPos >= (getListCachedCount() + firstPos - 1)) {
				isVisible = true;
			}
		}

		return isVisible;
	}

	/**
	 * Walks a page whose first item has native index startPos. Excluded ids are removed from
	 * mListIndex so an index no longer stays mapped once its id becomes excluded. Kept ids are
	 * added once and copied in order into newList. Returns the native index of the first kept
	 * item, or -1 if all were excluded. Example: startPos 20 with item 21 excluded adds 20, 22,
	 * and so on, and returns 20.
	 */
	protected int trimExcludeCategories(ArrayList<BrowseMwListingResult> items, int startPos,
			ArrayList<BrowseMwListingResult> newList) {

		int firstVisibleListIndexPos = -1;
		for (int i = 0; i < items.size(); i++) {

			if (getStoreApplication().isExcludeCategoryId(items.get(i).getId())) {
				int pos = mListIndex.indexOf(startPos + i);
				if(pos != -1){
					mListIndex.remove(pos);
				}
			} else {
				if (!mListIndex.contains(startPos + i)) {
					mListIndex.add(startPos + i);
				}

				if (firstVisibleListIndexPos == -1) {
					firstVisibleListIndexPos = startPos + i;
				}

				newList.add(items.get(i));
			}
		}

		Comparator<Integer> comperator = new Comparator<Integer>() {
			public int compare(Integer object1, Integer object2) {
				return object1 - object2;
			}
		};
		// Ascending order keeps list positions in native order, which both position mappings rely
		// on.
		Collections.sort(mListIndex, comperator);
		
		return firstVisibleListIndexPos;
	}

	@Override
	public void deleteAllItems() {
		super.deleteAllItems();

		mListIndex.clear();
	}

	@Override
	protected void onShowLoadingIndicator() {
		int pos = getNativeIndexForSeeker(getList().getFirstVisiblePosition());
		if(pos != -1){
			super.onShowLoadingIndicator();
		}
	}

	/**
	 * Number of rows taken as displayed at once; used by isRangeVisible.
	 */
	protected int getListCachedCount() {
		return StoreClientConstants.getDisplayedListItemCount(getContext());
	}

	/**
	 * Page size for each retriever request; a shorter reply marks the end of the list.
	 */
	protected int getContentInfoRequestCountPerList() {
		return StoreClientConstants.getContentInfoRequestCountPerList(getContext());
	}
	
}
