/*
 * Static facade over the app's caches: browse listings through the application's
 * StoreClientBrowseRetriever, thumbnails through StoreClientMultiThumbnailDownloader, and ratings
 * through SolsRatingClient. Browse calls resolve the retriever from the application context on
 * every call, so that context's application must be a StoreClientApplication. Clearing methods for
 * browse results pass a ClearType plus a key, and lookups pass an offset straight through.
 */
package com.draratro.snei.vu.storeclient.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.draratro.snei.vu.common.SolsRatingClient;
import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;

public class StoreClientCacheAccessor {

    /**
     * Clears browse and rating caches only; thumbnail caches are left as they are.
     */
    public static void clearAllCache(Context context) {
        clearAllBrowseCache(context);

        clearAllRatingCache();
    }

    public static void clearAllBrowseCache(Context context) {
        // ClearType.ALL is passed with a null key.
        getBrowseRetriever(context).clearCache(StoreClientBrowseRetriever.ClearType.ALL, null);
    }

    /**
     * The key's meaning follows the ClearType: category ID here, search query and product ID
     * below. The int from clearCache is returned unchanged.
     */
    public static int clearBrowseCategoryListCache(Context context, String categoryId) {
        return getBrowseRetriever(context).clearCache(StoreClientBrowseRetriever.ClearType.CATEGORY, categoryId);
    }

    public static int clearBorwseSearchListCache(Context context, String query) {
        return getBrowseRetriever(context).clearCache(StoreClientBrowseRetriever.ClearType.SEARCH, query);
    }

    public static int clearBrowseProductCache(Context context, String productId) {
        return getBrowseRetriever(context).clearCache(StoreClientBrowseRetriever.ClearType.PRODUCT, productId);
    }

    /**
     * Two overloads look a category up by ID or by BrowseMwCategory object, with the offset passed
     * through.
     */
    public static BrowseMwListingResult getCachedCategoryItem(Context context, String categoryId,
            int offset) {
        return getBrowseRetriever(context).getCachedCategoryItem(categoryId, offset);
    }

    public static BrowseMwListingResult getCachedCategoryItem(Context context,
            BrowseMwCategory category,
            int offset) {
        return getBrowseRetriever(context).getCachedCategoryItem(category, offset);
    }

    public static BrowseMwListingResult getCachedSearchItem(Context context, String queryStr,
            StoreClientBrowseRetriever.SearchFilterType filter, int offset) {
        return getBrowseRetriever(context).getCachedSearchItem(queryStr, filter, offset);
    }

    public static BrowseMwListingResult getCachedRecommendItem(Context context, String recommend,
            int offset) {
        return getBrowseRetriever(context).getCachedRecommendItem(recommend, offset);
    }

    public static Bitmap getCachedBitmap(Context context, String url, int width, int height){
        // Shorter overload defaults useBitmapCache to false.
        return getCachedBitmap(context, url, width, height, false);
    }

    public static Bitmap getCachedBitmap(Context context, String url, int width, int height,boolean useBitmapCache){
        return StoreClientMultiThumbnailDownloader.getCachedBitmap(context, url, width, height, useBitmapCache);
    }

    public static boolean isBmpCacheExists(Context context, String url){
        // Defaults useBitmapCache to false, as the bitmap getter does.
        return isBmpCacheExists(context, url, false);
    }

    public static boolean isBmpCacheExists(Context context, String url, boolean useBitmapCache){
        return StoreClientMultiThumbnailDownloader.isCacheExists(context, url, useBitmapCache);
    }

    /**
     * Rating calls are static on SolsRatingClient and need no Context.
     */
    public static SolsRatingClient.RatingResultItem getCachedRatingResult(String productId) {
        return SolsRatingClient.getCachedRatingResult(productId);
    }

    public static void clearRateProductCache(String productId) {
        SolsRatingClient.clearCache(productId);
    }

    public static void clearAllRatingCache() {
        SolsRatingClient.clearAllCache();
    }

    private static StoreClientApplication getApplication(Context context) {
        // Throws ClassCastException if the application object is not a StoreClientApplication.
        return (StoreClientApplication) context.getApplicationContext();
    }

    private static StoreClientBrowseRetriever getBrowseRetriever(Context context) {
        return getApplication(context).getBrowseRetriever();
    }
}
