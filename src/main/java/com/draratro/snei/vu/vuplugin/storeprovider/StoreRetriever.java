package com.draratro.snei.vu.vuplugin.storeprovider;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.RemoteException;
import android.util.SparseArray;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.CategoryContents;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.VUContentMetadata;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreServiceCallbackWrapper;
import com.draratro.snei.vu.vuplugin.coreservice.VUMetadata;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductThinInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VURatingScore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * StoreRetriever class is the class which manages to access the CoreService. It also manages the cache data for the store information to
 * lessen the access to the CoreService
 */
class StoreRetriever {

    /** No task id is registered */
    private static final int INVALID_TASK_ID = -1;
    /** No value is registered */
    private static final int INVALID_VALUE = -1;
    /** Listener */
    private final IListener mListener;
    /** Connection holder */
    private final ServiceConnectionHolder mConnectionHolder;
    /** Task handler */
    private final TaskHandler mTaskHandler;
    /** Cache */
    private final StoreMetadataCache mCache;

    /**
     * Constructor
     *
     * @param context
     *            Context
     * @param listener
     *            Listener
     */
    StoreRetriever(final Context context, IListener listener) {
        super();

        if (context == null || listener == null) {
            throw new IllegalArgumentException("Args cannot be null.");
        }

        mListener = listener;
        // Built before the holder because the holder is given the handler.
        mTaskHandler = new TaskHandler();
        mConnectionHolder = new ServiceConnectionHolder(context, mTaskHandler);
        mCache = new StoreMetadataCache();
    }

    /**
     * Called when the cache should be cleared.
     */
    void clearCache() {
        mCache.clear();
    }

    /**
     * Returns the available contents list.
     *
     * @param cancellationSignal
     *            CancellationSignal
     */
    List<VUContentMetadata> retrieveAvailableContents(final CancellationSignal cancellationSignal) {
        List<VUContentMetadata> ret = null;
        AvailablesTask task = new AvailablesTask(mConnectionHolder, cancellationSignal);
        // execute returns false on timeout, on interrupt or when the task could not start, and ret
        // then stays null. There is no cache on this path.
        if (mTaskHandler.execute(task)) {
            ret = task.getResult();
        }
        return ret;
    }

    /**
     * Returns the product id for given file id.
     *
     * @param fileId
     *            Filed id
     * @param cancellationSignal
     *            CancellationSignal
     */
    List<String> retrieveProductIds(final String fileId, final CancellationSignal cancellationSignal) {
        List<String> ret = null;
        FindProductIdsTask task = new FindProductIdsTask(mConnectionHolder, fileId, cancellationSignal);
        if (mTaskHandler.execute(task)) {
            ret = task.getResult();
        }
        return ret;
    }

    /**
     * Returns the top category list. It may access the access to the CoreService internally.
     *
     * @param cancellationSignal
     *            CancellationSignal
     * @return Top category list
     */
    List<String> retrieveTopCategories(final CancellationSignal cancellationSignal) {
        // A non-null cached list skips the service call entirely.
        List<String> ret = mCache.getTopCategories();
        if (ret == null) {
            TopCategoriesTask task = new TopCategoriesTask(mConnectionHolder, cancellationSignal);
            if (mTaskHandler.execute(task)) {
                ret = task.getResult();
            }
            // Saved even when ret is null after a failed or timed-out call.
            mCache.saveTopCategories(ret);
        }

        return ret;
    }

    /**
     * Returns the category contents list. It may access the access to the CoreService internally.
     *
     * @param categoryId
     *            Category id
     * @param cancellationSignal
     *            CancellationSignal
     * @return Category contents list
     */
    List<VUMetadata> retrieveCategoryContents(final String categoryId, final CancellationSignal cancellationSignal) {
        // Only the available contents are kept and stored.
        List<VUMetadata> ret = mCache.getCategoryContents(categoryId);
        if (ret == null) {
            CategoryContentsTask task = new CategoryContentsTask(mConnectionHolder, categoryId, cancellationSignal);
            if (mTaskHandler.execute(task)) {
                // Only items whose getContentType() equals 2 are kept. The filtered list is what
                // is cached, so later cache hits return it too.
                ret = getAvailableCategoryContents(task.getResult());
            }
            // Nothing is saved when the call failed or timed out, so the next call asks the
            // service again.
            if (ret != null) {
                // The name is taken from the unfiltered service result. retrieveCategoryName later
                // reads it from the cache.
                CategoryContents categoryContents = new CategoryContents.Builder().setCategoryName(getCategoryName(task.getResult()))
                        .setVUMetadata(ret).build();
                mCache.saveCategoryContents(categoryId, categoryContents);
            }
        }

        return ret;
    }

    /**
     * Returns the category name for for given category id.
     *
     * @param categoryId
     *            Category id
     * @return Category name
     */
    String retrieveCategoryName(final String categoryId) {
        // Never calls the CoreService. It returns only what the cache holds, for example after
        // retrieveCategoryContents saved this category.
        return mCache.getCategoryName(categoryId);
    }

    /**
     * Returns the ad banner list. It may access the access to the CoreService internally.
     *
     * @param cancellationSignal
     *            CancellationSignal
     */
    List<VUMetadata> retrieveAdBanners(final CancellationSignal cancellationSignal) {
        List<VUMetadata> ret = mCache.getAdBanners();
        if (ret == null) {
            AdBannersTask task = new AdBannersTask(mConnectionHolder, cancellationSignal);
            if (mTaskHandler.execute(task)) {
                ret = task.getResult();
            }
            mCache.saveAdBanners(ret);
        }

        return ret;
    }

    /**
     * Returns the product info.
     *
     * @param productId
     *            Product id
     * @param cancellationSignal
     *            CancellationSignal
     * @param isReferCache
     *            if it is false then the latest data is referred, not the cache data
     */
    VUProductInfo retrieveProductInfo(final String productId, boolean isReferCache, final CancellationSignal cancellationSignal) {
        VUProductInfo ret = null;
        // With false the cache is not read. The fetched value is not written to the cache here in
        // either case.
        if (isReferCache) {
            // Cached data is used
            ret = mCache.getProductInfo(productId);
            if (ret != null) {
                return ret;
            }
        }
        // Cache is not enabled or no cache... Anyway latest data will be returned
        ProductInfoTask task = new ProductInfoTask(mConnectionHolder, productId, cancellationSignal);
        if (mTaskHandler.execute(task)) {
            ret = task.getResult();
        }
        return ret;
    }

    /**
     * Returns the product info.
     *
     * @param productId
     *            Product id
     * @param cancellationSignal
     *            CancellationSignal
     */
    VUProductInfo retrieveProductInfo(final String productId, final CancellationSignal cancellationSignal) {
        // Cache-first form.
        return retrieveProductInfo(productId, true, cancellationSignal);
    }

    /**
     * Returns the product info list for top categories.
     *
     * @param productIds
     *            Product ids
     * @param numOfRecommend
     *            Maximum number of content to show
     * @param fromCache
     *            If true, return the cache data
     * @param cancellationSignal
     *            CancellationSignal
     */
    List<VUProductInfo> retrieveTopCategoriesProductInfos(final List<String> productIds, final int numOfRecommend,
            final boolean fromCache, final CancellationSignal cancellationSignal) {
        List<VUProductInfo> ret = null;

        // Read even when fromCache is false; the value is then unused.
        List<VUProductInfo> tmp = mCache.getTopCategoriesProductInfos(productIds);
        if (fromCache) {
            // Cached result should be returned
            ret = tmp;
        } else {
            // Latest result should be returned
            ret = new ArrayList<VUProductInfo>();
            List<ProductInfoTask> tasks = new ArrayList<ProductInfoTask>();
            for (int i = 0; i < productIds.size(); i++) {
                // recommend limit
                if (numOfRecommend != -1 && numOfRecommend <= i) {
                    break;
                }
                final String productId = productIds.get(i);
                tasks.add(new ProductInfoTask(mConnectionHolder, productId, cancellationSignal));
            }
            // false if any wait timed out or was interrupted. ret becomes null and nothing is
            // cached.
            if (mTaskHandler.executeTasks(tasks) == false) {
                Logger.e("Task execution error.");
                ret = null;
            } else {
                for (ProductInfoTask task : tasks) {
                    // Results follow the order of productIds. A product whose call failed adds a
                    // null entry.
                    ret.add(task.getResult());
                }
                // The key is the full productIds list, while ret may hold fewer entries when the
                // limit cut the list short.
                mCache.saveTopCategoriesProductInfos(productIds, ret);
            }
        }

        return ret;
    }

    /**
     * Returns the product info list for available contents.
     *
     * @param productIds
     *            Product ids
     * @param fromCache
     *            If true, return the cache data
     * @param cancellationSignal
     *            CancellationSignal
     */
    List<VUProductInfo> retrieveAvailableContentsProductInfos(final List<String> productIds, final boolean fromCache,
            final CancellationSignal cancellationSignal) {
        List<VUProductInfo> ret = null;

        List<VUProductInfo> tmp = mCache.getAvailableContentsProductInfos(productIds);
        // Same rules as retrieveTopCategoriesProductInfos but without a limit: one task per id.
        if (fromCache == true) {
            // Cached result should be returned
            ret = tmp;
        } else {
            // Latest result should be returned
            ret = new ArrayList<VUProductInfo>();
            List<ProductInfoTask> tasks = new ArrayList<ProductInfoTask>();
            for (int i = 0; i < productIds.size(); i++) {
                final String productId = productIds.get(i);
                tasks.add(new ProductInfoTask(mConnectionHolder, productId, cancellationSignal));
            }
            // false if any wait timed out; nothing is cached then.
            if (mTaskHandler.executeTasks(tasks) == false) {
                Logger.e("Task execution error.");
                ret = null;
            } else {
                for (ProductInfoTask task : tasks) {
                    ret.add(task.getResult());
                }
                // An empty productIds list reaches this point with an empty list, which is cached.
                mCache.saveAvailableContentsProductInfos(productIds, ret);
            }
        }

        return ret;
    }

    /**
     * Returns the product info list for recommend.
     *
     * @param productId
     *            Product id
     * @param cancellationSignal
     *            CancellationSignal
     */
    List<VUProductThinInfo> retrieveRecommendProducts(final String productId, final CancellationSignal cancellationSignal) {
        List<VUProductThinInfo> ret = mCache.getRelatedRecommendProductInfo(productId);
        if (ret == null) {
            RecommendProductsTask task = new RecommendProductsTask(mConnectionHolder, productId, cancellationSignal);
            if (mTaskHandler.execute(task)) {
                ret = task.getResult();
            }
            // Saved even when ret is null.
            mCache.saveRelatedRecommendProductInfo(productId, ret);
        }
        return ret;
    }

    /**
     * Get the product infos for search
     *
     * @param searchRange
     *            Search range
     * @param searchKeyword
     *            Search keyword
     * @param searchCount
     *            Search count
     * @param cancellationSignal
     *            CancellationSignal
     */
    List<VUProductThinInfo> retrieveSearchProducts(final String searchRange, final String searchKeyword, final int searchCount,
            final CancellationSignal cancellationSignal) {
        // The key is range and keyword only. searchCount is not part of it, so a cached result
        // fetched with a different count is returned as is.
        List<VUProductThinInfo> ret = mCache.getSearchProductInfo(searchRange, searchKeyword);
        if (ret == null) {
            SearchProductsTask task = new SearchProductsTask(mConnectionHolder, searchRange, searchKeyword, searchCount, cancellationSignal);
            if (mTaskHandler.execute(task)) {
                ret = task.getResult();
            }
            // Saved even when ret is null.
            mCache.saveSearchProductInfos(searchRange, searchKeyword, ret);
        }
        return ret;
    }

    /**
     * Get the related details info for the given product ids
     *
     * @param productId
     *            Product id
     * @param productThinInfos
     *            recommended products
     * @param cancellationSignal
     *            CancellationSignal
     */
    List<VUProductInfo> retrieveRelatedContensProductInfos(final String productId, final List<VUProductThinInfo> productThinInfos,
            final CancellationSignal cancellationSignal) {
        List<VUProductInfo> ret = null;

        // Checked first on every call; there is no flag to bypass the cache here.
        List<VUProductInfo> tmp = mCache.getRelatedProductInfo(productId);
        if (tmp != null) {
            // Cached result should be returned
            ret = tmp;
        } else {
            // Latest result should be returned
            ret = new ArrayList<VUProductInfo>();

            // get product ids
            List<String> productIds = new ArrayList<String>();
            // productThinInfos must be non-null when the cache has no entry. Ids keep the list
            // order.
            for (VUProductThinInfo recommends : productThinInfos) {
                productIds.add(recommends.getId());
            }

            List<ProductInfoTask> tasks = new ArrayList<ProductInfoTask>();
            for (String ids : productIds) {
                tasks.add(new ProductInfoTask(mConnectionHolder, ids, cancellationSignal));
            }

            if (mTaskHandler.executeTasks(tasks) == false) {
                Logger.e("Task execution error.");
                ret = null;
            } else {
                for (ProductInfoTask task : tasks) {
                    // Failed lookups add null entries in the same position.
                    ret.add(task.getResult());
                }
                mCache.saveRelatedProductInfo(ret);
            }
        }

        return ret;
    }

    /**
     * Returns the rating score for the given product id
     *
     * @param productId
     *            Product id
     * @param cancellationSignal
     *            CancellationSignal
     */
    VURatingScore retrieveRatingScore(String productId, final CancellationSignal cancellationSignal) {
        VURatingScore ret = null;
        // Not cached; every call goes to the service.
        RatingScoreTask task = new RatingScoreTask(mConnectionHolder, productId, cancellationSignal);
        if (mTaskHandler.execute(task)) {
            ret = task.getResult();
        }
        return ret;
    }

    /**
     * Returns the category name.
     *
     * @param categoryContents
     *            CategoryContents
     * @return Category Name
     */
    private String getCategoryName(final CategoryContents categoryContents) {
        return (categoryContents == null) ? null : categoryContents.getCategoryName();
    }

    /**
     * Returns the available category metadata list.
     *
     * @param categoryContents
     *            CategoryContents
     * @return Available CategoryContent list
     */
    private List<VUMetadata> getAvailableCategoryContents(final CategoryContents categoryContents) {
        List<VUMetadata> ret = null;
        if (categoryContents == null) {
            ret = null;
        } else {
            List<VUMetadata> src = categoryContents.getVUMetadata();
            ret = new ArrayList<VUMetadata>();
            for (VUMetadata item : src) {
                // Items of any other content type are dropped. An empty source gives an empty
                // list; a null CategoryContents gives null.
                if (item.getContentType() == 2) {
                    ret.add(item);
                }
            }
        }

        return ret;
    }

    /**
     * FindProductIdsTask
     */
    private static class FindProductIdsTask extends BaseTask {

        /** File id */
        private final String mFileId;
        /** Product ids */
        private List<String> mProductIds;

        /**
         * Constructor
         *
         * @param holder
         *            ServiceConnectionHolder
         * @param fileId
         *            File id
         * @param cancellationSignal
         *            CancellationSignal
         */
        private FindProductIdsTask(final ServiceConnectionHolder holder, final String fileId, final CancellationSignal cancellationSignal) {
            super(holder, cancellationSignal);
            mFileId = fileId;
        }

        @Override
        protected int executeImpl(final IVUCoreService service) throws RemoteException {
            return service.findProductIds(null, mFileId);
        }

        /**
         * Notifies the result.
         *
         * @param result
         *            Error code
         * @param productIds
         *            Product ids
         */
        private void notifyProductInfo(int result, List<String> productIds) {
            // Any code other than SUCCESS drops the payload, so getResult returns null both on
            // failure and when the service sent null.
            VUError errorCode = VUError.fromCode(result);
            if (VUError.SUCCESS.equals(errorCode)) {
                mProductIds = productIds;
            } else {
                mProductIds = null;
            }
            // Counted down only after the field is written. CountDownLatch makes that write
            // visible to the thread returning from await.
            notifyCallback();
        }

        /**
         * Returns the result.
         *
         * @return Product ids
         */
        private List<String> getResult() {
            return mProductIds;
        }
    }

    /**
     * RatingScoreTask
     */
    private static class RatingScoreTask extends BaseTask {
        /** Product id */
        private final String mProductId;
        /** Rating score*/
        private VURatingScore mRatingScore;

        /**
         * Constructor
         *
         * @param holder
         *            ServiceConnectionHolder
         * @param productId
         *            Product id
         * @param cancellationSignal
         *            CancellationSignal
         */
        public RatingScoreTask(final ServiceConnectionHolder holder, final String productId, final CancellationSignal cancellationSignal) {
            super(holder, cancellationSignal);
            mProductId = productId;
        }

        @Override
        protected int executeImpl(final IVUCoreService service) throws RemoteException {
            return service.getRatingScore(mProductId);
        }

        /**
         * Notifies the result.
         *
         * @param result
         *            Error code
         * @param ratingScore
         *            Rating score
         */
        private void notifyRatingScore(int result, VURatingScore ratingScore) {
            VUError errorCode = VUError.fromCode(result);
            if (VUError.SUCCESS.equals(errorCode)) {
                mRatingScore = ratingScore;
            } else {
                mRatingScore = null;
            }
            notifyCallback();
        }

        /**
         * Returns the result.
         *
         * @return Rating score
         */
        private VURatingScore getResult() {
            return mRatingScore;
        }
    }

    /**
     * SearchProductsTask
     */
    private static class SearchProductsTask extends BaseTask {
        /** Search range */
        private final String mSearchRange;
        private final String mSearchKeyword;
        private final int mSearchCount;
        /** Product search info */
        private List<VUProductThinInfo> mSearchProducts;

        private SearchProductsTask(final ServiceConnectionHolder holder, final String searchRange, final String searchKeyword,
                final int searchCount, final CancellationSignal cancellationSignal) {
            super(holder, cancellationSignal);
            mSearchRange = searchRange;
            mSearchKeyword = searchKeyword;
            mSearchCount = searchCount;
        }

        @Override
        protected int executeImpl(final IVUCoreService service) throws RemoteException {
            return service.getSearchProducts(mSearchRange, mSearchKeyword, mSearchCount);
        }

        /**
         * Notifies the result.
         *
         * @param result
         *            Error code
         * @param searchProducts
         *            List of search Products
         */
        private void notifySearchProductInfo(int result, List<VUProductThinInfo> searchProducts) {
            VUError errorCode = VUError.fromCode(result);
            if (VUError.SUCCESS.equals(errorCode)) {
                mSearchProducts = searchProducts;
            } else {
                mSearchProducts = null;
            }
            notifyCallback();
        }

        /**
         * Returns the result.
         *
         * @return Product info
         */
        private List<VUProductThinInfo> getResult() {
            return mSearchProducts;
        }
    }

    /**
     * RecommendProductsTask
     */
    private static class RecommendProductsTask extends BaseTask {
        /** Product id */
        private final String mProductId;
        /** Recommend product info */
        private List<VUProductThinInfo> mRecommendProducts;

        /**
         * Constructor
         *
         * @param holder
         *            ServiceConnectionHolder
         * @param productId
         *            Product id
         * @param cancellationSignal
         *            CancellationSignal
         */
        private RecommendProductsTask(final ServiceConnectionHolder holder, final String productId, final CancellationSignal cancellationSignal) {
            super(holder, cancellationSignal);
            mProductId = productId;
        }

        @Override
        protected int executeImpl(final IVUCoreService service) throws RemoteException {
            return service.getRecommendProducts(mProductId);
        }

        /**
         * Notifies the result.
         *
         * @param result
         *            Error code
         * @param recommendProducts
         *            Recommend product info
         */
        private void notifyProductInfo(int result, List<VUProductThinInfo> recommendProducts) {
            VUError errorCode = VUError.fromCode(result);
            if (VUError.SUCCESS.equals(errorCode)) {
                mRecommendProducts = recommendProducts;
            } else {
                mRecommendProducts = null;
            }
            notifyCallback();
        }

        /**
         * Returns the result.
         *
         * @return Product info
         */
        private List<VUProductThinInfo> getResult() {
            return mRecommendProducts;
        }
    }

    /**
     * Task for getting available the contents list.
     */
    private static class AvailablesTask extends BaseTask {
        /** The available contents list stored as work */
        private List<VUContentMetadata> mAvailables;

        /**
         * Constructor
         *
         * @param holder
         *            ServiceConnectionHolder
         * @param cancellationSignal
         *            CancellationSignal
         */
        private AvailablesTask(final ServiceConnectionHolder holder, final CancellationSignal cancellationSignal) {
            super(holder, cancellationSignal);
        }

        @Override
        protected int executeImpl(final IVUCoreService service) throws RemoteException {
            return service.getAvailableContents();
        }

        /**
         * Notifies the result.
         *
         * @param result
         *            Error code
         * @param availables
         *            Available contents list
         */
        private void notifyAvailables(final int result, final List<VUContentMetadata> availables) {
            VUError errorCode = VUError.fromCode(result);
            if (VUError.SUCCESS.equals(errorCode)) {
                mAvailables = availables;
            } else {
                mAvailables = null;
            }
            notifyCallback();
        }

        /**
         * Returns the result.
         *
         * @return List of available content list. null if failure.
         */
        private List<VUContentMetadata> getResult() {
            return mAvailables;
        }
    }

    /**
     * ProductInfoTask
     */
    private static class ProductInfoTask extends BaseTask {

        /** Product id */
        private final String mProductId;
        /** Product info */
        private VUProductInfo mProductInfo;

        /**
         * Constructor
         *
         * @param holder
         *            ServiceConnectionHolder
         * @param productId
         *            Product id
         * @param cancellationSignal
         *            CancellationSignal
         */
        private ProductInfoTask(final ServiceConnectionHolder holder, final String productId, final CancellationSignal cancellationSignal) {
            super(holder, cancellationSignal);
            mProductId = productId;
        }

        @Override
        protected int executeImpl(final IVUCoreService service) throws RemoteException {
            return service.getProductInfo(mProductId);
        }

        /**
         * Notifies the result.
         *
         * @param result
         *            Error code
         * @param productInfo
         *            Product info
         */
        private void notifyProductInfo(int result, VUProductInfo productInfo) {
            VUError errorCode = VUError.fromCode(result);
            if (VUError.SUCCESS.equals(errorCode)) {
                mProductInfo = productInfo;
            } else {
                mProductInfo = null;
            }
            notifyCallback();
        }

        /**
         * Returns the result.
         *
         * @return Product info
         */
        private VUProductInfo getResult() {
            return mProductInfo;
        }
    }

    /**
     * AdBannersTask
     */
    private static class AdBannersTask extends BaseTask {
        /** Ad banners */
        private List<VUMetadata> mAdBanners;

        /**
         * Constructor
         *
         * @param holder
         *            ServiceConnectionHolder
         * @param cancellationSignal
         *            CancellationSignal
         */
        private AdBannersTask(final ServiceConnectionHolder holder, final CancellationSignal cancellationSignal) {
            super(holder, cancellationSignal);
        }

        @Override
        protected int executeImpl(final IVUCoreService service) throws RemoteException {
            return service.getAdBanners();
        }

        /**
         * Notifies the result.
         *
         * @param result
         *            Error code
         * @param adBanners
         *            Ad banners
         */
        private void notifyAdBanners(final int result, final List<VUMetadata> adBanners) {
            VUError errorCode = VUError.fromCode(result);
            if (VUError.SUCCESS.equals(errorCode)) {
                mAdBanners = adBanners;
            } else {
                mAdBanners = null;
            }
            notifyCallback();
        }

        /**
         * Returns the result.
         *
         * @return Ad banners
         */
        private List<VUMetadata> getResult() {
            return mAdBanners;
        }
    }

    /**
     * CategoryContentsTask
     */
    private static class CategoryContentsTask extends BaseTask {
        /** Category id */
        private final String mCategoryId;
        /** Category contents */
        private CategoryContents mCategoryContents;

        /**
         * Constructor
         *
         * @param holder
         *            ServiceConnectionHolder
         * @param categoryId
         *            Category id
         * @param cancellationSignal
         *            CancellationSignal
         */
        private CategoryContentsTask(final ServiceConnectionHolder holder, final String categoryId,
                final CancellationSignal cancellationSignal) {
            super(holder, cancellationSignal);
            mCategoryId = categoryId;
        }

        @Override
        protected int executeImpl(final IVUCoreService service) throws RemoteException {
            return service.getCategoryContents(mCategoryId);
        }

        /**
         * Notifies the result.
         *
         * @param result
         *            Error code
         * @param categoryContents
         *            Category contents
         */
        private void notifyCategoryContents(final int result, final CategoryContents categoryContents) {
            VUError errorCode = VUError.fromCode(result);
            if (VUError.SUCCESS.equals(errorCode)) {
                // Unlike the other tasks, the field is not reset on failure. It is null after a
                // failure only because nothing set it before, since each task is used once.
                mCategoryContents = categoryContents;
            }
            notifyCallback();
        }

        /**
         * Returns the result.
         *
         * @return Category contents
         */
        private CategoryContents getResult() {
            return mCategoryContents;
        }
    }

    /**
     * TopCategoriesTask
     */
    private static class TopCategoriesTask extends BaseTask {
        /** Top category list */
        private List<String> mTopCategoryList;

        /**
         * Constructor
         *
         * @param holder
         *            ServiceConnectionHolder
         * @param cancellationSignal
         *            CancellationSignal
         */
        private TopCategoriesTask(final ServiceConnectionHolder holder, final CancellationSignal cancellationSignal) {
            super(holder, cancellationSignal);
        }

        @Override
        protected int executeImpl(final IVUCoreService service) throws RemoteException {
            return service.getTopCategories();
        }

        /**
         * Notifies the result.
         *
         * @param result
         *            Error code
         * @param topCategoryList
         *            Top category list
         */
        private void notifyTopCategories(final int result, final List<String> topCategoryList) {
            VUError errorCode = VUError.fromCode(result);
            if (VUError.SUCCESS.equals(errorCode)) {
                mTopCategoryList = topCategoryList;
            } else {
                mTopCategoryList = null;
            }
            notifyCallback();
        }

        /**
         * Returns the result.
         *
         * @return Top category list
         */
        private List<String> getResult() {
            return mTopCategoryList;
        }
    }

    /**
     * BaseTask
     */
    private static abstract class BaseTask {

        /** Timeout until calling back */
        private static final long GET_TIMEOUT_MILLIS = 1000 * 30;
        /** Connection holder */
        private final ServiceConnectionHolder mHolder;
        /** Latch */
        private final CountDownLatch mLatch;
        /**
         * May be null. Then no cancel listener is set and no cancellation check is made.
         */
        private final CancellationSignal mCancellationSignal;
        /** Listener called back when cancel process has been triggered */
        private final CancellationSignal.OnCancelListener mCancelListener = new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                //This method is enough to cancel this async process because result is discarded if CancellationSignal is received.
                notifyCallback();
            }
        };

        /**
         * Constructor
         *
         * @param holder
         *            ServiceConnectionHolder
         * @param cancellationSignal
         *            CancellationSignal
         */
        private BaseTask(final ServiceConnectionHolder holder, final CancellationSignal cancellationSignal) {
            mHolder = holder;
            // One count: whichever comes first, the result callback or the cancel, releases the
            // waiter. Later countDown calls have no effect.
            mLatch = new CountDownLatch(1);
            mCancellationSignal = cancellationSignal;
        }

        /**
         * Called when executing the task.
         *
         * @param service
         *            IVUCoreService
         * @return Task id
         */
        protected abstract int executeImpl(final IVUCoreService service) throws RemoteException;

        /**
         * Executes the task.
         *
         * @return Task id, or INVALID_TASK_ID if the task could not be started
         */
        private int execute() {
            // Stays INVALID_TASK_ID when no service is available or the remote call throws
            // RemoteException. In both cases the cancel listener is not set.
            int taskId = INVALID_TASK_ID;
            final IVUCoreService service = mHolder.getService();
            if (service != null) {
                try {
                    taskId = executeImpl(service);
                    if (mCancellationSignal != null) {
                        // Set only after the service has returned a task id. If the signal is
                        // already cancelled, Android calls the listener at once, so the latch is
                        // still released.
                        mCancellationSignal.setOnCancelListener(mCancelListener);
                    }
                } catch (RemoteException e) {
                    Logger.e("RemoteException is received");
                }

            }
            return taskId;
        }

        /** Notifies the callback. */
        protected void notifyCallback() {
            mLatch.countDown();
        }

        /** Waits for the callback. */
        private boolean waitForCallback() {
            boolean ret = false;
            try {
                // await returns true once the latch is counted down, by a result callback or by
                // the cancel listener, and false if 30 seconds pass with neither.
                ret = mLatch.await(GET_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                // The listener is cleared before throwing so that a later cancel can no longer
                // count down this finished task's latch. throwIfCanceled throws
                // OperationCanceledException, which is not caught here. It passes up through
                // TaskHandler and the retrieve method, so a cancelled call never returns a value.
                if(mCancellationSignal != null) {
                    mCancellationSignal.setOnCancelListener(null);
                    mCancellationSignal.throwIfCanceled();
                }
            } catch (InterruptedException e) {
                // Interruption is reported as false, the same as a timeout.
                Logger.e("InterruptedException is received");
            }
            return ret;
        }
    }

    /**
     * Task handler
     */
    private class TaskHandler extends VUCoreServiceCallbackWrapper {

        /** List mapping between the task id and the task instance */
        private final SparseArray<BaseTask> mTaskList = new SparseArray<BaseTask>();

        /**
         * Executes the task only one.
         *
         * @param task
         *            BaseTask
         * @return true if the task is finished normally, false if the task is timeout or could not start.
         */
        private boolean execute(final BaseTask task) {
            synchronized (mTaskList) {
                int taskId = task.execute();
                // A task that could not start is not registered and fails at once, since no
                // callback can arrive for it.
                if (taskId == INVALID_TASK_ID) {
                    return false;
                }
                mTaskList.put(taskId, task);
            }
            // The wait runs outside the block, so other threads can start and register tasks while
            // this one is pending.
            return task.waitForCallback();
        }

        /**
         * Executes the given tasks in the list.
         *
         * @param tasks
         *            List
         * @return true if all of the tasks are finished normally, false if one of them is timeout or could not start.
         */
        private boolean executeTasks(final List<? extends BaseTask> tasks) {
            synchronized (mTaskList) {
                // All tasks are started before any wait, so the service has every request at once.
                // The waits then run in list order.
                for (BaseTask task : tasks) {
                    int taskId = task.execute();
                    if (taskId == INVALID_TASK_ID) {
                        return false;
                    }
                    mTaskList.put(taskId, task);
                }
            }

            boolean succeeded = true;
            for (BaseTask task : tasks) {
                // Each wait has its own 30-second limit, so with n tasks the loop can take up to n
                // times 30 seconds. The first timeout stops the loop. Later tasks are not waited
                // for and stay in mTaskList until their callbacks remove them.
                if (task.waitForCallback() == false) {
                    succeeded = false;
                    break;
                }
            }
            return succeeded;
        }

        @Override
        public void onGetAvailableContents(final int result, final int taskId, final List<VUContentMetadata> availables) throws RemoteException {
            synchronized (mTaskList) {
                // The taskId returned by executeImpl links this callback to its task. An id that
                // is unknown or already removed is ignored.
                BaseTask task = mTaskList.get(taskId);
                if (task != null) {
                    try {
                        // If the id belongs to a task of another type, the cast fails and is only
                        // logged. That task's latch is never counted down, so its caller waits
                        // until the timeout.
                        AvailablesTask availablesTask = (AvailablesTask) task;
                        availablesTask.notifyAvailables(result, availables);
                    } catch (ClassCastException e) {
                        Logger.e("Cast error, AvailablesTask");
                    } finally {
                        // Removed in every case, so a repeated callback with the same id finds
                        // nothing.
                        mTaskList.remove(taskId);
                    }
                }
            }
        }

        @Override
        public void onGetTopCategories(final int result, final int taskId, final List<String> topCategoryList) throws RemoteException {
            synchronized (mTaskList) {
                // Same lookup, cast and removal rules as onGetAvailableContents.
                BaseTask task = mTaskList.get(taskId);
                if (task != null) {
                    try {
                        TopCategoriesTask topCategoriesTask = (TopCategoriesTask) task;
                        topCategoriesTask.notifyTopCategories(result, topCategoryList);
                    } catch (ClassCastException e) {
                        Logger.e("Cast error, TopCategoriesTask");
                    } finally {
                        mTaskList.remove(taskId);
                    }
                }
            }
        }

        @Override
        public void onGetCategoryContents(final int result, final int taskId, final CategoryContents categoryContents, final String categoryId)
                throws RemoteException {
            synchronized (mTaskList) {
                // Same lookup, cast and removal rules as onGetAvailableContents. categoryId is not
                // used.
                BaseTask task = mTaskList.get(taskId);
                if (task != null) {
                    try {
                        CategoryContentsTask categoryContentsTask = (CategoryContentsTask) task;
                        categoryContentsTask.notifyCategoryContents(result, categoryContents);
                    } catch (ClassCastException e) {
                        Logger.e("Cast error, CategoriesContentsTask");
                    } finally {
                        mTaskList.remove(taskId);
                    }
                }
            }
        }

        @Override
        public void onGetAdBanners(final int result, final int taskId, final List<VUMetadata> adBanners) throws RemoteException {
            synchronized (mTaskList) {
                BaseTask task = mTaskList.get(taskId);
                if (task != null) {
                    try {
                        AdBannersTask adBannerTask = (AdBannersTask) task;
                        adBannerTask.notifyAdBanners(result, adBanners);
                    } catch (ClassCastException e) {
                        Logger.e("Cast error, AdBannersTask");
                    } finally {
                        mTaskList.remove(taskId);
                    }
                }
            }
        }

        @Override
        public void onAccountChanged() {
            // Forwarded without taking any lock and without touching mTaskList or the cache.
            mListener.onAccountChanged();
        }

        @Override
        public void onGetProductInfo(int result, int taskId, VUProductInfo productInfo, String productId) throws RemoteException {
            synchronized (mTaskList) {
                // Same lookup, cast and removal rules as onGetAvailableContents. productId is not
                // used; the task already holds its own id.
                BaseTask task = mTaskList.get(taskId);
                if (task != null) {
                    try {
                        ProductInfoTask productInfoTask = (ProductInfoTask) task;
                        productInfoTask.notifyProductInfo(result, productInfo);
                    } catch (ClassCastException e) {
                        Logger.e("Cast error, ProductInfoTask");
                    } finally {
                        mTaskList.remove(taskId);
                    }
                }
            }
        }

        @Override
        public void onGetRecommendProducts(int result, int taskId, List<VUProductThinInfo> productInfos, String productId)
                throws RemoteException {
            synchronized (mTaskList) {
                BaseTask task = mTaskList.get(taskId);
                if (task != null) {
                    try {
                        RecommendProductsTask recommendProductsTask = (RecommendProductsTask) task;
                        recommendProductsTask.notifyProductInfo(result, productInfos);
                    } catch (ClassCastException e) {
                        Logger.e("Cast error, RecommendProductsTask");
                    } finally {
                        mTaskList.remove(taskId);
                    }
                }
            }
        }

        @Override
        public void onGetSearchProducts(int result, int taskId, List<VUProductThinInfo> productInfos) throws RemoteException {
            synchronized (mTaskList) {
                BaseTask task = mTaskList.get(taskId);
                if (task != null) {
                    try {
                        SearchProductsTask searchProductsTask = (SearchProductsTask) task;
                        searchProductsTask.notifySearchProductInfo(result, productInfos);
                    } catch (ClassCastException e) {
                        Logger.e("Cast error, SearchProductsTask");
                    } finally {
                        mTaskList.remove(taskId);
                    }
                }
            }
        }

        @Override
        public void onFindProductIds(int result, int taskId, List<String> productIds) throws RemoteException {
            synchronized (mTaskList) {
                BaseTask task = mTaskList.get(taskId);
                if (task != null) {
                    try {
                        FindProductIdsTask findProductIdsTask = (FindProductIdsTask) task;
                        findProductIdsTask.notifyProductInfo(result, productIds);
                    } catch (ClassCastException e) {
                        Logger.e("Cast error, FindProductIdTask");
                    } finally {
                        mTaskList.remove(taskId);
                    }
                }
            }
        }

        @Override
        public void onGetRatingScore(int result, int taskId, VURatingScore ratingScore, String productId) throws RemoteException {
            synchronized (mTaskList) {
                BaseTask task = mTaskList.get(taskId);
                if (task != null) {
                    try {
                        RatingScoreTask ratingTask = (RatingScoreTask) task;
                        ratingTask.notifyRatingScore(result, ratingScore);
                    } catch (ClassCastException e) {
                        Logger.e("Cast error, GetRatingScoreTask");
                    } finally {
                        mTaskList.remove(taskId);
                    }
                }
            }
        }
    }

    /**
     * Listener
     */
    interface IListener {
        /**
         * Called when the account has been changed.
         */
        void onAccountChanged();
    }
}
