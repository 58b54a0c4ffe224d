/*
 * Holds the last fetched store data in memory so callers can skip repeated queries, with one slot
 * per kind of data. Category contents and product infos live in size-limited FIFO maps.
 * Top-category and available-content product infos are stored together with the id list they were
 * fetched for. Related recommendations and search results keep only the latest entry, keyed by
 * product id or by range and keyword. Each getter returns null when nothing matching is cached,
 * and clear() empties every slot.
 */
package com.draratro.snei.vu.vuplugin.storeprovider;

import com.draratro.snei.vu.vuplugin.coreservice.CategoryContents;
import com.draratro.snei.vu.vuplugin.coreservice.VUMetadata;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductThinInfo;

import java.util.List;

class StoreMetadataCache {
    /**
     * At most six category contents are kept, so saving a seventh category evicts the earliest one
     * saved.
     */
    private static final int NUM_OF_CATEGORY_CONTENTS = 6;
    private static final int NUM_OF_PRODUCTINFO = 16;

    private List<String> mTopCategories;
    private FIFOLinkedHashMap<String, CategoryContents> mCategoryContentsMap = new FIFOLinkedHashMap<String, CategoryContents>(
            NUM_OF_CATEGORY_CONTENTS);
    private List<VUMetadata> mAdBanners;
    private FIFOLinkedHashMap<String, VUProductInfo> mProductInfoMap = new FIFOLinkedHashMap<String, VUProductInfo>(
            NUM_OF_PRODUCTINFO);
    private List<String> mTopCategoriesProductIds;
    private List<VUProductInfo> mTopCategoriesProductInfos;
    private List<String> mAvailableContentsProductIds;
    private List<VUProductInfo> mAvailableContentsProductInfos;
    private RelatedRecommendProductInfos mRelatedRecommendProductInfos = new RelatedRecommendProductInfos();
    /**
     * Single-entry cache for one product's recommendations and their product infos; both getters
     * return data only for that same product id.
     */
    private static class RelatedRecommendProductInfos {
        private String mProductId;
        private List<VUProductThinInfo> mRecommendsInfos;
        private List<VUProductInfo> mProductInfos;

        /**
         * Clears first so that product infos stored for an earlier product never pair with the new
         * product id.
         */
        private void saveRelatedRecommedInfos(String productId, List<VUProductThinInfo> recommendsInfos) {
            clear();
            mProductId = productId;
            mRecommendsInfos = recommendsInfos;
        }

        /**
         * Attaches to whichever product id was saved last, so it must follow
         * saveRelatedRecommedInfos for the same product; calling saveRelatedRecommedInfos
         * afterwards would wipe these infos.
         */
        private void saveRelatedProductInfos(List<VUProductInfo> infos) {
            mProductInfos = infos;
        }

        private List<VUProductThinInfo> getRelatedRecommendInfo(String productId) {
            if (mProductId != null && mProductId.equals(productId)) {
                return mRecommendsInfos;
            } else {
                return null;
            }
        }

        private List<VUProductInfo> getRelatedProductInfo(String productId) {
            if (mProductId != null && mProductId.equals(productId)) {
                return mProductInfos;
            } else {
                return null;
            }
        }

        private void clear() {
            mProductId = null;
            mRecommendsInfos = null;
            mProductInfos = null;
        }
    }

    private SearchProductInfos mSearchProductInfos = new SearchProductInfos();
    /**
     * Single-entry cache of the last search result. A hit needs both range and keyword equal to
     * the saved ones, and nothing matches after clear() or when either was saved as null.
     */
    private static class SearchProductInfos {
        private String mRange;
        private String mKeyword;
        private List<VUProductThinInfo> mSearchProductInfo;
        private void saveSearchProductInfos(String range, String keyword, List<VUProductThinInfo> productInfos) {
            clear();
            mRange = range;
            mKeyword = keyword;
            mSearchProductInfo = productInfos;
        }

        private List<VUProductThinInfo> getSearchProductInfo(String range, String keyword) {
            if (mRange != null && mKeyword != null && mRange.equals(range) && mKeyword.equals(keyword)) {
                return mSearchProductInfo;
            } else {
                return null;
            }
        }

        private void clear() {
            mRange = null;
            mKeyword = null;
            mSearchProductInfo = null;
        }
    }

    /**
     * Resets every slot, including both single-entry caches, so all getters return null until data
     * is saved again.
     */
    void clear() {
        mTopCategories = null;
        mCategoryContentsMap.clear();
        mAdBanners = null;
        mProductInfoMap.clear();
        mTopCategoriesProductIds = null;
        mTopCategoriesProductInfos = null;
        mAvailableContentsProductIds = null;
        mAvailableContentsProductInfos = null;
        mRelatedRecommendProductInfos.clear();
        mSearchProductInfos.clear();
    }

    void saveTopCategories(List<String> topCategories) {
        mTopCategories = topCategories;
    }

    List<String> getTopCategories() {
        return mTopCategories;
    }

    void saveCategoryContents(String categoryId, CategoryContents categoryContents) {
        // Reading an id or saving it again does not change its place in the eviction order,
        // because the map keeps insertion order.
        mCategoryContentsMap.put(categoryId, categoryContents);
    }

    List<VUMetadata> getCategoryContents(String categoryId) {
        CategoryContents categoryContents = mCategoryContentsMap.get(categoryId);
        return (categoryContents != null) ? categoryContents.getVUMetadata() : null;
    }

    String getCategoryName(String categoryId) {
        CategoryContents categoryContents = mCategoryContentsMap.get(categoryId);
        return (categoryContents != null) ? categoryContents.getCategoryName() : null;
    }

    void saveAdBanners(List<VUMetadata> adBanners) {
        mAdBanners = adBanners;
    }

    List<VUMetadata> getAdBanners() {
        return mAdBanners;
    }

    /**
     * The map holds at most 16 ids and evicts the oldest first.
     */
    void saveProductInfo(String productId, VUProductInfo productInfo) {
        mProductInfoMap.put(productId, productInfo);
    }

    /**
     * Looks only through the stored top-category product infos with a linear scan on id, and
     * returns the first match, or null when that list is absent or has no such id.
     */
    VUProductInfo getProductInfo(String productId) {
        if (mTopCategoriesProductInfos != null) {
            for (VUProductInfo productInfo : mTopCategoriesProductInfos) {
                if (productInfo.getId().equals(productId)) {
                    return productInfo;
                }
            }
        }
        return null;
    }

    /**
     * The id list is kept as the cache key for getTopCategoriesProductInfos; both lists are stored
     * by reference.
     */
    void saveTopCategoriesProductInfos(List<String> productIds, List<VUProductInfo> productInfos) {
        mTopCategoriesProductIds = productIds;
        mTopCategoriesProductInfos = productInfos;
    }

    void saveAvailableContentsProductInfos(List<String> productIds, List<VUProductInfo> productInfos) {
        mAvailableContentsProductIds = productIds;
        mAvailableContentsProductInfos = productInfos;
    }

    /**
     * A hit needs the same ids in the same order as the saved request: a saved [a, b] matches [a,
     * b] but not [b, a] or [a, b, c].
     */
    List<VUProductInfo> getTopCategoriesProductInfos(List<String> productIds) {
        if (mTopCategoriesProductIds == null || mTopCategoriesProductIds.size() != productIds.size()) {
            // size is different.
            return null;
        }
        for (int i = 0; i < mTopCategoriesProductIds.size(); i++) {
            // The order is different.
            if (!mTopCategoriesProductIds.get(i).equals(productIds.get(i))) {
                return null;
            }
        }

        return mTopCategoriesProductInfos;
    }

    /**
     * The same rule as the top-category lookup, checked against the id list saved with the
     * available-content infos.
     */
    List<VUProductInfo> getAvailableContentsProductInfos(List<String> productIds) {
        if (mAvailableContentsProductIds == null || mAvailableContentsProductIds.size() != productIds.size()) {
            // size is different.
            return null;
        }
        for (int i = 0; i < mAvailableContentsProductIds.size(); i++) {
            // The order is different.
            if (!mAvailableContentsProductIds.get(i).equals(productIds.get(i))) {
                return null;
            }
        }

        return mAvailableContentsProductInfos;
    }

    void saveRelatedRecommendProductInfo(String productId, List<VUProductThinInfo> recommendsInfos) {
        mRelatedRecommendProductInfos.saveRelatedRecommedInfos(productId, recommendsInfos);
    }

    void saveRelatedProductInfo(List<VUProductInfo> productInfos) {
        mRelatedRecommendProductInfos.saveRelatedProductInfos(productInfos);
    }

    List<VUProductThinInfo> getRelatedRecommendProductInfo(final String productId) {
        return mRelatedRecommendProductInfos.getRelatedRecommendInfo(productId);
    }

    List<VUProductInfo> getRelatedProductInfo(final String productId) {
        return mRelatedRecommendProductInfos.getRelatedProductInfo(productId);
    }

    /**
     * Replaces any earlier search result, whatever its range and keyword.
     */
    void saveSearchProductInfos(String range, String keyword, List<VUProductThinInfo> productInfos) {
        mSearchProductInfos.saveSearchProductInfos(range, keyword, productInfos);
    }

    List<VUProductThinInfo> getSearchProductInfo(final String range, final String keyword) {
        return mSearchProductInfos.getSearchProductInfo(range, keyword);
    }
}
