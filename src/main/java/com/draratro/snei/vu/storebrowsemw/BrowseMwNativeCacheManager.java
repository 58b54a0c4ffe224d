/*
 * Keeps a process-wide, static cache on top of Whirlycache, with one store for product and
 * category details and one for listing results saved one item per absolute index. Caching starts
 * lazily: every public method first calls isEnabled, and until both caches are obtained each call
 * becomes a no-op or returns null, -1 for counts, and retries initialisation. For each listing
 * type, a bounded list of ManagingListItem records which listings can be read, their total count
 * and a threshold time. getListing returns an item only if the listing is still in that list and
 * the item was stored at or after its threshold. Refreshing or removing a list entry therefore
 * invalidates stored pages without deleting them, and all lookups ignore entries older than three
 * hours.
 */
package com.draratro.snei.vu.storebrowsemw;

import android.os.SystemClock;
import android.util.Log;

import com.whirlycott.cache.Cache;
import com.whirlycott.cache.CacheManager;

import java.util.LinkedList;
import java.util.ListIterator;

public class BrowseMwNativeCacheManager {

    /**
     * Once true it stays true. While false, every call to isEnabled runs initialize again.
     */
    private volatile static boolean mEnabled = false;

    /**
     * Holds products and categories together; the "DP" and "DC" key prefixes keep the same id
     * apart, e.g. id "42" becomes "DP42" or "DC42".
     */
    private static Cache productCategoryCache = null;
    /**
     * Keys are listing prefix + listing key + separator + absolute index, e.g. category "7" at
     * index 3 is "LC" + "7" + separator + "3".
     */
    private static Cache listingCache = null;

    private static final String detailCacheName = "Details";
    private static final String listingResultCacheName = "Listing";
    private static final String detailCache_Indicator = "D";
    private static final String prefix_DetailProduct = detailCache_Indicator + "P";
    private static final String prefix_DetailCategory = detailCache_Indicator + "C";

    private static final String listingCache_Indicator = "L";
    private static final String listingCache_Id_Index_Sepatater = "BrMOt";
    private static final String prefix_ListingRecommended = listingCache_Indicator + "R";
    private static final String prefix_ListingSearch = listingCache_Indicator + "S";
    private static final String prefix_ListingCategory = listingCache_Indicator + "C";
    private static final String cache_Type_Product = "P";
    private static final String cache_Type_Recommended = "R";
    private static final String cache_Type_Search = "S";
    private static final String cache_Type_Category = "C";

    /**
     * The maximum number of listings tracked at once per type; saving another listing beyond this
     * evicts the oldest from that type's managing list.
     */
    private static final int listingCache_MaxRecommendeds = 2;
    private static final int listingCache_MaxSearches = 1;
    private static final int listingCache_MaxCategories = 25;

    /**
     * Each list runs from least to most recently used: checkManagingList moves a hit to the tail
     * and saveManagingList evicts from the head. Access is synchronised on the list object.
     */
    private static LinkedList<ManagingListItem> mManagingListRecommended;
    private static LinkedList<ManagingListItem> mManagingListSearch;
    private static LinkedList<ManagingListItem> mManagingListCategory;

    /**
     * Returned by getListingTotalCount when no managing item is known for the listing.
     */
    protected static final int noTotalNumberFound = -1;

    /**
     * Replaces all three managing lists on each run, and reports success only when both caches are
     * non-null. Any exception is logged and treated as failure.
     */
    private static boolean initialize() {

        try {

            productCategoryCache = CacheManager.getInstance().getCache(detailCacheName);
            listingCache = CacheManager.getInstance().getCache(listingResultCacheName);
            mManagingListRecommended = new LinkedList<ManagingListItem>();
            mManagingListSearch = new LinkedList<ManagingListItem>();
            mManagingListCategory = new LinkedList<ManagingListItem>();

            if (productCategoryCache != null && listingCache != null) {
                return true;
            }
        } catch (Exception e) {
            Log.w("SOLS", "BrowseMwNativeCacheManager:Cache Manager Exception, Cache Disabled");
        }
        return false;
    }

    private static boolean isEnabled() {
        if (mEnabled) {
            return true;
        }
        mEnabled = initialize();
        return mEnabled;
    }

    private static boolean isExpired(long timeStamp) {
        // Entries older than three hours are treated as expired
        return ((SystemClock.elapsedRealtime() - timeStamp) > 60l * 60l * 3l * 1000l);

    }

    /**
     * Whirlycache's Cache has no retrieve(key, threshold), so each value is stored with its
     * elapsedRealtime stamp, and retrieve returns it only when it was stored at or after threshold.
     */
    private static void store(Cache cache, String key, Object value) {
        cache.store(key, new Object[] {SystemClock.elapsedRealtime(), value});
    }

    /**
     * Returns null when the key is missing or the entry was stored before threshold; e.g. stored
     * at 1000 with threshold 1500 gives null.
     */
    private static Object retrieve(Cache cache, String key, long threshold) {
        Object[] entry = (Object[]) cache.retrieve(key);
        return entry == null || (Long) entry[0] < threshold ? null : entry[1];
    }

/*---------------------------Managing-List Methods------------*/

    private static boolean saveManagingList(String listingType, String value, int totalCount) {
        // Records a listing in its type's managing list. If the listing is already present with a
        // different total, its threshold moves to now, so pages stored before this moment stop
        // being returned; e.g. a total going from 40 to 42 invalidates all earlier pages.
        boolean result = false;
        if (!isEnabled()) {
            return result;
        }
        int maxListLength;
        LinkedList<ManagingListItem> managingList;
        if (listingType.equals("BrMwListCategory")) {
            maxListLength = listingCache_MaxCategories;
            managingList = mManagingListCategory;
        } else if (listingType.equals("BrMwListRecommend")) {
            maxListLength = listingCache_MaxRecommendeds;
            managingList = mManagingListRecommended;
        } else if (listingType.equals("BrMwListSearch")) {
            maxListLength = listingCache_MaxSearches;
            managingList = mManagingListSearch;
        } else {
            return result;
        }
        if (managingList != null) {
            ManagingListItem newItem = new ManagingListItem(value, listingType,totalCount);
            boolean isExist = false;
            synchronized (managingList) {
                ListIterator<ManagingListItem> iterator = managingList.listIterator();
                while (iterator.hasNext()) {
                    ManagingListItem managingItem = iterator.next();
                    if (managingItem.equals(newItem)) {
                    	isExist = true;
                    	if (managingItem.getTotalNumber() != totalCount) {
                    		synchronized(managingItem) {
		                    	managingItem.refreshThreshold();
		                        managingItem.setTotalNumber(totalCount);
                        	}
                    	}
                        break;
                    }
                }

                if (!isExist) {
                    // Makes room by dropping the oldest items from the head. With the search limit
                    // of 1, the list is emptied before the new item is added. Pages of dropped
                    // listings stay in listingCache but getListing can no longer reach them.
                    while (managingList.size() > maxListLength-1) {
                        managingList.poll();
                    }
                    managingList.offer(newItem);
                }
                return result;
            }
        }
        return result;

    }

    /**
     * Scans from the tail, since recently used listings are there. The probe's total of 0 does not
     * matter because equals compares only id and type.
     */
    private static ManagingListItem checkManagingList(String listingType, String value) {
        ManagingListItem ret = null;

        if (!isEnabled()) {
            return ret;
        }

        LinkedList<ManagingListItem> managingList;
        if (listingType.equals("BrMwListCategory")) {
            managingList = mManagingListCategory;
        } else if (listingType.equals("BrMwListRecommend")) {
            managingList = mManagingListRecommended;
        } else if (listingType.equals("BrMwListSearch")) {
            managingList = mManagingListSearch;
        } else {
            return ret;
        }
        if (managingList != null) {
            synchronized (managingList) {
                ManagingListItem cmpItem = new ManagingListItem(value, listingType, 0);
                int listsize = managingList.size();
                ListIterator<ManagingListItem> iterator = managingList.listIterator(listsize);

                while (iterator.hasPrevious()) {
                    ManagingListItem managingItem = iterator.previous();
                    if (managingItem.equals(cmpItem)) {
                        // After previous(), nextIndex() is the matched item's index. If it is not
                        // the last, the item moves to the tail; e.g. with size 3 and a match at
                        // index 1, the order becomes 0, 2, 1.
                        if (iterator.nextIndex() != listsize - 1) {
                            iterator.remove();
                            managingList.offer(managingItem);
                        }
                        ret = managingItem;
                        break;
                    }
                }
            }
        }
        return ret;

    }

/*--------------------------------End-----------------------------*/

    private static String getListingPrefix(String listingType) {
        // Returns null for an unknown listing type, which makes saveListing and getListing skip
        // the listing cache.
        String ret = null;
        if (listingType.equals("BrMwListCategory")) {
            ret = prefix_ListingCategory;
        } else if (listingType.equals("BrMwListRecommend")) {
            ret = prefix_ListingRecommended;
        } else if (listingType.equals("BrMwListSearch")) {
            ret = prefix_ListingSearch;
        }
        return ret;
    }

    /**
     * Stores min(result.length, count) items at absolute indexes; e.g. offset 20, count 10 and 6
     * results fill indexes 20 to 25. Search keys append extraString, so the same term under two
     * query keys is cached separately.
     */
    protected static void saveListing(String listingType, String id, String extraString, int offset, int count, BrowseMwListingResult[] result, int totalCount) {
        if (!isEnabled() || id == null || listingType == null || result == null) {
            return;
        }
        String cacheKey;
        if (listingType.equals("BrMwListSearch")) {
            cacheKey = id + extraString;
        } else {
            cacheKey = id;
        }
        String prefix = getListingPrefix(listingType);

        // Runs before the items are stored, so any threshold refresh is stamped no later than
        // these items and the items just saved remain readable.
        saveManagingList(listingType, cacheKey, totalCount);

        if (listingCache != null && prefix != null) {
            int i;
            int length;
            if (result.length < count) {
                length = result.length;
            } else {
                length = count;
            }
            for (i = 0; i < length; i++) {
                store(listingCache, prefix + cacheKey + listingCache_Id_Index_Sepatater + String.valueOf(i + offset),
                                   (Object) result[i]);
            }
        }
    }

    protected static void saveProduct(String id, BrowseMwProduct product) {
        if (!isEnabled() || id == null) {
            return;
        }
        store(productCategoryCache, prefix_DetailProduct + id, (Object) product);
    }

    protected static void saveCategory(String id, BrowseMwCategory category) {
        if (!isEnabled() || id == null) {
            return;
        }
        store(productCategoryCache, prefix_DetailCategory + id, (Object) category);
    }

    /**
     * Needs a managing item for the listing. A hit also counts as a use and moves that listing to
     * the tail of its list.
     */
    protected static BrowseMwListingResult getListing(String listingType, String id, String extraString, int index) {
        BrowseMwListingResult ret = null;
        if (!isEnabled() || id == null || listingType == null) {
            return ret;
        }
        String cacheKey;
        if (listingType.equals("BrMwListSearch")) {
            cacheKey = id + extraString;
        } else {
            cacheKey = id;
        }
        String prefix = getListingPrefix(listingType);
        ManagingListItem managingItem = checkManagingList(listingType, cacheKey);
        if (managingItem != null) {
            if (listingCache != null && prefix != null) {
                long managingThreshold = managingItem.threshold();
                // Past three hours, the lower bound becomes now minus three hours. For a threshold
                // set 4 h ago, an item stored 2 h ago is returned but one stored 3.5 h ago is not.
                if (isExpired(managingThreshold)) {
                    managingThreshold = SystemClock.elapsedRealtime() - 10800000L;
                }
                ret = (BrowseMwListingResult) retrieve(listingCache, prefix + cacheKey + listingCache_Id_Index_Sepatater + String.valueOf(index),managingThreshold);
            }
        }
        return ret;
    }

    /**
     * Reads the total stored with the managing item, or -1 if none; like getListing, this also
     * refreshes the listing's position in its list.
     */
    protected static int getListingTotalCount(String listingType, String id, String extraString) {
        int ret = noTotalNumberFound;
        if (!isEnabled() || id == null) {
            return ret;
        }

        String cacheKey;
        if (listingType.equals("BrMwListSearch")) {
            cacheKey = id + extraString;
        } else {
            cacheKey = id;
        }

        if (cacheKey != null) {
            ManagingListItem managingItem = checkManagingList(listingType, cacheKey);
            if (managingItem != null) {
                ret = managingItem.getTotalNumber();
            }
        }
        return ret;
    }

    /**
     * Accepts entries stored within the last 10800000 ms (three hours). A value of another type
     * under the key is logged and yields null.
     */
    protected static BrowseMwProduct getProduct(String id) {
        BrowseMwProduct product = null;
        try {
            if (!isEnabled() || id == null) {
                return product;
            }
            product = (BrowseMwProduct) retrieve(productCategoryCache, prefix_DetailProduct + id,SystemClock.elapsedRealtime() - 10800000L);
        } catch (ClassCastException e) {
            Log.w("SOLS", "BrowseMwNativeCacheManager:saved cahce item cast error, return null");
        }
        return product;

    }

    protected static BrowseMwCategory getCategory(String id) {
        BrowseMwCategory category = null;
        try {
            if (!isEnabled() || id == null) {
                return category;
            }

            category = (BrowseMwCategory) retrieve(productCategoryCache, prefix_DetailCategory + id,SystemClock.elapsedRealtime() - 10800000L);
        } catch (ClassCastException e) {
            Log.w("SOLS", "BrowseMwNativeCacheManager:saved cahce item cast error, return null");
        }
        return category;
    }

    /**
     * Removes only the managing item. The pages stay in listingCache but getListing cannot reach
     * them, and if the listing is saved again, its new item's threshold rejects the old pages. The
     * dummy item matches because equals ignores the total.
     */
    protected static void abandonListingResult(String listingType, String id, String extraString) {
        if (!isEnabled() || id == null || listingType == null) {
            return;
        }
        String cacheKey;
        if (listingType.equals("BrMwListSearch")) {
            cacheKey = id + extraString;
        } else {
            cacheKey = id;
        }
        LinkedList<ManagingListItem> managingList;
        if (listingType.equals("BrMwListCategory")) {
            managingList = mManagingListCategory;
        } else if (listingType.equals("BrMwListRecommend")) {
            managingList = mManagingListRecommended;
        } else if (listingType.equals("BrMwListSearch")) {
            managingList = mManagingListSearch;
        } else {
            return;
        }
        ManagingListItem item = new ManagingListItem(cacheKey, listingType, 0);
        synchronized (managingList) {
        	managingList.remove(item);
    	}
    }

    protected static void abandonProductCache(String id) {
        if (!isEnabled() || id == null) {
            return;
        }
        String cacheId = prefix_DetailProduct + id;
        productCategoryCache.remove(cacheId);
    }

    protected static void abandonCategoryCache(String id) {
        if (!isEnabled() || id == null) {
            return;
        }
        String cacheId = prefix_DetailCategory + id;
        productCategoryCache.remove(cacheId);
    }

    /**
     * Empties both caches and all three managing lists, taking each list's lock in turn.
     */
    protected static void abandonAllCache() {
        if (!isEnabled()) {
            return;
        }
        productCategoryCache.clear();
        listingCache.clear();
        synchronized (mManagingListCategory) {
            mManagingListCategory.clear();
        }
        synchronized (mManagingListRecommended) {
            mManagingListRecommended.clear();
        }
        synchronized (mManagingListSearch) {
            mManagingListSearch.clear();
        }
    }

    /**
     * Identity is the id plus the listing type, so one list entry can carry a changing threshold
     * and total count.
     */
    public static class ManagingListItem {

        public final String id;
        public final String listingType;
        /**
         * The elapsedRealtime stamp at creation or at the last refreshThreshold; getListing
         * rejects listing items stored before it.
         */
        private long timeThreshold;
        private int totalNumber;

        ManagingListItem(String id, String listingType, int totalNumber) {
            this.id = id;
            this.listingType = listingType;
            this.totalNumber = totalNumber;
            timeThreshold = SystemClock.elapsedRealtime();
        }

        public long threshold() {
            return timeThreshold;
        }

        public void refreshThreshold() {
            timeThreshold = SystemClock.elapsedRealtime();
        }

        public int getTotalNumber() {
            return this.totalNumber;
        }

        public void setTotalNumber(int number) {
            totalNumber = number;
        }

        /**
         * Ignores timeThreshold and totalNumber, which lets lookups and removals use a probe built
         * with a total of 0.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof ManagingListItem &&
            id.equals(((ManagingListItem) o).id) &&
            listingType.equals(((ManagingListItem) o).listingType);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields equals compares, so equal items hash alike.
            return (id + listingType).hashCode();
        }
    }
}
