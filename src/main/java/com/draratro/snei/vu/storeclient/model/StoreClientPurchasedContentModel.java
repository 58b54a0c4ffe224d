/*
 * Loads a product's details and then its purchase record, and exposes per-DRM-type content ids,
 * file ids and URLs plus size, dates and playback flags. start() runs in two stages: with no
 * product info it asks the product detail getter, whose callback stores the product and calls
 * start() again; with product info and a SKU it requests purchased contents through a Handler
 * whose message fills the fields and reports to the observer. mProductGetter and mHandler are
 * non-null only while a request is pending, so repeated start() calls do not issue duplicates.
 * stop() clears the purchase data and SKU but keeps the product info.
 */
package com.draratro.snei.vu.storeclient.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.draratro.snei.vu.common.SolsDeviceCapabilityChecker;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientPurchasedItem;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientPurchasedItem.AssetInfo;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientPurchasedItem.TDrmType;
import com.draratro.snei.vu.storeclient.utility.StoreClientProductDetailGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StoreClientPurchasedContentModel implements StoreClientProductDetailGetter.Listener {

    /**
     * onStartCompleted gets true only when purchase data was built; onStartError's retry flag is
     * true only for Handler message 2.
     */
    public interface IObserver {
        public void onStartCompleted(boolean isSucceeded);
        public void onStartError(int errorCd, boolean isRetryNeeded);
    }

    private final StoreClientApplication mApplication;
    private final Context mContext;

    private BrowseMwProduct mProductInfo = null;
    private StoreClientProductDetailGetter mProductGetter = null;
    private String mSkuId;
    private Handler mHandler = null;

    // Availability
    private boolean mIsDownloadable = false;

    // Purchased Info
    private long mTotalSize = 0;
    /**
     * Stays false until a purchase result or stop() sets it; stop() sets it to true.
     */
    private boolean mIsFirstAbsPlay;
    private long mAbsPlayExpirationTime = 0;
    private long mEndDate = 0;
    /**
     * Rebuilt on each purchase result and nulled by stop(); the getters return null while a map is
     * null or lacks the DRM type.
     */
    private Map<TDrmType, String> mContentIds = null;
    private Map<TDrmType, String> mContentUrls = null;
    private Map<TDrmType, String> mFileIds = null;
    /**
     * Whether this is non-null decides the result reported when start() runs with no SKU left.
     */
    private List<TDrmType> mDrmTypes = null;

    // Observer
    private IObserver mObserver;

    public StoreClientPurchasedContentModel(final Context context,
                                            final StoreClientApplication application,
                                            final String skuId,
                                            final IObserver observer) {
        mContext = context;
        mApplication = application;
        mSkuId = skuId;
        mObserver = observer;
    }

    /**
     * The productId argument is only used while product info is missing; afterwards the stored
     * product and SKU decide what happens.
     */
    public void start(final String productId) {

        if (mProductInfo == null) {
            // A non-null getter means a request is already pending, so this call does nothing.
            if (mProductGetter == null) {
                mProductGetter = new StoreClientProductDetailGetter(this, getBrowseRetriever());
                mProductGetter.getProductInfo(productId, false);
            }
        } else {
            if (mSkuId != null) {
                // A pending purchase request blocks a second one the same way.
                if (mHandler == null) {
                    mHandler = createGetDrmInfoHandler();
                    getBrowseRetriever().getPurchasedContents(mSkuId, 0, 1, mHandler);
                }
            } else {
                // Reached once the SKU has been cleared by a purchase result or by stop(); after
                // stop() mDrmTypes is null, so this reports false.
                mObserver.onStartCompleted(mDrmTypes != null ? true : false);
            }
        }
    }

    /**
     * mProductInfo, mProductGetter and mHandler are left as they are, so a reply already pending
     * still arrives and refills these fields.
     */
    public void stop() {
        mSkuId = null;
        mContentIds = null;
        mFileIds = null;
        mTotalSize = 0;
        mDrmTypes = null;
        mIsDownloadable = false;
        mAbsPlayExpirationTime = 0L;
        mEndDate = 0L;
        mIsFirstAbsPlay = true;
        mContentUrls = null;
    }

    public String getContentId(final TDrmType drmType) {
        return (mContentIds == null) ? null : mContentIds.get(drmType);
    }

    public String getTitle() {
        String ret = null;
        if (mProductInfo != null) {
            ret = mProductInfo.getName();
        }
        return ret;
    }

    public String getSeriesName() {
        String ret = null;
        if (mProductInfo != null) {
            ret = mProductInfo.get("tv_info_metadata_key_series");
        }
        return ret;
    }

    public String getSeasonName() {
        String ret = null;
        if (mProductInfo != null) {
            ret = mProductInfo.get("tv_info_metadata_key_season");
        }
        return ret;
    }

    public String getSeasonOrder() {
        String ret = null;
        if (mProductInfo != null) {
            ret = mProductInfo.get("tv_info_metadata_key_season_order");
        }
        return ret;
    }

    public String getEpisodeNumber() {
        String ret = null;
        if (mProductInfo != null) {
            ret = mProductInfo.get("tv_info_metadata_key_episode");
        }
        return ret;
    }

    public long getSize() {
        return mTotalSize;
    }

    public String getThumbnailUrl() {
        String ret = null;
        if (mProductInfo != null) {
            ret = mProductInfo.getImageUrl();
        }
        return ret;
    }

    public boolean isSupported(final TDrmType drmType) {
        return (mDrmTypes == null) ? false : mDrmTypes.contains(drmType);
    }

    public boolean isDownloadable() {
        return mIsDownloadable;
    }

    /**
     * The primitive field is autoboxed, so the returned Long is never null.
     */
    public Long getAbsPlayExpirationTime() {
        return mAbsPlayExpirationTime;
    }

    /**
     * Returns the end date(ms).
     */
    public long getEndDate() {
        return mEndDate;
    }

    public boolean isFirstAbsPlay() {
        return mIsFirstAbsPlay;
    }

    public String getContentUrl(final TDrmType drmType) {
        return (mContentUrls == null) ? null : mContentUrls.get(drmType);
    }

    public String getFileId(final TDrmType drmType) {
        return (mFileIds == null) ? null : mFileIds.get(drmType);
    }

    //-----------------------------------------------------
    // Product Getter Listener
    //-----------------------------------------------------
    @Override
    public void notifyProductGetComplete(final int errorCd, final BrowseMwProduct productInfo) {
        // Cleared first so that a later start() can issue a new product request.
        mProductGetter = null;
        switch (errorCd) {
        // 101 is the success code here; success with a null product is reported as error 107.
        case 101:
            if (productInfo != null) {
                mProductInfo = productInfo;
                // Re-enters start() with product info now set, moving on to the purchase stage.
                start(mProductInfo.getId());
            } else {
                // Unknown error
                mObserver.onStartError(107, false);
            }
            break;
        default:
            mObserver.onStartError(errorCd, false);
            break;
        }
    }

    //-----------------------------------------------------
    // Private Methods
    //-----------------------------------------------------
    // For Purchased Contents
    private Handler createGetDrmInfoHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so start() must run on a
        // thread that has one.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                StoreClientPurchasedItem item = null;
                // Cleared for every message so a later start() may send a new request.
                mHandler = null;
                switch(msg.what) {
                case 14:
                    // With the SKU cleared, later start() calls report from stored data instead of
                    // requesting again.
                    mSkuId = null;
                    @SuppressWarnings("unchecked")
                    ArrayList<StoreClientPurchasedItem> purchasesItems = (ArrayList<StoreClientPurchasedItem>)msg.obj;
                    if (purchasesItems != null) {
                        // Only the first entry is read; a null list gives a null item and
                        // completion false.
                        item = purchasesItems.get(0);
                    }
                    onHandlePurchasedInfo(item);
                    mObserver.onStartCompleted(item != null);
                    break;

                case 2:
                    mObserver.onStartError(101, true);
                    break;

                case 100:
                    // Message 100 carries the error code as an Integer in obj.
                    mObserver.onStartError((Integer)msg.obj, false);
                    break;

                default:
                    mObserver.onStartError(111, false);
                    break;
                }
            }
        };
        return handler;
    }

    /**
     * First removes MPEG_DASH_SD assets from the item's own list when the device lacks SD ABS
     * support, then copies size and dates and builds the per-DRM maps from the remaining assets.
     */
    private boolean onHandlePurchasedInfo(final StoreClientPurchasedItem item) {

        boolean result = false;

        if (item != null) {
            SolsDeviceCapabilityChecker capabilityChecker =
                    ((StoreClientApplication)mContext.getApplicationContext()).getDeviceCapabilityChecker();
            boolean isSupportAbs = capabilityChecker.isSupportAbsPlayback(SolsDeviceCapabilityChecker.VideoType.SD);
            Iterator<AssetInfo> iter =  item.getAssetInfo().iterator();

            while (iter.hasNext()) {
                AssetInfo asset = iter.next();
                TDrmType drmType = asset.getDrmType();
                if (!isSupportAbs && drmType.equals(TDrmType.MPEG_DASH_SD)) {
                    iter.remove();
                }
            }

            mTotalSize = item.getSize();
            // Inverted: first play is true when ABS playback has not yet started.
            mIsFirstAbsPlay = !item.isStartedAbsPlayback();
            mAbsPlayExpirationTime = item.getAbsPlayExpiration();
            mEndDate = item.getEndDate().getTime();
            mDrmTypes = new ArrayList<TDrmType>();
            mContentIds = new HashMap<TDrmType, String>();
            mContentUrls = new HashMap<TDrmType, String>();
            mFileIds = new HashMap<TDrmType, String>();
            if (item.getAssetInfo() != null) {
                List<AssetInfo> assetInfo = item.getAssetInfo();

                for (AssetInfo info: assetInfo) {
                    // Bitmask test: an asset mask of 0b0110 with platform id 0b0010 gives 0b0010,
                    // so it is kept; with platform id 0b1000 the result is 0 and it is skipped.
                    if ((info.getPlatformIds() & SolsConfig.getPlatformId(mContext)) != 0) {
                        TDrmType drmType = info.getDrmType();
                        // The first matching asset per DRM type wins; other types are still listed
                        // as supported but get no id, file id or URL.
                        if (!mDrmTypes.contains(drmType)) {
                            mDrmTypes.add(drmType);
                            switch (drmType) {
                            case VIDEO_SD:
                            case MPEG_DASH_SD:
                                mContentIds.put(drmType, info.getContentId());
                                mFileIds.put(drmType, info.getFileId());
                                mContentUrls.put(drmType, info.getContentUrl());
                                // Only VIDEO_SD sets downloadable, and nothing here resets it to
                                // false, so an earlier true stays until stop().
                                if (drmType == TDrmType.VIDEO_SD) {
                                    mIsDownloadable = true;
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Looked up from the application on every call rather than cached.
     */
    private StoreClientBrowseRetriever getBrowseRetriever() {
        return mApplication.getBrowseRetriever();
    }
}
