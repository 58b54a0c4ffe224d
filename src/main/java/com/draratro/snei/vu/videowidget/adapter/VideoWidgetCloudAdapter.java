/*
 * Fills a video widget group with store products over a native session. retrieveData makes up to
 * three attempts through tryRetrieveData, which first makes sure a session exists (creating one
 * when none exists, on a retry, or when the default locale's country or language changed) and then
 * runs doRetrieveData. That method loads an exclusion list, collects root categories, walks their
 * subcategories down to depth 3 gathering product listings, and adds the products to the group.
 * The single instance keeps state between calls, each part under its own lock: the last seen
 * locale and a 30-second cache of the exclusion list. A successful session creation resets both.
 */
package com.draratro.snei.vu.videowidget.adapter;

import android.content.Context;
import android.os.SystemClock;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.vu.common.SolsCategoryIdCreator;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.sessionmanager.SessionError;
import com.draratro.snei.vu.nsx.NSXMgr;
import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storebrowsemw.BrowseMwClient;
import com.draratro.snei.vu.storebrowsemw.BrowseMwException;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.videowidget.VideoWidgetException;
import com.draratro.snei.vu.videowidget.VideoWidgetLog;
import com.draratro.snei.vu.videowidget.VideoWidgetModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoWidgetCloudAdapter implements VideoWidgetAdapter {

    /**
     * Locale recorded at the first check against an existing session or at the last successful
     * session creation. Only its country and language are compared.
     */
    private Locale mPreviousLocale;
    private Object mPreviousLocaleLock = new Object();

    /**
     * Volatile so the unlocked null check in doRetrieveData sees writes from other threads; the
     * value is checked again under the lock before use.
     */
    private volatile NSXList mNSXListCache = null;
    private Object mNSXListCacheLock = new Object();

    /**
     * Created lazily in the synchronized getInstance, so all callers share one locale record and
     * one exclusion cache.
     */
    private static VideoWidgetCloudAdapter mOwnInstance;

    /**
     * Internal signal that the session should be rebuilt. retrieveData never returns it and maps
     * it to 200001 once retries run out.
     */
    private static final int ERROR_ACTION_RECREATE_SESSION = 3;
    /**
     * Deepest category level read; since walking starts at ROOT_CATEGORY_DEPTH + 1, only levels 2
     * and 3 are fetched.
     */
    private static final int MAX_CATEGORY_DEPTH = 3;
    /**
     * Page size for the root listing; a page shorter than this ends paging.
     */
    private static final int MAX_LOAD_CATEGORIES = 15;
    private static final int MAX_LOAD_LISTINGS = 15;
    /**
     * Caps subcategory ids gathered for the next level across all categories of a level, because
     * one shared list collects them.
     */
    private static final int MAX_LOAD_NEXTLEVEL_CATEGORIES = 30;
    private static final int ROOT_CATEGORY_DEPTH = 1;

    private VideoWidgetCloudAdapter() {
    }

    public synchronized static VideoWidgetCloudAdapter getInstance() {
        if (mOwnInstance == null) {
            mOwnInstance = new VideoWidgetCloudAdapter();
        }
        return mOwnInstance;
    }

    @Override
    public int retrieveData(int widgetId,
                            VideoWidgetModel.VideoWidgetGroup group,
                            Context context) {
        VideoWidgetLog.d("SOLS",  getClass().getSimpleName() + ":retrieveData for id " + widgetId);
        // Failure code, returned at once when group or context is null.
        int ret = 200001;
        if(group == null || context == null) {
            return ret;
        }
        ret = tryRetrieveData(widgetId, group, context, false);

        // Retry with a freshly created session while the session needs to be recreated
        int retriedTimes = 0;
        // Example: the first attempt returns 3, so it sleeps 3 s and retries with a forced
        // session; a second 3 retries again; after two retries the loop stops, giving at most
        // three attempts.
        while (needToRetry(ret, retriedTimes, context)) {
            try {
                // An interrupt is only logged, and the retry then runs without waiting.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                VideoWidgetLog.w("SOLS",  getClass().getSimpleName() + ":retrieveData:" + e.getMessage());
            }
            ret = tryRetrieveData(widgetId, group, context, true);
            retriedTimes++;
        }
        if(ret == ERROR_ACTION_RECREATE_SESSION) {
            ret = 200001;
        }
        return ret;
    }

    /**
     * True only when the result asks for a new session and fewer than two retries have run.
     */
    private boolean needToRetry(int result, int retriedTimes, Context context) {
        boolean ret = false;

        if (retriedTimes < 2) {
            if (result == ERROR_ACTION_RECREATE_SESSION) {
                ret = true;
            }
        }
        return ret;
    }

    private int tryRetrieveData(int widgetId,
                                VideoWidgetModel.VideoWidgetGroup group,
                                Context context, boolean forceCreateSession) {
        int successCode = 200000;
        try {
            NativeSessionMgr sessionMgr = NativeSessionMgr.getInstance();
            // Retries pass forceCreateSession true, which turns off the locale check; in
            // createSessionIfNecessary that always creates a new session.
            boolean checkLocale = forceCreateSession ? false : true;
            SessionError err = createSessionIfNecessary(checkLocale, sessionMgr, context);
            switch (err) {
                case SUCCESS:
                    int result = doRetrieveData(widgetId, group, sessionMgr, context);
                    if (result != 200000) {
                        return 200001;
                    } else {
                        return successCode;
                    }
                // Network and expiry errors become the recreate-session code so that retrieveData
                // retries.
                case NETWORK_ERROR:
                case NETWORK_OUT_OF_RANGE:
                case SESSION_EXPIRED_ERROR:
                    return ERROR_ACTION_RECREATE_SESSION;
                case INVALID_CURRENT_LOCATION_ERROR:
                    return 200002;
                default:
                    return 200001;
            }
        } catch (NativeInputException e) {
            VideoWidgetLog.w("SOLS",  getClass().getSimpleName() + ":tryRetrieveData:" + e.getMessage());
        } catch (NativeClientException e) {
            VideoWidgetLog.w("SOLS",  getClass().getSimpleName() + ":tryRetrieveData:" + e.getMessage());
        } catch (UndefinedServerException e) {
            VideoWidgetLog.w("SOLS",  getClass().getSimpleName() + ":tryRetrieveData:" + e.getMessage());
        } catch (HttpResponseException e) {
            VideoWidgetLog.w("SOLS",  getClass().getSimpleName() + ":tryRetrieveData:" + e.getMessage());
        } catch (NativeServerException e) {
            VideoWidgetLog.w("SOLS",  getClass().getSimpleName() + ":tryRetrieveData:" + e.getMessage());
            NativeServerSpec spec = NativeServerSpec.fromCode(e.getCode());
            if (spec == NativeServerSpec.SESSION_EXPIRED) {
                return ERROR_ACTION_RECREATE_SESSION;
            }
        } catch (BrowseMwException e) {
            VideoWidgetLog.w("SOLS",  getClass().getSimpleName() + ":retrieveData:" + e.getMessage());
        } catch (VideoWidgetException e) {
            VideoWidgetLog.w("SOLS",  getClass().getSimpleName() + ":retrieveData:" + e.getMessage());
        } catch (IllegalStateException e) {
            VideoWidgetLog.w("SOLS",  getClass().getSimpleName() + ":retrieveData:" + e.getMessage());
        }
        return 200001;
    }

    private int doRetrieveData(int widgetId,
            VideoWidgetModel.VideoWidgetGroup group,
            NativeSessionMgr sessionMgr, Context context)
            throws NativeInputException, NativeClientException,
            UndefinedServerException, NativeServerException,
            BrowseMwException, VideoWidgetException, HttpResponseException {
        VideoWidgetLog.d("SOLS",  getClass().getSimpleName() + ":doRetrieveData for id " + widgetId);
        int ret = 200001;
        // A new client is built for each retrieval.
        BrowseMwClient browseMw = new BrowseMwClient();
        // Check NSX cache
        List<String> nsxExcludeList = null;
        // The unlocked volatile read skips locking when nothing is cached; an entry older than 30
        // seconds is ignored and fetched again.
        if (mNSXListCache != null) {
            synchronized (mNSXListCacheLock) {
                if (mNSXListCache != null && mNSXListCache.useable()) {
                    nsxExcludeList = mNSXListCache.get();
                    VideoWidgetLog.d("SOLS",
                            getClass().getSimpleName() + ":doRetrieveData: Use Cached NSX List!");
                }
            }
        }
        if (nsxExcludeList == null) {
            // If the manager yields a null list, retrieval ends with 200001 and nothing is cached.
            nsxExcludeList = createNSXExcludeList(sessionMgr, context);
            if (nsxExcludeList == null) {
                return ret;
            }
            NSXList nsxList = new NSXList(nsxExcludeList);
            synchronized (mNSXListCacheLock) {
                mNSXListCache = nsxList;
            }
        }
        // Null only when an argument is null; an empty list still goes on to the product walk.
        List<String> categoryIdList = getCategoryIdBySeeds(group.getSeeds(),
                sessionMgr, browseMw, nsxExcludeList, context);
        if (categoryIdList == null) {
            return ret;
        }
        // minItemLimit stops the walk early. maxItemLimit stops scanning a category once the total
        // list reaches it.
        List<BrowseMwListingResult> productsList = retrieveProductsLists(categoryIdList,
                nsxExcludeList, group.getMaxItemLimit(), group.getMinItemLimit(),
                browseMw);
        // Only NAME_WITH_DESCRIPTION gives success. Any other variant leaves the group unchanged
        // and returns 200001.
        switch (group.getDataVariant()) {
            case NAME_WITH_DESCRIPTION:
                // Offset 0 and the full size add every collected product in order.
                retrieveProductDetailToGroupSync(0, productsList.size(),
                        productsList, group);
                ret = 200000;
                break;
            default:
                VideoWidgetLog.w("SOLS",
                        getClass().getSimpleName() + ":doRetrieveData: unknown case");
                break;
        }
        return ret;
    }

    private void retrieveProductDetailToGroupSync(int offset, int number,
            List<BrowseMwListingResult> productsList,
            VideoWidgetModel.VideoWidgetGroup group) throws VideoWidgetException {
        VideoWidgetLog.d("SOLS",
                getClass().getSimpleName() + ":retrieveProductDetailToGroupSync");
        // number is an exclusive end index, so a value past the list size adds nothing.
        if(number > productsList.size()){
            return;
        }
        for (int i = offset; i < number; ++i) {
            BrowseMwListingResult product = productsList.get(i);
            // A null entry stops adding the rest of the list.
            if(product == null){
                return;
            }
            group.addData(product.getId(), product.get("name"),
                    product.get("companyname"), product.get("imageurl"));
        }
    }

    private List<BrowseMwListingResult> retrieveProductsLists(List<String>
            currentLevelCategoryIdList,
            List<String> nsxExcludeList, int maxItemLimit, int minItemLimit,
            BrowseMwClient browseMw)
            throws NativeInputException, NativeClientException,
            UndefinedServerException, NativeServerException, BrowseMwException,
            HttpResponseException {
        // Null marks the first pass, which uses the caller's ids as the level-2 categories.
        List<String> nextLevelCategoryIds = null;
        List<BrowseMwListingResult> productsList = new ArrayList<>();
        int currentLevel = ROOT_CATEGORY_DEPTH + 1;
        // Example: with minItemLimit 10, level 2 gives 6 products and gathers subcategory ids;
        // level 3 reads those ids; then currentLevel 4 exceeds 3, and the list returns with fewer
        // than 10.
        while (productsList.size() < minItemLimit
                && currentLevel <= MAX_CATEGORY_DEPTH) {
            VideoWidgetLog.d("SOLS",
                    getClass().getSimpleName() + ":retrieveProductsLists: Getting Level " +
                            currentLevel + " Categories' Products.");
            if (nextLevelCategoryIds == null) {
                nextLevelCategoryIds = new ArrayList<String>();
            } else {
                // Overwrites the caller's list with the next level's ids; doRetrieveData does not
                // read it afterwards.
                currentLevelCategoryIdList.clear();
                currentLevelCategoryIdList.addAll(nextLevelCategoryIds);
                nextLevelCategoryIds.clear();
            }
            int categoriesNum = currentLevelCategoryIdList.size();
            for (int j = 0; j < categoriesNum; ++j) {
                retrieveProductsListsInCategory(currentLevelCategoryIdList.get(j),
                        productsList, nsxExcludeList, maxItemLimit,
                        nextLevelCategoryIds, browseMw);
                // Leaves only the category loop; the outer loop's condition then fails too.
                if (productsList.size() >= minItemLimit) {
                    VideoWidgetLog.d("SOLS",
                            getClass().getSimpleName() + ":retrieveProductsLists: Retrieving " +
                                    "finished at Level " + currentLevel + " and number " +
                                    j + " Category.");
                    break;
                }
            }
            ++currentLevel;
        }
        return productsList;
    }

    private void retrieveProductsListsInCategory(String categoryId,
            List<BrowseMwListingResult> targetList, List<String> nsxExcludeList,
            int maxLimit, List<String> nextLevelCategoryIds,
            BrowseMwClient browseMw)
            throws NativeInputException, NativeClientException,
            UndefinedServerException, NativeServerException, BrowseMwException,
            HttpResponseException {
        String[] categoryIds = new String[]{categoryId};
        // Details are looked up by the same id; an unknown category is skipped.
        BrowseMwCategory category = browseMw.categoriesDetails(categoryIds)
                .get(categoryId);
        if (category == null) {
            return;
        }
        // Only the first 15 listings are read; there is no paging here.
        BrowseMwListingResult[] productsList = browseMw.categoriesRawListing(
                category, null, null, MAX_LOAD_LISTINGS,
                0, null);
        if (productsList == null) {
            return;
        }
        for (int i = 0; i < productsList.length; ++i) {
            BrowseMwListingResult item = productsList[i];
            String id = item.getId();
            String type = item.get("type");
            String imageUrl = item.get("imageurl");
            String tvNetwork = item.get("tvnetworkname");
            // Items missing an id, type or image URL are skipped.
            if (id == null || type == null || imageUrl == null) {
                continue;
            }
            if (type.equals("product")) {
                // Products with an empty image URL or with any TV network name are left out.
                if (imageUrl.isEmpty() || tvNetwork != null) {
                    continue;
                }
                boolean existed = false;
                // Linear scan by id across products already taken from every category, so a
                // product listed twice is kept once.
                for (int k = 0; k < targetList.size(); ++k) {
                    if (id.equals(targetList.get(k).getId())) {
                        existed = true;
                        break;
                    }
                }
                if (!existed && !nsxExcludeList.contains(id)) {
                       targetList.add(item);
                }
                // Checked after every product, whether or not it was added; when the limit is
                // reached, the rest of this category, its category entries included, is not
                // scanned.
                if (targetList.size() >= maxLimit) {
                    return;
                }
            } else if (type.equals("category")
                    && nextLevelCategoryIds.size()
                    < MAX_LOAD_NEXTLEVEL_CATEGORIES) {
                nextLevelCategoryIds.add(id);
            }
        }
    }

    /**
     * Only the number of seeds is used, as the target count of root category ids. Root listings
     * are paged 15 at a time, and excluded or non-category items are skipped.
     */
    private ArrayList<String> getCategoryIdBySeeds(int[] seeds, NativeSessionMgr
            sessionMgr, BrowseMwClient browseMw, List<String> nsxExcludeList,
                                                   Context context )
            throws NativeInputException, NativeClientException,
            UndefinedServerException, NativeServerException, BrowseMwException,
            VideoWidgetException, HttpResponseException {
        VideoWidgetLog.d("SOLS",
                getClass().getSimpleName() + ":getCategoryIdBySeeds");
        if (sessionMgr == null || seeds == null || browseMw == null
                || context == null) {
            return null;
        }

        BrowseMwCategory root = browseMw.categoriesRoot();
        ArrayList<String> ret = new ArrayList<>();

        int offset = 0;
        // Example: with 4 seeds, a full page of 15 holding 5 categories moves the offset to 15,
        // then 5 ≥ 4 ends the loop, so more ids than seeds can be returned.
        while(ret.size() < seeds.length) {
            BrowseMwListingResult[] rootListing = browseMw.categoriesRawListing(root,
                    null, null, MAX_LOAD_CATEGORIES, offset, null);
            if(rootListing == null){
                return ret;
            }
            int listNum = rootListing.length;
            for(int i = 0 ; i<listNum ; ++i) {
                BrowseMwListingResult item = rootListing[i];
                String id = item.getId();
                String type = item.get("type");
                if(id == null || type == null) {
                    continue;
                }
                if(type.equals("category") && !nsxExcludeList.contains(id)) {
                    ret.add(id);
                }
            }
            // A short page means the listing has no more items.
            if(listNum < MAX_LOAD_CATEGORIES) {
                //load finished
                return ret;
            }else{
                offset += MAX_LOAD_CATEGORIES;
            }
        }
        return ret;
    }

    private List<String> createNSXExcludeList(NativeSessionMgr sessionMgr,
                                              Context context)
            throws NativeServerException, VideoWidgetException {
        VideoWidgetLog.d("SOLS", getClass().getSimpleName() + ":getNSXExcludeList");
        // The exclusion list is built from the STORE session's account information.
        NativeSession nativeSession = sessionMgr.currentSession(
                NativeClient.ApiType.STORE);
        AccountInfoTLV accountInfo = nativeSession.getAccountInfo();
        if (accountInfo == null) {
            throw new VideoWidgetException("No account infomation found during retrieving NSX");
        }
        String countryCode = accountInfo.getCountryCode();
        // The language is uppercased. The country is uppercased only for the config category id,
        // while the manifest request gets it as stored.
        String language = accountInfo.getLanguageCode().toUpperCase(Locale.ENGLISH);
        String categoryId = SolsCategoryIdCreator.getStoreConfigCategoryId(context,
                countryCode.toUpperCase(Locale.ENGLISH));
        int age = (int) accountInfo.getAge();
        NSXMgr nsxMgr = new NSXMgr(context);
        // Synchronous request; only its HTTP status decides success.
        int httpStatus = nsxMgr
                .syncGetNSXManifest("c", categoryId, countryCode, age, language);
        boolean result = false;
        // code 500 is accepted too in test np
        if (SolsConfig.isTestNpEnv(context)
                && !DebugModeUtils.getNavOnlyNp(context) && httpStatus == 500) {
            result = true;
        }
        // Any other status, such as 500 outside the test environment, throws, and tryRetrieveData
        // turns that into 200001.
        if (httpStatus == 200 || httpStatus == 404) {
            // has NSX data or no NSX data
            result = true;
        }
        if (!result) {
            throw new VideoWidgetException("Failed to retrieve NSX");
        }
        return nsxMgr.getExcludeCategories();
    }

    private SessionError createSessionIfNecessary(boolean checkLocale,
            NativeSessionMgr sessionMgr, Context context) {
        boolean needCreateSession = false;
        SessionError e = SessionError.SESSION_EXPIRED_ERROR;
        Locale currentLocale = Locale.getDefault();
        // The existing session is kept only when one exists and the locale check is on; no session
        // or a forced retry always creates one.
        if (NativeSession.SessionType.NONE
                != sessionMgr.currentSession(NativeClient.ApiType.STORE)
                .getSessionType() && checkLocale) {
            // If locale changed, create a new Session. Else use the existing one
            synchronized (mPreviousLocaleLock) {
                // The first check against an existing session only records the locale and keeps
                // the session.
                if (mPreviousLocale != null) {
                    // Example: previous en_US, current en_GB; the countries differ, so a new
                    // session is created. Variants are not compared.
                    if (!mPreviousLocale.getCountry().equals(currentLocale.getCountry())
                            || !mPreviousLocale.getLanguage().equals(currentLocale.getLanguage())) {
                        needCreateSession = true;
                        VideoWidgetLog.d("SOLS",
                                getClass().getSimpleName() + ":createSessionIfNecessary: create session dut to Locale " +
                                        "changed.");
                    }
                } else {
                    mPreviousLocale = currentLocale;
                }
            }
        } else {
            needCreateSession = true;
        }
        SessionError ret;
        if (needCreateSession) {
            ret = sessionMgr.createSessionAutoSelect(context);
            if (ret == SessionError.SUCCESS) {
                // On success, record the locale and drop the exclusion cache so that the next
                // retrieval rebuilds it. On failure, the old locale stays, so the next locale
                // check still sees the change.
                synchronized (mPreviousLocaleLock) {
                    mPreviousLocale = currentLocale;
                    synchronized (mNSXListCacheLock) {
                        mNSXListCache = null;
                    }
                }
            }
        } else {
            ret = SessionError.SUCCESS;
        }
        return ret;
    }


    /**
     * A snapshot of the exclusion list with the time it was stored, used by doRetrieveData to
     * decide whether the cache can be reused.
     */
    private static class NSXList{

        private final long mSavedTime;
        /**
         * 30 seconds, in milliseconds.
         */
        private static final long VALIDTIME = 30 * 1000;
        private final List<String> mNSXList;

        NSXList(List<String> nsxList){
            mNSXList = nsxList;
            mSavedTime = SystemClock.elapsedRealtime();
        }

        /**
         * elapsedRealtime counts from boot, so wall-clock changes do not affect expiry. Example:
         * stored at 100000 ms, it is still usable at 129999 ms but not at 130000 ms.
         */
        boolean useable(){
            return ( (SystemClock.elapsedRealtime() - mSavedTime) < VALIDTIME );
        }

        List<String> get(){
            return mNSXList;
        }
    }

}
