/*
 * Supplies the cells of a horizontal home-screen gallery: each listing result becomes a thumbnail
 * with its title, runtime and price, and the item info is tagged on the cell for the click
 * listener. At most 11 items are shown, and an empty or null item list becomes a single invisible
 * placeholder cell. Thumbnails come from the bitmap cache when possible; otherwise a placeholder
 * icon is drawn and a StoreClientMultiThumbnailDownloader fetches the images for the visible
 * window. Each downloaded bitmap is drawn into its cell in doHandleThumbnail. When scrolling
 * stops, the first visible position and its left edge are saved, and setListItemView uses them to
 * restore the gallery after it is attached again.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.CurrencyTranslator;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientCacheAccessor;
import com.draratro.snei.vu.storeclient.utility.StoreClientMultiThumbnailDownloader;
import com.draratro.snei.vu.storeclient.utility.StoreClientProductDetailInterpreter;
import com.draratro.snei.vu.storeclient.widget.StoreClientAbsSpinner;
import com.draratro.snei.vu.storeclient.widget.StoreClientGalleryView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreClientHomeGalleryAdapter extends StoreClientListBaseAdapter
        implements StoreClientAbsSpinner.OnScrollListener {

    private ArrayList<BrowseMwListingResult> mItems = null;
    /**
     * True while the placeholder is shown; onGetView then skips binding, since mItems may be null.
     */
    private boolean mEmpty = true;
    private StoreClientMultiThumbnailDownloader mImgDownloader = null;

    /**
     * Scroll state saved in onScrollStateChanged and restored in setListItemView.
     */
    protected int mFirstPosition = 0;
    protected int mFirstLeft = 0;
    /**
     * Pixel size from dimension resources, used for cached bitmap reads and download scaling.
     */
    protected int mThumbnailWidth = 0;
    protected int mThumbnailHeight = 0;
    private String mCategoryName = null;
    protected View.OnClickListener mClickListener;

    private final StoreClientHomeListAdapter mParentAdapter;

    public StoreClientHomeGalleryAdapter(Context context, StoreClientHomeListAdapter parent) {
        super(context, null);

        mParentAdapter = parent;

        // Starts with one placeholder cell, so canShow can display the gallery before any items
        // arrive.
        setEmpty();

        float size = context.getResources().getDimension(
                R.dimen.storeclient_home_listitem_thumbnail_height);
        mThumbnailHeight = Math.round(size);
        size = context.getResources().getDimension(
                R.dimen.storeclient_home_listitem_thumbnail_width);
        mThumbnailWidth = Math.round(size);
    }

    /*---------------------------------------------------------------------
     * Public Methods
     *---------------------------------------------------------------------*/
    public void setItems(ArrayList<BrowseMwListingResult> items) {
        int cnt = 0;

        // Cleared first; setEmpty below sets it again when the list is null or empty.
        mEmpty = false;

        mItems = items;
        if (mItems != null) {
            cnt = mItems.size();
        }

        if (cnt == 0) {
            setEmpty();
        } else {
            // at most 11 items are shown in the gallery
            if (cnt > 11) {
                cnt = 11;
            }
            // For example, 25 items give a count of 11, and 5 items give 5.
            setCount(cnt);
        }
    }

    public void setEmpty() {
        mEmpty = true;
        setCount(1);
    }

    public boolean canShow() {
        // to show empty data in gallery
        return true;
    }

    public void clearListItemView(StoreClientGalleryView view) {
        StoreClientGalleryView gal = getGalleryView();
        if (gal != null) {
            // Only the gallery currently attached is detached; a stale gallery passed in is
            // ignored, leaving its listener and download in place.
            if (view == gal) {
                gal.setOnScrollListener(null);
                if (mImgDownloader != null) {
                    mImgDownloader.cancel();
                    mImgDownloader = null;
                }
                setGalleryView(null);
            }
        }
    }

    public void setListItemView(StoreClientGalleryView gal) {
        if (gal != null) {
            setGalleryView(gal);
            gal.setOnScrollListener(this);
            // The thumbnails are requested before the gallery moves back to the saved position and
            // offset. With no items yet, getThumbnails returns at once.
            getThumbnails(mFirstPosition, getHomeColumnCount(), mItems);
            gal.moveFirstPosition(mFirstPosition, mFirstLeft);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void updateTextDirect(int position) {
        // Only cells that currently have a view are refreshed; a position scrolled out of view is
        // skipped.
        View v = getViewFromListPos(position);
        if (v != null) {
            updateTextDirect(v, mItems.get(position));
        }
    }

    public void updateThumbnail(int position) {
        StoreClientGalleryView gal = getGalleryView();
        if (gal != null) {
            int first = gal.getFirstVisiblePosition();
            int cnt = getHomeColumnCount();
            // The range is inclusive at both ends, so cnt + 1 positions match. With first 2 and
            // cnt 4, positions 2 to 6 trigger a new request for the whole window starting at 2,
            // not just the one position.
            if (position >= first && position <= first + cnt) {
                getThumbnails(first, cnt, mItems);
            }
        }
    }

    @Override
    protected void onFinalize() {
        StoreClientGalleryView gal = getGalleryView();
        if (gal != null) {
            int childCount = gal.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = gal.getChildAt(i);
                ImageView iv = (ImageView) v.findViewById(R.id.storeclient_homelistitem_thumbnail);
                if (iv != null) {
                    // Clears the thumbnail bitmaps from the attached cells before the running
                    // download is cancelled and the base class finishes.
                    iv.setImageBitmap(null);
                }
            }
        }
        if (mImgDownloader != null) {
            mImgDownloader.cancel();
            mImgDownloader = null;
        }
        super.onFinalize();
    }

    @Override
    protected View onGetView(int position, View convertView, ViewGroup parent) {
        View base = null;
        if (convertView != null) {
            base = convertView;
        } else {
            // A recycled view is reused; otherwise a new cell is inflated without attaching it to
            // the parent.
            base = getInflater().inflate(getItemResourceId(), parent, false);
        }

        if (mEmpty) {
            // The placeholder keeps the cell's space but shows nothing, and no item is read.
            base.setVisibility(View.INVISIBLE);
        } else {
            base.setVisibility(View.VISIBLE);
            base = doGetView(position, convertView, parent, base, mItems.get(position));
        }
        return base;
    }

    @Override
    protected View onGetDefaultView(int position, View convertView, ViewGroup parent) {
        return onGetView(position, convertView, parent);
    }

    /*---------------------------------------------------------------------
     * Private Methods
     *---------------------------------------------------------------------*/
    private View doGetView(int position, View convertView, ViewGroup parent, View base,
            BrowseMwListingResult item) {

        ImageView iv;

        String type;
        // Categories are tagged "c" and everything else "p"; only categories get a title in the
        // item info.
        if (item.get("type").equals("category")) {
            type = "c";
        } else {
            type = "p";
        }
        String id = item.getId();
        String imageUrl = item.get("imageurl");
        StoreClientListItemInfo itemInfo = new StoreClientListItemInfo(type, id, imageUrl);

        if (type.equals("c")) {
            itemInfo.setTitle(item.get("name"));
        }

        iv = (ImageView) base.findViewById(R.id.storeclient_homelistitem_thumbnail);

        // release the previous thumbnail
        Drawable drawable = iv.getDrawable();
        if (drawable != null) {
            // A recycled cell may still hold an earlier drawable, so its callback is detached and
            // the image cleared before the new item is bound.
            drawable.setCallback(null);
        }
        iv.setImageBitmap(null);

        // image description
        String description = item.get("name");
        TextView titleTextView = ((TextView) base
                .findViewById(R.id.storeclient_homelistitem_title));
        if (null != titleTextView) {
            // The name is shown as a title when the layout has one, or otherwise used as the
            // image's content description.
            titleTextView.setText(description);
        } else {
            iv.setContentDescription(description);
        }

        updateTextDirect(base, item);

        // bitmap cache
        boolean exists;
        Bitmap thumbbmp = null;
        // Cached bitmaps are read at the thumbnail size; on a miss, the type-specific icon stays
        // until a download arrives.
        exists = StoreClientCacheAccessor.isBmpCacheExists(getContext(), imageUrl, true);
        if (exists) {
            thumbbmp = StoreClientCacheAccessor.getCachedBitmap(getContext(), imageUrl,
                    mThumbnailWidth, mThumbnailHeight, true);
        }

        // draw image
        if (thumbbmp != null) {
            iv.setImageBitmap(thumbbmp);
        } else {
            if (type.equals("c")) {
                iv.setImageResource(R.drawable.sols_item_group_video_medium_icn);
            } else {
                iv.setImageResource(R.drawable.sols_item_content_video_medium_icn);
            }
        }

        // update tag
        View homelayout = base
                .findViewById(R.id.storeclient_homelistitem_linearlayout);
        // The click listener gets the item info through this tag on the inner layout, not on the
        // cell root.
        homelayout.setTag(itemInfo);
        homelayout.setOnClickListener(mClickListener);

        return base;
    }

    /**
     * Returns -1 when the cell is not currently laid out or has no thumbnail view, and 0 once the
     * bitmap is set.
     */
    private int drawImageDataDirectFromGallery(Bitmap bitmap, int position) {
        View v = getViewFromListPos(position);
        if (v == null) {
            return -1;
        }

        ImageView iv = (ImageView) v.findViewById(R.id.storeclient_homelistitem_thumbnail);
        if (iv == null) {
            return -1;
        }
        iv.setImageBitmap(bitmap);
        return 0;
    }

    private void updateTextDirect(View v, BrowseMwListingResult item) {
        boolean isDurationVisible = false;
        TextView tv;
        // The divider starts hidden and is shown only when both a runtime and a price are present.
        v.findViewById(R.id.storeclient_homelistitem_divider).setVisibility(View.GONE);

        tv = (TextView) v.findViewById(R.id.storeclient_homelistitem_duration);
        if (tv != null) {
            String time = item.get("Runtime");
            if (!TextUtils.isEmpty(time)) {
                String str = StoreClientProductDetailInterpreter
                        .secondToMinuteForRunTime(getContext(), time);
                tv.setText(str);
                isDurationVisible = true;
            } else {
                tv.setText("");
            }
        }

        tv = (TextView) v.findViewById(R.id.storeclient_homelistitem_price);
        if (tv != null) {
            String price = item.get("Price");
            if (!TextUtils.isEmpty(price)) {
                NativeSession ns = NativeSessionMgr.getInstance().currentSession(
                        NativeClient.ApiType.STORE);
                // The price must be an integer string for Integer.parseInt, and it is formatted
                // with the current store session's currency info.
                String str = CurrencyTranslator.translateValue(Integer.parseInt(price),
                        ns.getCurrencyInfo());

                // for multi SKU content, append the more-than symbol to the price
                String hasMultiSkuContent = item.get("KEY_HAS_MULTI_SKU");
                // Boolean.parseBoolean is true only for "true" in any letter case, so a missing
                // flag adds no symbol.
                if( Boolean.parseBoolean(hasMultiSkuContent) ){
                    str += getContext().getString(R.string.sols_more_than_symbol_txt);
                }

                tv.setText(str);

                if (isDurationVisible) {
                    v.findViewById(R.id.storeclient_homelistitem_divider).setVisibility(View.VISIBLE);
                }
            } else {
                tv.setText("");
            }
        }
    }

    @Override
    protected int getItemResourceId() {
        return R.layout.storeclient_home_list_item;
    }

    private void getThumbnails(int position, int amount, ArrayList<BrowseMwListingResult> items) {
        String buff = null;
        if (items == null) {
            return;
        }

        // Clamping example with 8 items, position 6 and amount 4: 6 + 4 exceeds 8 by 2, so the
        // window shifts to start at 4 and covers 4 to 7. With 20 items and position 9, the 11-item
        // cap cuts amount to 2, covering 9 and 10. At position 11 or higher, amount becomes 0 or
        // less and nothing is requested.
        if (amount > items.size()) {
            amount = items.size();
        }

        // reconstruct the start position
        if ((position + amount) > items.size()) {
            position = position - ((position + amount) - items.size());
        }

        if ((position + amount) > 11) {
            amount = 11 - position;
        }

        // build URL List
        LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
        for (int i = 0; i < amount; i++) {
            buff = items.get(i + position).get("imageurl");
            if (buff != null && buff.length() > 0) {
                // Keys are gallery positions as strings in insertion order; entries with a null or
                // empty URL are left out.
                list.put(String.valueOf(position + i), buff);
            }
        }

        // When no URL remains, the download already running is neither cancelled nor replaced.
        if (list.size() > 0) {
            // start to download thumbnail images
            if (mImgDownloader != null) {
                // Only one download runs at a time; the previous one is cancelled before the new
                // one starts with this window's start position.
                mImgDownloader.cancel();
            }
            mImgDownloader = null;
            mImgDownloader = new StoreClientMultiThumbnailDownloader(getContext(), true,
                    String.valueOf(position));
            mImgDownloader.setUseBitmapCache(true);
            mImgDownloader.setSize(mThumbnailWidth, mThumbnailHeight);
            mImgDownloader.startDownload(list, createHandlerForThumbnail());
        }
    }

    @Override
    protected void doHandleThumbnail(Message msg) {
        int position = 0;
        Bitmap bmp = null;
        Map<String, Bitmap> map = null;

        switch (msg.what) {
            case 101:
                // download finished
                mImgDownloader = null;
                break;

            case 100:
                // one bitmap downloaded
                map = (Map<String, Bitmap>) msg.obj;
                // Only the first entry of the map is read; its key is parsed back to the gallery
                // position that getThumbnails used as the key.
                bmp = map.values().iterator().next();
                position = Integer.parseInt(map.keySet().iterator().next());

                // A recycled bitmap is not drawn, and a cell that is no longer laid out is skipped
                // inside drawImageDataDirectFromGallery.
                if (bmp.isRecycled() == false) {
                    drawImageDataDirectFromGallery(bmp, position);
                }
                break;

            default:
                // do nothing
                break;
        }
    }

    public void onScroll(StoreClientAbsSpinner view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // do nothing
    }

    @Override
    public void onScrollStateChanged(StoreClientAbsSpinner view, int scrollState) {
        switch (scrollState) {
            // State 0 is taken as scrolling stopped; the visible window is then fetched, and the
            // position and left offset are saved for a later setListItemView.
            case 0:
                // scrolling stopped
                getThumbnails(view.getFirstVisiblePosition(), getHomeColumnCount(), mItems);
                mFirstPosition = ((StoreClientGalleryView) view).getFirstVisiblePosition();
                // The view is cast to StoreClientGalleryView, so this listener expects to be
                // registered only on that gallery type.
                mFirstLeft = ((StoreClientGalleryView) view).getFirstVisibleRect().left;
                break;

            default:
                // do nothing
                break;
        }
    }

    private int getHomeColumnCount(){
        // The number of thumbnails requested for one home row, used as the window size in
        // getThumbnails and updateThumbnail.
        return StoreClientConstants.getThumbnailRequestCountPerHomeRow(getContext());
    }

    protected StoreClientHomeListAdapter getParentAdapter(){
        return mParentAdapter;
    }

    public void setCategoryVariable(String name) {
        mCategoryName = name;
    }

    private String getCategoryVariable() {
        return mCategoryName;
    }

}
