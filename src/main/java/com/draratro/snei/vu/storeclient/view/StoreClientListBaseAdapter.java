package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;
import com.draratro.snei.vu.storeclient.utility.StoreClientMultiThumbnailDownloader;
import com.draratro.snei.vu.storeclient.widget.StoreClientGalleryView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * this is super class of list view of each browse. <br>
 * at listview of each, extend this adapter.
 */
public class StoreClientListBaseAdapter extends BaseAdapter {

    public enum STATE { NONE, INITIALIZED, FINALIZED };

    private Context                                 mContext = null;

    private IStoreClientList                        mList = null;
    private StoreClientGalleryView                  mGallery = null;
    private LayoutInflater                          mInflater = null;
    /**
     * The body item count, which excludes header and footer views.
     */
    private int                                     mCount = 0;
    private STATE                                   mState = STATE.NONE;

    // thumbnail
    private boolean                                 mUseBitmapCache = false;
    private StoreClientMultiThumbnailDownloader     mImgDownloader = null;
    /**
     * Thumbnail requests currently downloading or pending a restart, keyed by body position as a
     * numeric string.
     */
    private LinkedHashMap<String, String>           mThumbnails = new LinkedHashMap<String, String>();

    /** this is thumbnail width. */
    protected int                                   mThumbWidth;
    /** this is thumbnail height. */
    protected int                                   mThumbHeight;


    /** handler that passes messages on only while the adapter is initialized. */
    class StoreClientListBaseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before initialize or after finish are dropped, so subclass
            // handlers never run once resources are released.
            if (getCurrentState() == STATE.INITIALIZED) {
                doHandleMessage(msg);
            }
        }
    }

    /**
     * constructor.<br>
     * @param context context
     * @param view view
     */
    public StoreClientListBaseAdapter(final Context context, final IStoreClientList view) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCount = 0;
        setView(view);
        //
        float width  = mContext.getResources().getDimension(R.dimen.storeclient_list_image_width);
        // The dimension is in pixels and rounded to the nearest integer, so 96.6 becomes 97.
        mThumbWidth  = Math.round(width);
        mThumbHeight = Math.round(mContext.getResources().getDimension(R.dimen.storeclient_list_image_height));
    }

    /**
     * set cache mode.
     * 
     * @param useBitmapCache bitmap cache
     */
    public void setCacheMode(final boolean useBitmapCache) {
        mUseBitmapCache = useBitmapCache;
    }
    
    /**
     * return if bitmap cache mode.
     * 
     * @return return value of bitmap cache
     */
    protected boolean isBitmapCacheMode() {
        return mUseBitmapCache;
    }

    /**
     * redraw the list.
     */
    public void redraw() {
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * Returns the context with which the adapter was created.
     * @return the context with which the adapter was created
     */
    public Context getContext() {
        return mContext;
    }

    @Override
    public Object getItem(int position) {
        // The item and its id are both the position itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;    // changing rows into its position
    }

    /**
     * initialize the adapter.
     * <pre>
     * when initialized, can use handler.
     * </pre>
     * 
     * @param info information
     */
    public void initialize(final Object info) {
        // State is set before the callback, so handler messages sent during onInitialize are
        // delivered. Because finish leaves FINALIZED, initialize may run again later.
        if (mState != STATE.INITIALIZED) {
            mState = STATE.INITIALIZED;
            onInitialize(info);
        }
    }

    /**
     * finish the adapter.
     * <pre>
     * handler stops.
     * </pre>
     */
    public void finish() {
        // State is set first, so messages arriving during onFinalize are dropped. finish from NONE
        // still runs onFinalize once.
        if (mState != STATE.FINALIZED) {
            mState = STATE.FINALIZED;
            onFinalize();
        }
    }

    /**
     * return the current state.
     * 
     * @return STATE
     */
    public STATE getCurrentState() {
        return mState;
    }

    /**
     * update the data.
     * 
     * @param position position
     */
    public void doUpdateData(final int position) {
        onUpdateData(position);
    }

    /**
     * restart retrieve.
     */
    public void doRestartUpdateData() {
        onRestartUpdateData();
    }

    /**
     * show loading indicator.
     * <pre>
     * loading indicator will show only when footer view exist. 
     * </pre>
     */
    public void doShowLoadingIndicator() {
        onShowLoadingIndicator();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;
        // The subclass onGetView runs only while INITIALIZED. Otherwise a bare reused or inflated
        // row is shown.
        if (mState == STATE.NONE || mState == STATE.FINALIZED) {
            view = onGetDefaultView(position, convertView, parent);
        } else {
            view = onGetView(position, convertView, parent);
        }
        return view;
    }

    /**
     * set view.<br>
     * @param view view
     */
    public void setView(final IStoreClientList view) {
        mList = view;
    }

    /**
     * set gallery view.<br>
     * @param galleryView gallery view
     */
    public void setGalleryView(final StoreClientGalleryView galleryView) {
        mGallery = galleryView;
    }
    
    /**
     * get item information for using at click event.
     * 
     * @param pos position
     * @return information of item. object. if null, return null.
     */
    public Object getItemInfo(final int pos) {
        // Only on-screen rows yield info, so this returns null for a position that is scrolled
        // out.
        Object info = null;
        View view = getViewFromListPos(pos);
        if (view != null) {
            info = getItemInfo(pos, view);
        }
        return info;
    }

    /**
     * get item information for using at click event.
     * 
     * @param pos position
     * @param view view
     * @return information of item.
     */
    public Object getItemInfo(final int pos, final View view) {
        // The base returns the Integer 0; subclasses supply the real item info.
        return 0;
    }
    
    /**
     * get content title.
     * 
     * @param pos position
     * @return content title. if null, return null.
     */
    public String getContentTitle(final int pos) {
        return null;
    }

    /**
     * get item resource id.
     * <pre>
     * need to override at subclass.
     * </pre>
     * 
     * @return resource id.
     */
    protected int getItemResourceId() {
        return 0;
    }

    /**
     * set the data count.
     * <pre>
     * set count and post info data event.
     * </pre>
     * 
     * @param count data count
     */
    protected void setCount(final int count) {
        // mCount must be set before postListEvent, because postListEvent chooses the aux text
        // visibility from it. Event 3 carries the new count.
        mCount = count;
        // info event
        postListEvent(3, mCount);
        //
        redraw();
    }

    /**
     * set the data count without post event.<br>
     * @param count data count
     */
    protected void setCountWithoutPostEvent(final int count) {
        // The aux text visibility is not updated here, because it is only toggled inside
        // postListEvent.
        mCount = count;
        //
        redraw();
    }

    /**
     * get list.<br>
     * @return list view
     */
    protected IStoreClientList getList() {
        return mList;
    }

    /**
     * get view that implemented list view.<br>
     * @return list view
     */
    protected ViewGroup getListView() {
        if (mList == null) {
            return null;
        }
        return mList.getMyView();
    }

    /**
     * get gallery-style view.<br>
     * @return gallery view
     */
    protected StoreClientGalleryView getGalleryView() {
        if (mGallery == null) {
            return null;
        }
        return mGallery;
    }

    /**
     * return layout inflater.<br>
     * @return inflater
     */
    protected LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * get browse retriever.
     * @return browse retriever
     */
    protected StoreClientBrowseRetriever getBrowseRetriever() {
        return getStoreApplication().getBrowseRetriever();
    }

    /**
     * hide the footer and post the error event to the upper layer.
     * 
     * @param listErrCode - error code.
     */
    protected void postBrowseRetrieverError(final int listErrCode) {
        setFooterVisibility(View.GONE);
        // server error type
        getList().postErrorEventToListener(1, listErrCode);
    }

    /**
     * post to event to the upper layer.<br>
     * @param event event code
     * @param info information
     */
    protected void postListEvent(final int event, final Object info) {
        IStoreClientList list = getList();
        if (list != null) {
            // An empty list shows the aux text. StoreClientListView hides the list itself while
            // the aux text is visible.
            if (mCount == 0) {
                list.setAuxTextViewVisibility(View.VISIBLE);
            } else {
                list.setAuxTextViewVisibility(View.GONE);
            }
            list.postEventToListener(event, info);
        }
    }

    /**
     * return StoreClientApplication object.
     * @return StoreClientApplication object
     */
    protected StoreClientApplication getStoreApplication() {
        return (StoreClientApplication) mContext.getApplicationContext();
    }

    /**
     * get view with position.<br>
     * @param pos position
     * @return view
     */
    public View getViewFromListPos(final int pos) {
        View view = null;
        StoreClientGalleryView gv = getGalleryView();
        IStoreClientList lv = getList();

        // When a gallery view is set it takes precedence over the list.
        if (gv != null) {
            view = getViewFromGalleryByPos(gv, pos);
        } else if (lv != null) {
            view = getViewFromListByPos(lv, pos);
        } else {
            StoreClientConstants.errorLog(getClass().getSimpleName(), "unknown view");
        }

        return view;
    }

    /**
     * get header view.<br>
     * <pre>
     * this retrieves the view from "adapter.getView()", 
     * because "getChildAt()" can't take a header view.
     * a gallery view has no header view.
     * </pre>
     * 
     * @param headerPos header position
     * @return header view
     */
    protected View getHeaderView(final int headerPos) {
        View headerView = null;
        StoreClientGalleryView gv = getGalleryView();
        IStoreClientList lv = getList();

        if (gv == null) {
            if (lv != null) {
                int headerViewsCnt = lv.getHeaderViewsCount();
                if (headerViewsCnt > 0 && headerPos < headerViewsCnt) {
                    headerView = lv.getAdapter().getView(headerPos, null, null);
                }
            } else {
                StoreClientConstants.errorLog(getClass().getSimpleName(), "unknown view");
            }
        }

        return headerView;
    }

    /**
     * get footer view.<br>
     * <pre>
     * this retrieves the view from "adapter.getView()", 
     * because "getChildAt()" can't take a footer view.
     * a gallery view has no footer view.
     * </pre>
     * 
     * @param footerPos footer position
     * @return footer view
     */
    protected View getFooterView(final int footerPos) {
        View footerView = null;
        StoreClientGalleryView gv = getGalleryView();
        IStoreClientList lv = getList();

        if (gv == null) {
            if (lv != null) {
                int headerViewsCnt = lv.getHeaderViewsCount();
                int footerViewsCnt = lv.getFooterViewsCount();
                if (footerViewsCnt > 0 && footerPos < footerViewsCnt) {
                    // The footer index in the wrapping adapter is body count plus header count
                    // plus footerPos. For example, with 10 items, 2 headers and footerPos 0, the
                    // index is 12.
                    footerView = lv.getAdapter().getView(mCount + headerViewsCnt + footerPos, null, null);
                }
            } else {
                StoreClientConstants.errorLog(getClass().getSimpleName(), "unknown view");
            }
        }

        return footerView;
    }

    /**
     * to be implemented in subclasses.<br>
     * this is called to initialize the resources required for update data.<br>
     * @param info information
     */
    protected void onInitialize(final Object info) {
        // need to override in subclass
    }

    /**
     * to be implemented in subclasses.<br>
     * this needs to update data.<br>
     * @param position position
     */
    protected void onUpdateData(final int position) {
        // need to override in subclass
    }

    /**
     * to be implemented in subclasses.<br>
     * this is called to restart retrieve including clean-up of the resources.<br>
     */
    protected void onRestartUpdateData() {
        // need to override in subclass
    }

    /**
     * finalize the resources.<br>
     */
    protected void onFinalize() {
        // cancel retrieve transaction
        cancelTransaction();
    }

    /**
     * show loading indicator.<br>
     */
    protected void onShowLoadingIndicator() {
        // With no items the footer is left as it is, so no indicator appears on an empty list.
        if (mCount > 0) {
            setFooterVisibility(View.VISIBLE);
        }
    }

    /**
     * to be implemented in subclasses.<br>
     * this is called to get a view to be displayed.<br>
     * <pre>
     * need to override in subclass.
     * </pre>
     * 
     * @param position position
     * @param convertView convert view. 
     * @param parent parent
     * @return view
     */
    protected View onGetView(final int position, final View convertView, final ViewGroup parent) {
        return onGetDefaultView(position, convertView, parent);
    }

    /**
     * to be implemented in subclasses.<br>
     * this is called to get a default view to be displayed.<br>
     * <pre>
     * need to override in subclass.
     * </pre>
     * 
     * @param position position
     * @param convertView convert view. 
     * @param parent parent
     * @return view
     */
    protected View onGetDefaultView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;

        // reuse the convert view if there is one
        if (convertView != null) {
            view = convertView;
        } else {
            // Inflating with a null root means the layout_* attributes of the item's root element
            // are not applied.
            view = mInflater.inflate(getItemResourceId(), null);
        }

        return view;
    }

    /**
     * need to override in sub class to receive message. 
     * @param msg message
     */
    protected void doHandleMessage(final Message msg) {
    }

    /**
     * return a new handler.<br>
     * @return StoreClientListBaseHandler
     */
    protected Handler createHandler() {
        Handler handler = new StoreClientListBaseHandler();
        return handler;
    }

    /**
     * set footer visibility.<br>
     * @param visibility visibility
     */
    public void setFooterVisibility(final int visibility) {
        getList().setFooterVisibility(visibility);
    }

    /**
     * hide footer view forcibly.<br>
     */
    public void hideFooterForcibly() {
        setFooterVisibility(View.GONE);
    }

    /**
     * return a new handler to handle a thumbnail.<br>
     * @return StoreClientListBaseHandler
     */
    protected Handler createHandlerForThumbnail() {
        // Same state gate as the base handler, but messages are routed to doHandleThumbnail
        // instead of doHandleMessage.
        StoreClientListBaseHandler handler = new StoreClientListBaseHandler() {
            @Override
            public void handleMessage(final Message msg) {
                if (getCurrentState() == STATE.INITIALIZED) {
                    doHandleThumbnail(msg);
                }
            }
        };
        return handler;
    }

    private View getViewFromGalleryByPos(final StoreClientGalleryView view, final int pos) {
        int fvpos = view.getFirstVisiblePosition();
        int lvpos = view.getLastVisiblePosition();
        return getViewByPos(view, fvpos, lvpos, pos);
    }

    private View getViewFromListByPos(final IStoreClientList view, final int pos) {
        int fvpos = view.getFirstVisiblePosition();
        int lvpos = view.getLastVisiblePosition();
        return getViewByPos(view.getMyView(), fvpos, lvpos, pos);
    }

    /**
     * pos is a list position that includes headers. Children are only the visible rows, so for
     * example with fvpos 5 and pos 7 the child is at index 2. A position outside the visible range
     * gives null.
     */
    private View getViewByPos(final ViewGroup view, final int fvpos, final int lvpos, final int pos) {
        View resultView = null;

        if (pos >= fvpos && pos <= lvpos) {
            StoreClientConstants.debugLog(this.getClass().getSimpleName(), "ChildCount = " + view.getChildCount());
            // children are indexed from the first visible position
            resultView = view.getChildAt(pos - fvpos);
        }

        return resultView;
    }

    /**
     * retrieve image.<br>
     * @param items items
     */
    protected void retrieveImage(final Map<String, String> items) {
        // An empty map is ignored. Every key must be a numeric string, because it is parsed with
        // Integer.parseInt and a non-numeric key throws NumberFormatException.
        if (items.size() > 0) {
            if (mImgDownloader == null) {
                // The downloader is created lazily and reused. Its size and cache mode are fixed
                // here, so a later setCacheMode only takes effect once the downloader is dropped
                // by case 101/102 or cancelTransaction.
                mImgDownloader = new StoreClientMultiThumbnailDownloader(getContext(), true, "1");
                mImgDownloader.setSize(mThumbWidth, mThumbHeight);
                mImgDownloader.setUseBitmapCache(isBitmapCacheMode());
            }

            // If a download is running or requests are still pending, the new requests are merged
            // into mThumbnails and the running download is cancelled. Case 104 of
            // doHandleThumbnail restarts the download from whatever mThumbnails holds at that
            // point.
            if (mImgDownloader.isAlive() || !mThumbnails.isEmpty()) {
                // a download is running or pending: merge the requests in position order,
                // store them and cancel the running download
                LinkedHashMap<String, String> currentRequest = mThumbnails;
                // LinkedHashMap keeps insertion order, so this is the first-inserted key, not
                // necessarily the smallest. The value is -1 when nothing is pending.
                int firstReqThumbNo = (currentRequest.size() == 0)
                    ? -1 : Integer.parseInt(currentRequest.keySet().iterator().next());
                int secondReqThumbNo = Integer.parseInt(items.keySet().iterator().next());

                // Keys are compared as integers, so "10" sorts after "9". Keys that parse to the
                // same number, such as "07" and "7", collapse into one entry.
                TreeMap<String, String> mergeItems = new TreeMap<String, String>(new Comparator<String>() {
                    public int compare(final String obj1, final String obj2) {
                        // keys are always numeric strings
                        int ret;
                        ret = Integer.parseInt(obj1) - Integer.parseInt(obj2);
                        return ret;
                    }
                });
                // The order of putAll decides which value wins on a duplicate key, because putAll
                // overwrites. If the pending set starts at a lower position than the new one, new
                // values replace pending ones; otherwise pending values replace the new ones. Both
                // mThumbnails and the caller's map are modified here.
                if (currentRequest.size() == 0) {
                    mergeItems.putAll(items);
                } else if (firstReqThumbNo < secondReqThumbNo) {
                    currentRequest.putAll(items);
                    mergeItems.putAll(currentRequest);
                } else {
                    items.putAll(currentRequest);
                    mergeItems.putAll(items);
                }
                // trim so that requests don't keep piling up
                if (mergeItems.size() > getThumbnailRequestCountPerList()) {
                    int currentTop=getList().getFirstVisiblePosition();
                    Iterator<String> iter=mergeItems.keySet().iterator();
                    while(iter.hasNext()){
                        String key=iter.next();
                        if(Integer.parseInt(key)>=(currentTop-getList().getHeaderViewsCount())){
                            break;
                        }
                        iter.remove();
                    }
                    // If still over the limit, the highest positions are dropped. For example,
                    // with a limit of 8 and 11 keys left, the 3 largest keys are removed.
                    if (mergeItems.size() > getThumbnailRequestCountPerList()) {
                        int diff=mergeItems.size() - getThumbnailRequestCountPerList();
                        String[]objs=mergeItems.keySet().toArray(new String[0]);
                        // The iterator is taken over a snapshot array, so removing from mergeItems
                        // does not disturb it. Starting at index size makes previous() begin with
                        // the largest key.
                        ListIterator<String> keyList=Arrays.asList(objs).listIterator(mergeItems.size());
                        for(int i=0; i<diff&&keyList.hasPrevious();i++){
                            mergeItems.remove(keyList.previous());
                        }
                    }
                }
                // mThumbnails is rebuilt in ascending numeric order, and the restart downloads in
                // that order.
                mThumbnails.clear();
                mThumbnails.putAll(mergeItems);
                mImgDownloader.cancel();
            } else {
                // request thumbnails
                mThumbnails.clear();
                mThumbnails.putAll(items);
                mImgDownloader.startDownload(items, createHandlerForThumbnail());
            }
        }
    }

    /**
     * do handle thumbnail.<br>
     * @param msg message
     */
    protected void doHandleThumbnail(final Message msg) {
        // Message codes: 100 means one thumbnail has arrived, 101 and 102 mean the download ended,
        // and 104 means restart with the pending set.
        switch (msg.what) {
            case 100:
                // one thumbnail downloaded
                Map<String, Bitmap> data = (Map<String, Bitmap>) msg.obj;
                Bitmap bmp = data.values().iterator().next();
                String key = data.keySet().iterator().next();
                
                int pos = Integer.parseInt(key);
                drawImageDataDirect(bmp, pos);
                break;
            case 101:
            case 102:
                // the download has ended
                mImgDownloader = null;
                mThumbnails.clear();
                break;
            case 104:
                // restart with the pending requests
                STATE state = getCurrentState();
                if (state != STATE.NONE && state != STATE.FINALIZED) {
                    // A restart happens only while a downloader still exists and requests are
                    // pending. After cancelTransaction both are cleared, so nothing restarts.
                    if (mImgDownloader != null && mThumbnails.size() != 0) {
                        mImgDownloader.startDownload(mThumbnails, createHandlerForThumbnail());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * draw image data directly.<br>
     * <pre>
     * directly draws data without caching which makes getView called directly.
     * </pre>
     * 
     * @param bmp bitmap
     * @param pos position
     */
    protected void drawImageDataDirect(final Bitmap bmp, final int pos) {
        // the position is relative to the body, so the header count needs to be added to pos.
        int extCount = getList().getHeaderViewsCount();
        View view = getViewFromListPos(pos + extCount);
        if (view != null) {
            // A null bitmap passes through and clears the image. A recycled bitmap is skipped,
            // because drawing a recycled bitmap throws at draw time.
            if (bmp == null || !bmp.isRecycled()) {
                ImageView imageView = (ImageView) view.findViewById(R.id.storeclient_browse_listitem_image);
                if (imageView != null) {
                    imageView.setImageBitmap(bmp);
                }
            } else {
                StoreClientConstants.warningLog(getClass().getSimpleName(), "bitmap is recycled at pos=" + pos);
            }
        }
    }

    /**
     * it cancels transaction.<br>
     */
    protected void cancelTransaction() {
        // Pending requests are cleared and the downloader dropped, so a later case 104 starts
        // nothing.
        if (mImgDownloader != null) {
            mThumbnails.clear();
            mImgDownloader.cancel(new LinkedHashMap<String, String>());
            mImgDownloader = null;
        }
    }

    /**
     * get thumbnail request count (per 1 list).<br>
     * @return thumbnail request count
     */
    protected int getThumbnailRequestCountPerList() {
        return StoreClientConstants.getThumbnailRequestCountPerList(getContext());
    }

    /**
     * delete all information of item.<br>
     */
    public void deleteAllItems() {
        // This goes through setCount, so listeners receive event 3 with 0 and the aux text is
        // shown.
        setCount(0);
    }

}
