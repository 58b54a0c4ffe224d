package com.draratro.snei.vu.common.imageretriever;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.config.SolsConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This class is a cache manager for bitmap on Memory.
 */
public class ImageRetrieverBitmapCache {
    /**
     * This is read lazily on the first setBitmap, because the private constructor has no Context.
     * A value of 0 means it has not been read yet.
     */
    private int mCached_images_max;

    private LinkedHashMap<String, Bitmap> mBitmapCacheMap = null;

    private static final ImageRetrieverBitmapCache mBitmapCache = new ImageRetrieverBitmapCache();

    /**
     * The map is insertion-ordered, so its first key is always the next eviction candidate.
     */
    private ImageRetrieverBitmapCache() {
        // Use LinkedHashMap for stacking data.
        mBitmapCacheMap = new LinkedHashMap<String, Bitmap>();
    }

    // singleton pattern
    public static ImageRetrieverBitmapCache getInstance() {
        return mBitmapCache;
    }

    /**
     * Retrieve cached bitmap
     *
     * @param url
     *            URL.
     * @param width
     *            Bitmap width.
     * @param height
     *            Bitmap height.
     * @return Bitmap
     */
    public synchronized Bitmap getCachedBitmap(String url, int width, int height) {

        if (SolsConfig.logEnabled()) {
            Log.d("SOLS", this.getClass().getSimpleName() + " : request size=(" + width + "," + height + ") url= " + url);
        }

        // A lookup leaves the entry's position unchanged. Only cacheExist moves it.
        Bitmap bitmap = mBitmapCacheMap.get(url);
        if (bitmap != null) {

            // found

            if (SolsConfig.logEnabled()) {
                Log.d("SOLS", this.getClass().getSimpleName() + " : Cached size=(" + bitmap.getWidth() + "," + bitmap.getHeight() + ") url= " + url);
            }

            // Recycled bitmaps are removed and reported as misses, so callers never receive one.
            if (bitmap.isRecycled()) {

                // bitmap is already recycled.

                if (SolsConfig.logEnabled()) {
                    Log.d("SOLS", this.getClass().getSimpleName() + " : remove");
                }

                removeBitmap(url);
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Store bitmap into the cache
     *
     * @param bitmap
     *            Bitmap.
     * @param url
     *            URL.
     */
    public synchronized void setBitmap(Context cx, Bitmap bitmap, String url) {

        // Eviction runs before the put even when url is already present. At most one entry goes
        // per call, keeping the map at the configured maximum.
        removeBitmapIfNeeded(cx);

        mBitmapCacheMap.put(url, bitmap);
    }

    /**
     * Remove a bitmap cache.
     *
     * @param url
     *            URL.
     */
    public synchronized void removeBitmap(String url) {
        if (SolsConfig.logEnabled()) {
            Log.d("SOLS", this.getClass().getSimpleName() + " : url= " + url);
        }
        mBitmapCacheMap.remove(url);
    }

    /**
     * Remove bitmap if needed.
     */
    private synchronized void removeBitmapIfNeeded(Context cx) {
        if (SolsConfig.logEnabled()) {
            Log.d("SOLS", this.getClass().getSimpleName() + " : sBitmapCacheMap.size()= " + mBitmapCacheMap.size());
        }

        if (mCached_images_max == 0) {
            mCached_images_max = cx.getResources().getInteger(R.integer.imageretriever_cached_images_max);
        }

        if (mBitmapCacheMap.size() >= mCached_images_max) {

            // Exceeds MAX cached images.
            // Remove the oldest one.

            Set<String> keyset = mBitmapCacheMap.keySet();
            Iterator<String> keyIte = keyset.iterator();

            if (keyIte.hasNext()) {
                String key = keyIte.next();
                removeBitmap(key);

            } else {
                // reset cache.
                clearCache(false);
            }
        }
    }

    /**
     * Clear bitmap cache.
     *
     * @param recycle true if need to recycle all cached bitmap.
     */
    public synchronized void clearCache(boolean recycle) {
        // clear cache.

        if (recycle) {
            // Once recycled, these bitmaps cannot be drawn by anything still holding them.
            for (Bitmap bm : mBitmapCacheMap.values()) {
                if (bm != null) {
                    bm.recycle();
                }
            }
        }
        mBitmapCacheMap.clear();
    }

    /**
     * Judge cache exists or not
     *
     * @param url
     *            URL
     * @return boolean type
     */

    public synchronized boolean cacheExist(String url) {
        Bitmap bitmap;

        bitmap = mBitmapCacheMap.get(url);
        if (bitmap != null) {

            if (bitmap.isRecycled()) {
                // it's already recycled.
                // remove it.
                mBitmapCacheMap.remove(url);

            } else {
                // Re-inserting moves the entry to the end, so it is evicted last.
                mBitmapCacheMap.remove(url);
                mBitmapCacheMap.put(url, bitmap);
                return true;
            }
        }
        return false;
    }
}
