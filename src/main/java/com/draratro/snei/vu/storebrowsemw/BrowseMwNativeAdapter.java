/*
 * Forwards browse requests to one BrowseMwNativeRetriever and reshapes the answers for callers.
 * Methods that take an id array call the retriever once per non-null id and collect the answers in
 * a map keyed by that id; a null array returns null. productsDetails and categoriesDetails pause
 * 100 ms between consecutive calls. Category listings and counts choose their retriever call from
 * the category type: "browse" reads the category list by id, while "cast", "director" and
 * "writter" run a search on the category name with a matching query key. The *Cached variants and
 * the clear* methods declare no checked exceptions, and the clear* methods only forward abandon
 * calls to the retriever.
 */
package com.draratro.snei.vu.storebrowsemw;

import android.util.Log;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;

import java.util.HashMap;
import java.util.Map;

public class BrowseMwNativeAdapter {

    /**
     * Created once in the constructor and shared by every method, so all calls from one adapter go
     * through the same retriever.
     */
    private BrowseMwNativeRetriever mRetriever;
    private static final String TAG = "BrowseMwNativeAdapter";

    protected BrowseMwNativeAdapter() {
        mRetriever = new  BrowseMwNativeRetriever();
    }


    /**
     * A null element is skipped, and a repeated id overwrites the earlier entry. An exception from
     * any retriever call propagates and discards the products already fetched in this call.
     */
    protected Map<String, BrowseMwProduct> productsDetails(String[] productsIds)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, HttpResponseException {
        HashMap<String, BrowseMwProduct> retMap;
        if (productsIds == null) {
            retMap = null;
        } else {
            retMap = new HashMap<String, BrowseMwProduct>();
            BrowseMwProduct tmpProduct;
            int productNumber = productsIds.length;
            for (int i = 0; i < productNumber; i++) {
                if (productsIds[i] != null) {
                    tmpProduct = mRetriever.getProduct(productsIds[i], "2");
                    retMap.put(productsIds[i], tmpProduct);
                    // The pause comes after every fetched id except the last array slot. For
                    // example, {"a","b","c"} adds about 200 ms, and {"a", null} still pauses once
                    // after "a".
                    if (i < productNumber -1) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            // An interruption only shortens that pause; it is logged and the loop
                            // goes on to the next id.
                            Log.w("SOLS", this.getClass().getSimpleName() + ":Sleeping Interrupted");
                        }
                    }
                }
            }
        }
        return retMap;
    }


    /**
     * There is no pause between calls here. The retriever takes offset before count, so the two
     * arguments are swapped in the call below.
     */
    protected Map<String, BrowseMwListingResult[]> productsRecommended(String[] productsIds, int count, int offset)
    throws NativeInputException, NativeClientException, UndefinedServerException, NativeServerException,
    BrowseMwException, HttpResponseException {
        HashMap retMap;
        if (productsIds == null) {
            retMap = null;
        } else {
            retMap = new HashMap();
            BrowseMwListingResult[] tmpProducts;
            int productNumber = productsIds.length;
            for (int i = 0; i < productNumber; i++) {
                if (productsIds[i] != null) {
                    tmpProducts = mRetriever.getProductsRecommended(productsIds[i], "2", offset, count);
                    retMap.put(productsIds[i], tmpProducts);
                }
            }
        }
        return retMap;
    }


    /**
     * Checks only what the retriever already holds and declares no checked exceptions; a null id
     * returns null without calling the retriever.
     */
    protected BrowseMwListingResult productsRecommendedCached(String id, int offset) {
        BrowseMwListingResult ret = null;
        if (id != null) {
            ret = mRetriever.getProductsRecommendedCached(id, "2",offset);
        }
        return ret;
    }


    /**
     * Returns -1 for a null id, which keeps "no id given" apart from a real count of zero. The
     * count call uses a fixed offset 0 and count 16, the same values categoriesRawCount and
     * searchCount pass.
     */
    protected int productsRecommendedCount(String id)
    throws NativeInputException, NativeClientException, UndefinedServerException, NativeServerException,
    BrowseMwException, HttpResponseException {
        int ret = -1;
        if (id != null) {
            ret = mRetriever.getProductsRecommendedCount(id, "2", 0, 16);
        }
        return ret;
    }


    /**
     * Same shape as productsRecommended: null ids are skipped, there is no pause, and each id maps
     * to the category array the retriever returns.
     */
    protected Map<String, BrowseMwCategory[]> productsInfinity(String[] productsIds)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, HttpResponseException {
        HashMap retMap;
        if (productsIds == null) {
            retMap = null;
        } else {
            retMap = new HashMap();
            BrowseMwCategory[] tmpProduct;
            int productNumber = productsIds.length;
            for (int i = 0; i < productNumber; i++) {
                if (productsIds[i] != null) {
                    tmpProduct = mRetriever.getProductInfinity(productsIds[i], "2");
                    retMap.put(productsIds[i], tmpProduct);
                }
            }
        }
        return retMap;
    }


    /**
     * Resolves each name to a special category id, then fetches that category through
     * categoriesDetails and converts it to a listing result keyed by the original name. Names that
     * are null, or that resolve to a null id, get no map entry.
     */
    protected Map<String, BrowseMwListingResult> specialCategories(String[] catogoryNames)
    throws BrowseMwException, NativeInputException,
    NativeClientException, UndefinedServerException, NativeServerException,
    HttpResponseException {
        Map<String, BrowseMwListingResult> retMap;
        if (catogoryNames == null) {
            retMap = null;
        } else {
            retMap = new HashMap();
            String[] tmpIds = null;
            Map<String, BrowseMwCategory> tmpMap;
            int number = catogoryNames.length;
            for (int i = 0; i < number; i++) {
                if (catogoryNames[i] != null) {
                    // Wrapping the single id in an array lets categoriesDetails be reused, and
                    // with one element it makes no pause.
                    tmpIds = new String[]{mRetriever.getSpecialCategoryId(catogoryNames[i], "VIDEO")};
                    if (tmpIds[0] != null) {
                        tmpMap = categoriesDetails(tmpIds);
                        BrowseMwListingResult tmpResult = mRetriever.category2ListingResult(tmpMap.get(tmpIds[0]));
                        retMap.put(catogoryNames[i],tmpResult);
                    }
                }
            }
        }
        return retMap;
    }

    /**
     * The root is found in two steps: first its id for "VIDEO", then its details through
     * categoriesDetails.
     */
    protected BrowseMwCategory categoriesRoot()
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException, HttpResponseException {
        String rootId = mRetriever.getRootCategoryId("VIDEO");
        Map<String, BrowseMwCategory> retMap = categoriesDetails(new String[]{rootId});
        return retMap == null ? null : retMap.get(rootId);
    }

    /**
     * Unlike productsDetails, null elements are not filtered here; each slot, null included, is
     * passed to the retriever and becomes a map key.
     */
    protected Map<String, BrowseMwCategory> categoriesDetails(String[] categoriesIds)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, HttpResponseException {
        HashMap<String, BrowseMwCategory> retMap;
        if (categoriesIds == null) {
            retMap = null;
        } else {
            retMap = new HashMap<String, BrowseMwCategory>();
            BrowseMwCategory tmpCategory;
            int  categoryNumber = categoriesIds.length;
            for (int i = 0; i < categoryNumber; i++) {
                tmpCategory = mRetriever.getCategory(categoriesIds[i], "2");
                retMap.put(categoriesIds[i], tmpCategory);
                if (i < categoryNumber -1) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        Log.w("SOLS", this.getClass().getSimpleName() + ":Sleeping Interrupted");
                    }
                }
            }
        }
        return retMap;
    }


    /**
     * Always logs and throws BrowseMwException; categoriesRawListing is the working listing
     * method.
     */
    protected BrowseMwListingResult[] categoriesListing(BrowseMwCategory category, String section, String sorting, int count, int offset, String[] crumbs)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException {
        Log.w("SOLS", this.getClass().getSimpleName() + ":categoriesListing function not supported");
        throw new BrowseMwException("Not Supported");
    }


    /**
     * Returns 0 for a null category, -1 when the type is null or not one of the four known
     * strings, and otherwise the retriever's count.
     */
    protected int categoriesRawCount(BrowseMwCategory category)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException, HttpResponseException {
        int ret = 0;
        if (category != null) {
            ret = -1;
            String type = category.getType();
            if (type != null) {
                // Browse categories are counted by id. The other types search by category name, so
                // a "cast" category named "X" counts search hits for key "videoActor" and term
                // "X".
                if (type.equals("browse")) {
                    ret = mRetriever.getCategoryListCount(category.getId(),
                                                          "2",
                                                          0, 16);
                } else {
                    String queryKey = null;
                    if (type.equals("cast")) {
                        queryKey = "videoActor";
                    } else if (type.equals("director")) {
                        queryKey = "videoDirectorProducer";
                    } else if (type.equals("writter")) {
                        queryKey = "videoWriter";
                    }
                    if (queryKey != null) {
                        ret = mRetriever.getSearchResultCount(queryKey,category.getName(),"2",0,16);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Uses the same type dispatch as categoriesRawCount. The result stays null for a null category
     * or an unrecognised type.
     */
    protected BrowseMwListingResult[] categoriesRawListing(BrowseMwCategory category, String section, String sorting, int count, int offset, String[] crumbs)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException, HttpResponseException {
        BrowseMwListingResult[] results;
        if (category == null) {
            results = null;
        } else {
            results = null;
            String type = category.getType();
            if (type != null) {
                if (type.equals("browse")) {
                    results = mRetriever.getCategoryList(category.getId(), "2", offset, count);
                } else {
                    String queryKey = null;
                    if (type.equals("cast")) {
                        queryKey = "videoActor";
                    } else if (type.equals("director")) {
                        queryKey = "videoDirectorProducer";
                    } else if (type.equals("writter")) {
                        queryKey = "videoWriter";
                    }
                    if (queryKey != null) {
                        results = mRetriever.getSearchResult(queryKey,category.getName(),"2",offset,count);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Cached counterpart of categoriesRawListing for a single offset, using the same
     * type-to-query-key mapping.
     */
    protected BrowseMwListingResult categoriesRawListingCached(BrowseMwCategory category, String section, String sorting, int offset, String[] crumbs) {
        BrowseMwListingResult result;
        if (category == null) {
            result = null;
        } else {
            result = null;
            String type = category.getType();
            if (type != null) {
                if (type.equals("browse")) {
                    result = mRetriever.getCategoryListCached(category.getId(), "2",offset);
                } else {
                    String queryKey = null;
                    if (type.equals("cast")) {
                        queryKey = "videoActor";
                    } else if (type.equals("director")) {
                        queryKey = "videoDirectorProducer";
                    } else if (type.equals("writter")) {
                        queryKey = "videoWriter";
                    }
                    if (queryKey != null) {
                        result = mRetriever.getSearchResultCached(queryKey,category.getName(),"2",offset);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Taking only an id, this overload always treats the category as a browse listing and reads
     * the category list cache.
     */
    protected BrowseMwListingResult categoriesRawListingCached(String categoryId, String section, String sorting, int offset, String[] crumbs) {
        return categoryId == null ? null : mRetriever.getCategoryListCached(categoryId, "2",offset);
    }


    /**
     * The caller chooses queryKey, unlike searchCount, which fixes it to "videoAll". A null
     * partial returns null without a retriever call.
     */
    protected BrowseMwListingResult[] search(String partial, int count, int offset, String queryKey)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException, HttpResponseException {
        BrowseMwListingResult[] searchResult = partial == null ? null : mRetriever.getSearchResult(queryKey,partial,"2",offset,count);
        return searchResult;
    }

    protected BrowseMwListingResult searchCached(String partial, String queryKey, int offset) {
        return partial == null ? null : mRetriever.getSearchResultCached(queryKey, partial, "2",offset);
    }

    /**
     * Returns 0 for a null partial, unlike productsRecommendedCount, which returns -1 for a
     * missing id.
     */
    protected int searchCount(String partial)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException, HttpResponseException {
        int ret = 0;
        if (partial != null) {
            ret = mRetriever.getSearchResultCount("videoAll",partial,"2",0,16);
        }

        return ret;
    }

    /**
     * The extra string is fixed to "videoAll", the same query key searchCount uses.
     */
    protected void clearSearchListingsCache(String[] partials) {
        if (partials != null) {
            for (int i = 0, length = partials.length; i < length; i++) {
                mRetriever.abandonListingCache("BrMwListSearch", partials[i], "videoAll");
            }
        }
    }

    /**
     * Drops both the product detail and the product's recommended listing, with an empty extra
     * string for the listing.
     */
    protected void clearProductCache(String[] productIds) {
        if (productIds != null) {
            for (int i = 0, length = productIds.length; i < length; i++) {
                mRetriever.abandonProductCache(productIds[i]);
                mRetriever.abandonListingCache("BrMwListRecommend", productIds[i], "");
            }
        }
    }

    /**
     * Drops the category detail together with its category listing, mirroring clearProductCache.
     */
    protected void clearCategoryListingsCache(String[] categoryIds) {
        if (categoryIds != null) {
            for (int i = 0, length = categoryIds.length; i < length; i++) {
                mRetriever.abandonCategoryCache(categoryIds[i]);
                mRetriever.abandonListingCache("BrMwListCategory", categoryIds[i], "");
            }
        }
    }

    protected void clearAllCache() {
        mRetriever.abandonAllCache();
    }

}
