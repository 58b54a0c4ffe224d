package com.draratro.snei.vu.storeclient.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.vu.common.SolsQueryParameters;
import com.draratro.snei.vu.common.imageretriever.ImageRetriever;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a multi thumbnail downloader.
 */
public class StoreClientMultiThumbnailDownloader {
    /** Message type - Thumbnails received */
    public static final int MSG_MTD_THUMBNAIL_RECEIVED = 100;
    /** Message type - Get thumbnails from a URL list. */
    public static final int MSG_MTD_GET_THUMBNAIL_FROM_URLS = 101;
    /** Message type - Get thumbnails from a key to URL map. */
    public static final int MSG_MTD_GET_THUMBNAIL_FROM_URLS_W_KEY = 102;
    /** Message type - Get one thumbnail. */
    public static final int MSG_MTD_GET_THUMBNAIL_FROM_URL = 103;
    /** Message type - Cancel thumbnail process. */
    public static final int MSG_MTD_GET_THUMBNAIL_FROM_URLS_CANCEL = 104;

    /** Context */
    private Context mContext = null;
    /** Use Cache or not. */
    private boolean mUseCache = true;
    /** Id of caller. */
    private String mId = null;

    /**
     * 0 in either dimension fetches images without resizing.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    private boolean mUseBitmapCache = false;

    /** Flag for a cancel request */
    private volatile boolean mStop = false;
    /** Flag for a running download */
    private volatile boolean mStarted = false;
    /** Cancel id */
    private Object mCancelInfo = null;

    /**
     * Constructor
     *
     * @param context
     *            Context
     * @param usecache
     *            Use Cache or not
     * @param id
     *            Id
     */
    public StoreClientMultiThumbnailDownloader(final Context context, final boolean usecache,
            final String id) {
        this.mContext = context;
        this.mUseCache = usecache;
        this.mId = id;
    }

    public void setSize(final int width, final int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setUseBitmapCache(final boolean useBitmapCache) {
        mUseBitmapCache = useBitmapCache;
    }
    /*
     * Static functions.
     */
    /**
     * Get cached bitmap
     *
     * @param context
     * @param url
     * @return Bitmap of the cache
     */
    public static Bitmap getCachedBitmap(final Context context, final String url,
            final int width, final int height) {
        return getCachedBitmap(context, url, width, height, false);
    }
    
    /**
     * Get cached bitmap
     *
     * @param context
     * @param url
     * @return Bitmap of the cache
     */
    public static Bitmap getCachedBitmap(final Context context, final String url,
            final int width, final int height, final boolean useBitmapCache) {
        String paramUrl = null;
        Bitmap data = null;

        // url must not be null here; an empty URL returns null. Only an existing cache entry is
        // read; this never downloads.
        if (url.length() > 0) {
            // The cache is keyed by the URL with query parameters added, so lookups must decorate
            // it the same way downloads do.
            paramUrl = addQueryParameters((url));

            ImageRetriever ret = new ImageRetriever(context);
            boolean cacheExists = ret.cacheExists(paramUrl, useBitmapCache);
            try {
                if (cacheExists) {
                    if (width != 0 && height != 0) {
                        data = ret.getImageBitmap(paramUrl, width, height, useBitmapCache);
                    } else {
                        data = ret.getImageBitmap(paramUrl, useBitmapCache);
                    }
                }
            } catch (OutOfMemoryError e) {
                // An out-of-memory decode is logged and yields null instead of propagating.
                StoreClientConstants.errorLog("StoreClientMultiThumbnailDownloader", e.getMessage());
            }
        }
        return data;
    }

    /**
     * Get cached bitmap
     *
     * @param url
     * @return Bitmap of the cache
     */
    public Bitmap getCachedBitmap(final String url, final int width, final int height) {
        // Uses useBitmapCache false, not mUseBitmapCache.
        return StoreClientMultiThumbnailDownloader.getCachedBitmap(mContext, url, width, height);
    }

    /**
     * Is cache exists
     *
     * @return
     */
    public static boolean isCacheExists(final Context context, final String url) {
        return isCacheExists(context, url, false);
    }

    /**
     * Is cache exists
     *
     * @return
     */
    public static boolean isCacheExists(final Context context, final String url, final boolean useBitmapCache) {
        boolean cacheExists = false;

        // Unlike getCachedBitmap, null and empty URLs simply return false.
        if (url != null && url.length() > 0) {
            ImageRetriever ret = new ImageRetriever(context);
            cacheExists = ret.cacheExists(StoreClientMultiThumbnailDownloader.addQueryParameters(url), useBitmapCache);
        }

        return cacheExists;
    }

    /**
     * Is cache exists
     *
     * @return
     */
    public boolean isCacheExists(final String url) {
        return isCacheExists(mContext, url, mUseBitmapCache);
    }

    /**
     * Start downloading.
     *
     * @param info
     *            URL
     * @param handler
     *            handler
     * @return The result of downloading thumbnail data.
     */
    public synchronized int startDownload(final ArrayList<String> info, final Handler handler) {
        int result = 0;

        // Only one download runs per instance; a second start returns -1 and sends nothing.
        // Otherwise it returns 0 and results arrive only through the handler.
        if (mStarted == true) {
            outputLog("Thumbnails are still downloading and cannot start");
            result = -1;
        } else {
            mStarted = true;
            mStop = false;

            // The worker reads this list by position: 0 handler, 1 context, 2 id, 3 cache flag, 4
            // copied input. Keep this order in step with the get*Direct methods.
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(handler);
            param.add(mContext);
            param.add(mId);
            param.add(mUseCache);
            // The copy keeps later changes to the caller's list from reaching the worker thread.
            param.add(createDeepCopy(info)); // info is array list.
            startBmpThread(MSG_MTD_GET_THUMBNAIL_FROM_URLS, param);
        }
        return result;
    }

    /**
     * Start downloading.
     *
     * @param info
     *            URL
     * @param handler
     *            handler
     * @return The result of downloading thumbanil data.
     */
    public synchronized int startDownload(final Map<String, String> info, final Handler handler) {
        int result = 0;

        if (mStarted == true) {
            outputLog("Thumbnails are still downloading and cannot start");
            result = -1;
        } else {
            mStarted = true;
            mStop = false;

            ArrayList<Object> param = new ArrayList<Object>();
            param.add(handler);
            param.add(mContext);
            param.add(mId);
            param.add(mUseCache);
            param.add(createDeepCopy(info)); // info is map.
            startBmpThread(MSG_MTD_GET_THUMBNAIL_FROM_URLS_W_KEY, param);
        }
        return result;
    }

    /**
     * Start downloading.
     *
     * @param url
     *            URL
     * @param handler
     *            Handler
     * @return The result of downloading thumbanil data.
     */
    public synchronized int startDownload(final String url, final Handler handler) {
        int result = 0;

        if (mStarted == true) {
            outputLog("Thumbnails are still downloading and cannot start");
            result = -1;
        } else {
            mStarted = true;
            mStop = false;

            ArrayList<Object> param = new ArrayList<Object>();
            param.add(handler);
            param.add(mContext);
            param.add(mId);
            param.add(mUseCache);
            param.add(String.copyValueOf(url.toCharArray())); // info is string.
            startBmpThread(MSG_MTD_GET_THUMBNAIL_FROM_URL, param);
        }
        return result;
    }

    /**
     * Stop downloading.
     */
    public synchronized void cancel() {
        if (mStarted == true) {
            // No effect when nothing is running. mStop is volatile, so the worker sees it without
            // taking the lock.
            mStop = true;
        }
    }

    /**
     * Stop downloading.
     */
    public synchronized void cancel(final Object info) {
        if (mStarted == true) {
            mStop = true;
            // info replaces the id as the payload of the cancel message.
            mCancelInfo = info;
        }
    }

    /**
     * Get id.
     *
     */
    public synchronized String getId() {
        return mId;
    }

    /**
     * Get status of downloading..
     *
     * @return The result of downloading thumbnail data.
     */
    public synchronized boolean isAlive() {
        return mStarted;
    }

    /**
     * Start downloading.
     *
     * @param phase
     *            Message value
     * @param param
     *            Object data
     */
    private synchronized void startBmpThread(final int phase, final Object param) {
        Thread thread = createThread(phase, param);
        thread.start();
    }

    /**
     * Create a thread.
     *
     * @param phase
     *            Message value
     * @param param
     *            Object data
     * @return The thread that downloads the thumbnail data.
     */
    private synchronized Thread createThread(final int phase, final Object param) {
        final int dispatchfunc = phase;
        final Object prm = param;
        Thread th = new Thread() {
            public void run() {
                dispatch(dispatchfunc, prm);
            }
        };
        th.setPriority(Thread.MIN_PRIORITY);
        return th;
    }

    /**
     * Dispatch
     *
     * @param phase
     *            Message value
     * @param param
     *            Object data
     */
    private void dispatch(final int phase, final Object param) {
        switch (phase) {
            case MSG_MTD_GET_THUMBNAIL_FROM_URLS:
                getThumbnailsDirect(param);
                break;
            case MSG_MTD_GET_THUMBNAIL_FROM_URLS_W_KEY:
                getKeyThumbnailsDirect(param);
                break;
            case MSG_MTD_GET_THUMBNAIL_FROM_URL:
                getThumbnailDirect(param);
                break;
            default:
                break;
        }
    }

    /**
     * Get thumbnails from array info.
     *
     * @param param
     *            Object data
     */
    @SuppressWarnings("unchecked")
    private void getThumbnailsDirect(final Object param) {
        Handler post = null;
        String id = null;

        @SuppressWarnings("rawtypes")
        ArrayList p = (ArrayList) param;
        post = (Handler) p.get(0);
        Context context = (Context) p.get(1);
        id = (String) p.get(2);
        ArrayList<String> info = (ArrayList<String>) p.get(4);

        // Get thumbnails with cache
        // info is array need to convert "urls" to map
        Map<String, String> urls = new LinkedHashMap<String, String>();
        // Duplicate URLs collapse into one entry; LinkedHashMap keeps the list order.
        for (String url : info) {
            urls.put(url, url);
        }

        // From here is same as getKeyThumbnailsDirect()
        // In getKeyThumbnailsDirect(), Map (data.key, url) is given.
        // Here, it's given as ArrayList and converted to Map,
        // where (url, url) is given.
        getThumbnailsWithCache(urls, context, post);

        // Terminate process.
        synchronized (this) {
            finishProcess(post, MSG_MTD_GET_THUMBNAIL_FROM_URLS, id);
        }
    }

    /**
     * Get thumbnails from map info.
     *
     * @param param
     *            Object data
     */
    @SuppressWarnings("unchecked")
    private void getKeyThumbnailsDirect(final Object param) {
        Handler post = null;
        String id = null;

        @SuppressWarnings("rawtypes")
        ArrayList p = (ArrayList) param;
        post = (Handler) p.get(0);
        Context context = (Context) p.get(1);
        id = (String) p.get(2);
        Map<String, String> info = (Map<String, String>) p.get(4);

        // Get thumbnails with cache
        getThumbnailsWithCache(info, context, post);

        // Terminate process.
        synchronized (this) {
            finishProcess(post, MSG_MTD_GET_THUMBNAIL_FROM_URLS_W_KEY, id);
        }
    }

    /**
     * Get thumbnail from url info.
     *
     * @param param
     *            Object data
     */
    private void getThumbnailDirect(final Object param) {
        Handler post = null;
        String id = null;

        @SuppressWarnings("rawtypes")
        ArrayList p = (ArrayList) param;
        post = (Handler) p.get(0);
        Context context = (Context) p.get(1);
        id = (String) p.get(2);
        String url = (String) p.get(4);

        // Get thumbnails with cache
        // Key is given as url here.
        Map<String, String> urls = new LinkedHashMap<String, String>();
        urls.put(url, url);

        // What to do here is same as getKeyThumbnailsDirect().
        getThumbnailsWithCache(urls, context, post);

        // Terminate process.
        synchronized (this) {
            finishProcess(post, MSG_MTD_GET_THUMBNAIL_FROM_URL, id);
        }
    }

    /**
     * Get thumbnail from url info with cache.
     *
     * @param urls
     *            URL
     * @param context
     *            Context
     * @param post
     *            Handler
     */
    private void getThumbnailsWithCache(final Map<String, String> urls, final Context context,
            final Handler post) {
        ImageRetriever ret = null;
        ret = new ImageRetriever(context);

        try {
            Set<Map.Entry<String, String>> entrys = urls.entrySet();
            Iterator<Map.Entry<String, String>> iter = entrys.iterator();
            while (iter.hasNext()) {
                Bitmap bmp = null;

                // Each bitmap is sent in its own single-entry map of key to bitmap.
                Map<String, Bitmap> map = new HashMap<String, Bitmap>();
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String url = entry.getValue();

                // Empty URLs are skipped without any message.
                if (url.length() > 0) {
                    try {
                        if (mWidth != 0 && mHeight != 0) {
                            bmp =
                                ret.getImageBitmap(addQueryParameters((url)), mWidth, mHeight,
                                        mUseBitmapCache);
                        } else {
                            bmp =
                                ret.getImageBitmap(addQueryParameters((url)), mUseBitmapCache);
                        }
                    } catch (OutOfMemoryError e) {
                        // Skip this image when decoding runs out of memory.
                        StoreClientConstants.errorLog(this.getClass().getSimpleName(),
                                e.getMessage());
                    }

                    // Cancel is checked only after each fetch, so a fetch in progress still
                    // finishes and its bitmap is dropped.
                    if (mStop == true) {
                        break;
                    }
                    if (bmp != null) {
                        map.put(key, bmp);
                    } else {
                        // Failed or out-of-memory images are skipped silently; the receiver gets
                        // no message for that key.
                        map = null;
                        continue;
                    }
                    post.sendMessage(post.obtainMessage(MSG_MTD_THUMBNAIL_RECEIVED, map));
                }
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Adds query parameters with the country code of the current store account
     * to the image URL.
     *
     * @param imageUrl
     *            image URL
     * @return image URL with query parameters
     */
    private static String addQueryParameters(final String imageUrl) {
        String country_code = null;

        AccountInfoTLV acc = NativeSessionMgr.getInstance()
                .currentSession(NativeClient.ApiType.STORE).getAccountInfo();

        // Without account info the country code stays null and is passed on as null.
        if (acc != null) {
            country_code = acc.getCountryCode();
        }

        return SolsQueryParameters.addQueryParameters(imageUrl, country_code);
    }

    /**
     * Wrap the process.
     */
    private synchronized void finishProcess(final Handler post, final int msg, final String id) {
        Object cancelInfo;
        // The cancel message carries the object given to cancel(info), or the id if none was
        // given.
        if (mCancelInfo == null) {
            cancelInfo = id;
        } else {
            cancelInfo = mCancelInfo;
        }
        boolean stop = mStop;
        // State is cleared before the final message, so the handler may start a new download when
        // it receives it. A cancel that arrives after the last image still yields the cancel
        // message instead of completion.
        mStarted = false;
        mStop = false;
        mCancelInfo = null;

        // Each run sends exactly one final message, the cancel message or the start's phase code
        // with the id, after all of its thumbnail messages.
        if (stop == true) {
            post.sendMessage(post.obtainMessage(MSG_MTD_GET_THUMBNAIL_FROM_URLS_CANCEL, cancelInfo));
        } else {
            post.sendMessage(post.obtainMessage(msg, id));
        }
    }

    /**
     * Write log
     *
     * @param msg
     *            message
     */
    private void outputLog(final String msg) {
        Log.w("SOLS", this.getClass().getSimpleName() + " : " + msg);
    }

    /**
     * Deep copy map data.
     *
     * @param data
     *            Map data
     */
    private synchronized Map<String, String> createDeepCopy(final Map<String, String> data) {
        Map<String, String> items = new LinkedHashMap<String, String>();
        Set<Map.Entry<String, String>> entrys = data.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            items.put(String.copyValueOf(entry.getKey().toCharArray()),
                    String.copyValueOf(entry.getValue().toCharArray()));
        }
        return items;
    }

    /**
     * Deep copy ArrayList data.
     *
     * @param data
     *            ArrayList data
     */
    private synchronized ArrayList<String> createDeepCopy(final ArrayList<String> data) {
        ArrayList<String> items = new ArrayList<String>();
        for (String it : data) {
            items.add(String.copyValueOf(it.toCharArray()));
        }
        return items;
    }
}
