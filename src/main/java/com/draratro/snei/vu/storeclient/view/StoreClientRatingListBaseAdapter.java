/*
 * Keeps star ratings for list rows up to date. Callers pass a page of browse results and the list
 * position of its first item. Each non-category id is keyed by its row position and merged into
 * the pending set in mRatings. That whole set is sent to SolsRatingClient with a handler created
 * here. Replies arrive as message 13, holding position-keyed rating items that are drawn on rows
 * still attached. Message 2 with code 13 re-sends the pending set. Messages are handled only while
 * the state is INITIALIZED, and finalizing empties the pending set.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsRatingClient;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.utility.StoreClientCacheAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

public class StoreClientRatingListBaseAdapter extends StoreClientListBaseAdapter {

    // Pending rating requests: list position (as String) -> product id
    private LinkedHashMap<String, String> mRatings = new LinkedHashMap<String, String>();

    protected StoreClientRatingListBaseAdapter(Context context, IStoreClientList view) {
        super(context, view);
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    protected View onGetView(int position, View convertView, ViewGroup parent) {
    	View retView = super.onGetView(position, convertView, parent);

        return retView;
    }

    /**
     * @see com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter#onFinalize()
     */
    @Override
    protected void onFinalize() {
    	super.onFinalize();   	
		// Pending positions belong to this list's rows, so they are discarded along with it.
		mRatings.clear();
    }

    protected RatingBar getRatingBar(View view) {
        return (RatingBar)view.findViewById(R.id.storeclient_browse_listitem_ratingbar);
    }

    /**
     * 设置评级条，从缓存中获取数据
     * @param pBrowseData
     * @param pView
     */
    protected void setRatingViewData(BrowseMwListingResult pBrowseData, View pView) {
        if (pView == null || pBrowseData == null) {
            return;
        }
        // Category rows keep the bar's space but hide it (INVISIBLE), unlike the GONE used when
        // ratings are switched off.
        if (isCategoryType(pBrowseData)) {
            // if Category don't set rating image
            getRatingBar(pView).setVisibility(View.INVISIBLE);
        } else {
            setRatingViewData(pBrowseData.getId(), pView);
        }
    }

    protected void setRatingViewData(String pId, View pView) {
        if (pView == null) {
            return;
        }
        // GONE collapses the bar's space when the application has no rating support; otherwise the
        // cached result, which may be null, decides visibility in drawRatingViewData.
        if (!getStoreApplication().isRatingSupported()) {
            getRatingBar(pView).setVisibility(View.GONE);
        } else {
            SolsRatingClient.RatingResultItem ratingResultItem = StoreClientCacheAccessor.getCachedRatingResult(pId);
            drawRatingViewData(ratingResultItem, pView);
        }
    }

    /**
     * 设置评级条
     * @param pItemWKeys
     */
    protected void setRatingViewDataWithKey(LinkedHashMap<String, SolsRatingClient.RatingResultItem> pItemWKeys) {
        if (pItemWKeys == null || pItemWKeys.size() == 0) {
            return;
        }

        // Keys are data positions, and header views come first in the ListView, so the header
        // count is added; for example, key "3" with one header looks up list position 4.
        int headerViewNum = getList().getHeaderViewsCount();
        for (Iterator<Map.Entry<String, SolsRatingClient.RatingResultItem>> iter = pItemWKeys.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, SolsRatingClient.RatingResultItem> lineData = iter.next();
            int pos = Integer.parseInt(lineData.getKey());
            SolsRatingClient.RatingResultItem info = (SolsRatingClient.RatingResultItem)lineData.getValue();
            View view = getViewFromListPos(pos + headerViewNum);

            // Rows with no attached view are skipped, so their rating is not drawn here.
            if (view == null) {
            	continue;
            }			
            drawRatingViewData(info, view);
        }
    }

    protected void drawRatingViewData(SolsRatingClient.RatingResultItem pRatingInfo, View pView) {
        RatingBar ratingBar = getRatingBar(pView);
        // A layout without the rating bar is left untouched; a null or blacklisted result hides
        // the bar but keeps its space, and a valid one shows its average.
        if (ratingBar != null) {
            if (!getStoreApplication().isRatingSupported()) {
                getRatingBar(pView).setVisibility(View.GONE);
            } else {
                if (pRatingInfo != null && !pRatingInfo.isBlackListed()) {
                	ratingBar.setRating(pRatingInfo.getAverage());
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    protected void doHandleRating(Message msg) {
        switch (msg.what) {
            case 2:
                STATE statusRating = getCurrentState();
                // Once the adapter is not live, pending positions are dropped rather than
                // re-requested.
                if(statusRating == STATE.NONE || statusRating == STATE.FINALIZED){
                    mRatings.clear();
                    break;
                }
            	// The payload of message 2 is a list whose first element is a code; the pending
            	// set is re-sent only for code 13, and only if it is not empty.
            	if(mRatings.size() != 0){
					@SuppressWarnings("unchecked")
                    ArrayList<Integer> data = (ArrayList<Integer>)msg.obj;
					Integer rt_msg = (Integer)data.get(0);
					if (rt_msg == 13) {
		                retrieveRatingWKey(mRatings);
					}
				}
                break;

            case 13: {
                // A message 13 reply answers the pending request, so the set is emptied before the
                // rows are drawn.
                mRatings.clear();
                @SuppressWarnings("unchecked")
                LinkedHashMap<String, SolsRatingClient.RatingResultItem> itemWKeys = (LinkedHashMap<String, SolsRatingClient.RatingResultItem>)msg.obj;
                setRatingViewDataWithKey(itemWKeys);
                break;
            }
        }
    }

    /**
     * 获取指定范围的ratingItem,并去请求数据
     * @param pBrowseList
     * @param pStartIndex
     */
    protected void retrieveRating(ArrayList<BrowseMwListingResult> pBrowseList, int pStartIndex) {
        if (pBrowseList.isEmpty()) {
            return;
        }
        // extractId keeps a null for each category, so list indexes stay aligned with row
        // positions.
        ArrayList<String> productId = extractId(pBrowseList);
        if (productId.size() == 0) return;

        retrieveRatingWId(productId, pStartIndex);
    }

    /**
     * 根据有id参考当前index重新分配key,进行下一步操作
     *
     * @param pIds
     * @param pIndex
     */
    protected void retrieveRatingWId(ArrayList<String> pIds, int pIndex) {
		LinkedHashMap<String, String> rId = new LinkedHashMap<String, String>();
        int cnt = 0;
        for (Iterator<String> iter = pIds.iterator(); iter.hasNext();) {
            String id = iter.next();
            // cnt advances for every entry, including skipped null or empty ids, so each key stays
            // its item's row position; for example, ids [a, null, c] at index 10 give "10"->a and
            // "12"->c.
            if (id != null && id.length() != 0) {
                rId.put(String.valueOf(pIndex + cnt), id);
            }
            cnt++;
        }
        if (rId.size() != 0) {
            retrieveRatingWKey(rId);
        }
    }

    /**
     * 过滤id和原来的List的ID中的冲突和超过List长度的部分,向SolsRatingClient请求数据
     *
     * @param pIds
     */
    protected void retrieveRatingWKey(final LinkedHashMap<String, String> pIds) {
        if (getStoreApplication().isRatingSupported()) {
            LinkedHashMap<String, String> currRatings = new LinkedHashMap<String, String>(pIds);

            // New positions are merged into the pending set when the client is alive or positions
            // are still pending; otherwise the new set simply replaces it.
            if (SolsRatingClient.getInstance().isAlive() || !mRatings.isEmpty()) {
                LinkedHashMap<String, String> prevRatings = mRatings;
                // The first key of each map serves only to choose which side wins on duplicate
                // positions.
                int oldPos = (prevRatings.size() == 0) ? -1 : Integer.parseInt(prevRatings.keySet().iterator().next());
                int newPos = Integer.parseInt(pIds.keySet().iterator().next());

                // Keys are compared as integers, so "9" sorts before "10", as it would not when
                // compared as text.
                TreeMap<String, String> ratings = new TreeMap<String, String>(new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        return Integer.parseInt(obj1) - Integer.parseInt(obj2);
                    }
                });

                if (prevRatings.size() == 0) {
                    ratings.putAll(currRatings);
                } else {
                    // The map that is putAll'd last wins a duplicate key. New ids overwrite when
                    // the new range starts after the old one; otherwise the old ids are kept.
                    if (oldPos < newPos) {
                        prevRatings.putAll(currRatings);
                        ratings.putAll(prevRatings);
                    } else {
                        currRatings.putAll(prevRatings);
                        ratings.putAll(currRatings);
                    }
                }

                // Caps the set at the number of displayed rows. Positions above the first visible
                // data row go first, then the highest positions. Example: cap 8, keys 0..15, first
                // visible 5, one header: keys 0..3 are removed, then 15..12, leaving 4..11.
                if (ratings.size() > getListCachedCount()) {
                    int firstPos = getList().getFirstVisiblePosition();

                    for (Iterator<String> iter = ratings.keySet().iterator(); iter.hasNext();) {
                        String key = iter.next();
                        // The TreeMap iterates in ascending order, so the loop can stop at the
                        // first key that is not above the visible range.
                        if (Integer.parseInt(key) < (firstPos - getList().getHeaderViewsCount())) {
                            iter.remove();
                        } else {
                            break;
                        }
                    }

                    if (ratings.size() > getListCachedCount()) {
                        int removedSize = ratings.size() - getListCachedCount();
						// Walking a copied key array from its end lets entries be removed from the
						// TreeMap without disturbing the iteration.
						ListIterator<String> iter = (Arrays.asList(ratings.keySet().toArray(new String[0])).listIterator(ratings.size()));
						for (int i = 0; (i < removedSize) && iter.hasPrevious(); i++) {
                            ratings.remove(iter.previous());
                        }
                    }
                }

                // prevRatings is this same map, so it is rebuilt in place from the sorted, trimmed
                // result.
                mRatings.clear();
                mRatings.putAll(ratings);

            } else {
                mRatings.clear();
                mRatings.putAll(currRatings);
            }

            // The whole pending set is requested each time, not only the new positions.
            SolsRatingClient.getInstance().retrieveRating(mRatings, getContext(), createHandlerForRating());
        }
    }

    protected Handler createHandlerForRating() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Replies that arrive after the adapter leaves INITIALIZED are ignored.
                if (getCurrentState() == STATE.INITIALIZED) {
                    doHandleRating(msg);
                }
            }
        };
        return handler;
    }

    protected ArrayList<String> extractId(ArrayList<BrowseMwListingResult> pWholeData) {

        ArrayList<String> ids = new ArrayList<String>();
        for (Iterator<BrowseMwListingResult> iter = pWholeData.iterator(); iter.hasNext();) {
            BrowseMwListingResult cache = (BrowseMwListingResult)iter.next();
            String id = cache.getId();
            // if Category don't get rating
            if (isCategoryType(cache)) {
                id = null;
            }
            ids.add(id);
        }
        return ids;
    }

    /**
     * @param pBrowseData ContentInfo data
     * @return true if data is category
     */
    protected boolean isCategoryType(BrowseMwListingResult pBrowseData) {
        // Only the "type" attribute decides whether an item is a category.
        String tmp = pBrowseData.get("type");
        if (tmp.equals("category")) {
            return true;
        }
        return false;
    }

    private int getListCachedCount() {
        int result = StoreClientConstants.getDisplayedListItemCount(getContext());
        return result;
    }
}
