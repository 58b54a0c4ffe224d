package com.draratro.snei.vu.storebrowsemw;

import android.util.Log;

import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.GetCategoryContents;
import com.draratro.snei.np.nativeclient.api.GetProductInfo;
import com.draratro.snei.np.nativeclient.api.GetRecommendedProducts;
import com.draratro.snei.np.nativeclient.api.SearchProducts;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CategoryInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.vu.common.SolsCategoryIdCreator;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The Actual implement of retrieve components of back-end.
 * 
 */
public class BrowseMwNativeRetriever {

    private static final String TAG = "BrowseMwNativeRetriver";
    private BrowseMwNativeModelFiller mModelFiller;

    protected BrowseMwNativeRetriever() {
        this.mModelFiller = new BrowseMwNativeModelFiller();

    }

    /**
     * Retrieve a product based on product id.
     * First: Look up in cache.
     * Second: Retrieve from backend.
     * 
     * @param productId Product Id
     * @param storeType Store Type
     * 
     * @return the new BrowseMwProduct instance
     * 
     * @throws NativeInputException if an invalid parameter is passed in.
     * @throws NativeClientException if there is an exception internal in the Native client.
     * @throws UndefinedServerException if there is an unidentifiable response from server.
     * @throws NativeServerException if there is an exception returned by the server.
     * @throws HttpResponseException if the Http response indicates a failure.
     */
    protected BrowseMwProduct getProduct(String productId, String storeType)
            throws NativeInputException,
            NativeClientException,
            UndefinedServerException,
            NativeServerException,
            HttpResponseException {
        // A null productId or storeType returns null without reading the cache.
        BrowseMwProduct product = null;
        if (productId != null && storeType != null) {
            product = BrowseMwNativeCacheManager.getProduct(productId);
            if (product == null) {
                Tag[] tagsOfInterest = new Tag[] {
                    Tag.PRODUCT_INFO_TLV
                };
                TLV[] tlvs = getProductDetailsTLVs(productId, storeType,
                        tagsOfInterest);
    
                // Index 0 holds the PRODUCT_INFO_TLV, the only tag requested. It is null when the
                // response lacked it.
                if (tlvs[0] != null) {
                    product = this.mModelFiller.fillProduct((ProductInfoTLV)tlvs[0], storeType);
                }
    
                // Saved even when product is still null, that is, when no product info came back.
                BrowseMwNativeCacheManager.saveProduct(productId, product);
            }
        }
        return product;
    }

    /**
     * Retrieve some products recommended based on a certain product.
     * First: Look up in cache.
     * Second: Retrieve from backend.
     * 
     * @param productId Product Id
     * @param storeType Store Type
     * @param startPosition start position
     * @param maxCountOfResults the max count of results
     * 
     * @return the new BrowseMwListingResult instance
     * 
     * @throws NativeInputException if an invalid parameter is passed in.
     * @throws NativeClientException if there is an exception internal in the Native client.
     * @throws UndefinedServerException if there is an unidentifiable response from server.
     * @throws NativeServerException if there is an exception returned by the server.
     * @throws BrowseMwException if internel key products crashed by accident.
     * @throws HttpResponseException if the Http response indicates a failure.
     */
    protected BrowseMwListingResult[] getProductsRecommended(String productId, String storeType, int startPosition, int maxCountOfResults)
            throws NativeInputException,
            NativeClientException,
            UndefinedServerException,
            NativeServerException,
            BrowseMwException,
            HttpResponseException {
        BrowseMwListingResult[] listingResult = null;
        if (productId != null && storeType != null) {
            listingResult = this.getList("BrMwListRecommend", productId, null, storeType, startPosition, maxCountOfResults);
        }
        return listingResult;
    }
    
    /**
     * Retrieve some products recommended based on a certain product from cache only.
     * 
     * @param productId Product Id
     * @param storeType Store Type
     * @param startPosition start position
     * 
     * @return the new BrowseMwListingResult instance
     * 
     */
    protected BrowseMwListingResult getProductsRecommendedCached(String productId, String storeType, int startPosition) {
        // Never contacts the server. Only what is already cached at this position is returned.
        BrowseMwListingResult listingResult = BrowseMwNativeCacheManager.getListing("BrMwListRecommend", productId, "", startPosition);
        return listingResult;
    }

    /**
     * Retrieve the count of products recommended based on a certain product.
     * First: Look up in cache.
     * Second: Retrieve from backend.
     * 
     * @param productId Product Id
     * @param storeType Store Type
     * @param startPosition start position
     * @param maxCountOfResults the max count of results
     * 
     * @return total count
     * 
     * @throws NativeInputException if an invalid parameter is passed in.
     * @throws NativeClientException if there is an exception internal in the Native client.
     * @throws UndefinedServerException if there is an unidentifiable response from server.
     * @throws NativeServerException if there is an exception returned by the server.
     * @throws BrowseMwException if internel key products crashed by accident.
     * @throws HttpResponseException if the Http response indicates a failure.
     */
    protected int getProductsRecommendedCount(String productId, String storeType, int startPosition, int maxCountOfResults)
            throws NativeInputException,
            NativeClientException,
            UndefinedServerException,
            NativeServerException,
            BrowseMwException,
            HttpResponseException {
        int totalCount = 0;
        if (productId != null && storeType != null) {
            // -1 means the total is not cached yet. Any other value, including 0, is returned
            // without a request.
            totalCount = BrowseMwNativeCacheManager
                    .getListingTotalCount(
                            "BrMwListRecommend",
                            productId, "");
            if (totalCount == -1) {
                Tag[] tagsOfInterest = new Tag[] {
                    Tag.RANGE
                };
                TLV[] tlvs = getRecommendedProductsTLVs(productId, storeType,
                        String.valueOf(startPosition),
                        String.valueOf(maxCountOfResults), tagsOfInterest);
                
                // The total and the first page from the same response are both cached. The page is
                // saved only if it parsed to a non-null array.
                if (tlvs[0] != null) {
                    totalCount = this.mModelFiller.getListingTotalCount((RangeTLV)tlvs[0]);
                    BrowseMwListingResult[] retrivedResult = this.mModelFiller.fillProductLisings(storeType, (RangeTLV)tlvs[0]);
                    if (retrivedResult != null) {
                        BrowseMwNativeCacheManager.saveListing("BrMwListRecommend", productId, "", startPosition, maxCountOfResults, retrivedResult, totalCount);
                    }
                }
            }
        }
        return totalCount;
    }

    /**
     * Retrieve some Infinity Categories based on a certain product.
     * 
     * @param productId Product Id
     * @param storeType Store Type
     * 
     * @return the new BrowseMwCategory instances
     * 
     * @throws NativeInputException if an invalid parameter is passed in.
     * @throws NativeClientException if there is an exception internal in the Native client.
     * @throws UndefinedServerException if there is an unidentifiable response from server.
     * @throws NativeServerException if there is an exception returned by the server.
     * @throws HttpResponseException if the Http response indicates a failure.
     */
    protected BrowseMwCategory[] getProductInfinity(String productId, String storeType)
            throws NativeInputException,
            NativeClientException,
            UndefinedServerException,
            NativeServerException,
            HttpResponseException {
        // An unknown product gives an empty array. A null argument gives null.
        LinkedList<BrowseMwCategory> retList = new LinkedList<BrowseMwCategory>();
        BrowseMwCategory[] retArray = null;
        if (productId != null && storeType != null) {
            BrowseMwProduct product = this.getProduct(productId, storeType);
            
            if (product == null) {
                retArray = retList.toArray(new BrowseMwCategory[retList.size()]);
                return retArray;
            }
            
            List<BrowseMwProduct.BrowseMwPeople> castList = product.getCastList();
            List<BrowseMwProduct.BrowseMwPeople> crewList = product.getCrewList();
            
            BrowseMwProduct.BrowseMwPeople crew, cast;
            BrowseMwCategory category;
            int crewNumber = crewList.size();
            int castNumber = castList.size();
            
            // Crew with role "1" or "2" become "director" categories, and role "3" becomes
            // "writter". Other roles are skipped. All crew entries come before all cast entries in
            // the result.
            for (int i=0; i<crewNumber; i++) {
                crew = crewList.get(i);
                if (crew.getRole().equals("1") || crew.getRole().equals("2")) {
                    category = this.mModelFiller.fillInfinityCategory(crew.getName(), "director");
                    retList.add(category);
                }
                else if (crew.getRole().equals("3")) {
                    category = this.mModelFiller.fillInfinityCategory(crew.getName(), "writter");
                    retList.add(category);
                }
            }
            for (int i=0; i<castNumber; i++) {
                cast = castList.get(i);
                category = this.mModelFiller.fillInfinityCategory(cast.getName(), "cast");
                retList.add(category);
            }

            retArray = retList.toArray(new BrowseMwCategory[retList.size()]);
        }
        return retArray;
    }

    /**
     * get a special category id by the it's name.
     * Such as "What's New"
     * 
     * @param catogoryNames
     * @param contentType
     * 
     * @return category id
     * 
     * @throws BrowseMwException if there is not valid account information in NativeSession.  
     */
    protected String getSpecialCategoryId(String catogoryNames, String contentType) throws BrowseMwException {
        String categoryId = null;
        if (catogoryNames == null || contentType == null) {
            return categoryId;
        }
        
        // Only "SC_WhatsNew" is recognized. Any other name returns null.
        if (catogoryNames.equals("SC_WhatsNew")) {
            // The id depends on the country code, so a session without guest or user account info
            // is an error here.
            AccountInfoTLV info = this.getNativeSession().getAccountInfo();
            if (info == null) {
                Log.w("SOLS", this.getClass().getSimpleName() + ":there is neither Guest nor User information, cannot get special category's id.");
                throw new BrowseMwException("Invalid Account Info!");
            }
            categoryId = SolsCategoryIdCreator.getSpecificCategoryId(info.getCountryCode(), contentType, "WHATSNEW");
        }
        return categoryId;
    }

    /**
     * get the root category id of a content type.
     * 
     * @param contentType
     * 
     * @return category id
     * 
     * @throws BrowseMwException if there is not valid account information in NativeSession.
     */
    protected String getRootCategoryId(String contentType) throws BrowseMwException {
        String categoryId = null;
        if (contentType == null) {
            return categoryId;
        }
        
        // The id depends on the country code, so missing account info throws instead of returning
        // null.
        AccountInfoTLV info = this.getNativeSession().getAccountInfo();
        if (info == null) {
            Log.w("SOLS", this.getClass().getSimpleName() + ":there is neither Guest nor User information, cannot get root category's id.");
            throw new BrowseMwException("Invalid Account Info!");
        }
        categoryId = SolsCategoryIdCreator.getRootCategoryId(info.getCountryCode(), contentType);
        return categoryId;
    }

    /**
     * Retrieve a category based on category id.
     * First: Look up in cache.
     * Second: Retrieve from backend.
     * 
     * @param categoryId Category Id
     * @param storeType Store Type
     * 
     * @return new Category instance
     * 
     * @throws NativeInputException if an invalid parameter is passed in.
     * @throws NativeClientException if there is an exception internal in the Native client.
     * @throws UndefinedServerException if there is an unidentifiable response from server.
     * @throws NativeServerException if there is an exception returned by the server.
     * @throws HttpResponseException if the Http response indicates a failure.
     */
    protected BrowseMwCategory getCategory(String categoryId, String storeType)
            throws NativeInputException,
            NativeClientException,
            UndefinedServerException,
            NativeServerException,
            HttpResponseException {
        BrowseMwCategory category = null;
        if (categoryId != null && storeType != null) {
            category = BrowseMwNativeCacheManager.getCategory(categoryId);
            if (category == null) {
                Tag[] tagsOfInterest = new Tag[] {
                        Tag.CATEGORY_INFO_TLV,
                        Tag.RANGE
                };
                // Also prefetches positions 0–15 of the category's contents, so the first page can
                // be served from the cache. They are saved under a null extra key at position 0.
                TLV[] tlvs = getCategoryContentsTLVs(categoryId, storeType,
                        String.valueOf(0), String.valueOf(16),
                        tagsOfInterest);

                // The category is cached only when its info TLV is present. Its listing is cached
                // only when the RANGE TLV also came back.
                if (tlvs[0] != null) {
                    category = this.mModelFiller.fillBrowseCategory((CategoryInfoTLV)tlvs[0]);
                    BrowseMwNativeCacheManager.saveCategory(categoryId, category);
    
                    if (tlvs[1] != null) {
                        BrowseMwListingResult[] retrivedResult = this.mModelFiller.fillCategoryList(storeType, (RangeTLV)tlvs[1]);
                        int totalCount = this.mModelFiller.getListingTotalCount((RangeTLV)tlvs[1]);
                        if (retrivedResult != null) {
                            BrowseMwNativeCacheManager.saveListing("BrMwListCategory", categoryId, null, 0, 16, retrivedResult, totalCount);
                        }
                    }
                }
                
            }
        }
        

        return category;
    }

    /**
     * Retrieve some products based on a certain category.
     * First: Look up in cache.
     * Second: Retrieve from backend.
     * Cautious: if some segments of the list are absent in cache, the method will re-cache these segments from the backend.
     * 
     * @param categoryId Category Id
     * @param storeType Store Type
     * @param startPosition start position
     * @param maxCountOfResults the max count of results
     * 
     * @return new BrowseMwListingResult instances
     * 
     * @throws NativeInputException if an invalid parameter is passed in.
     * @throws NativeClientException if there is an exception internal in the Native client.
     * @throws UndefinedServerException if there is an unidentifiable response from server.
     * @throws NativeServerException if there is an exception returned by the server.
     * @throws BrowseMwException if internel key products crashed by accident.
     * @throws HttpResponseException if the Http response indicates a failure.
     */
    protected BrowseMwListingResult[] getCategoryList(String categoryId, String storeType, int startPosition,
            int maxCountOfResults) throws NativeInputException, NativeClientException, UndefinedServerException,
            NativeServerException, BrowseMwException, HttpResponseException {
        BrowseMwListingResult[] listingResult = null;
        if (categoryId != null && storeType != null) {
            listingResult = this.getList("BrMwListCategory", categoryId, null, storeType, startPosition, maxCountOfResults);
        }
        return listingResult;
    }
    
    /**
     * Retrieve some products based on a certain category from the cache only.
     * 
     * @param categoryId Category Id
     * @param storeType Store Type
     * @param startPosition start position
     * 
     * @return new BrowseMwListingResult instances
     */
    protected BrowseMwListingResult getCategoryListCached(String categoryId, String storeType, int startPosition) {
        // Never contacts the server. Only what is already cached at this position is returned.
        BrowseMwListingResult listingResult = BrowseMwNativeCacheManager.getListing("BrMwListCategory", categoryId, "", startPosition);
        return listingResult;
    }

    /**
     * Retrieve the count of products based on a category.
     * First: Look up in cache.
     * Second: Retrieve from backend.
     * 
     * @param categoryId Category Id
     * @param storeType Store Type
     * @param startPosition start position
     * @param maxCountOfResults the max count of results
     * 
     * @return total count
     * 
     * @throws NativeInputException if an invalid parameter is passed in.
     * 
     * @throws NativeClientException if there is an exception internal in the Native client.
     * 
     * @throws UndefinedServerException if there is an unidentifiable response from server.
     * 
     * @throws NativeServerException if there is an exception returned by the server.
     * 
     * @throws BrowseMwException if internel key products crashed by accident.
     * 
     * @throws HttpResponseException if the Http response indicates a failure.
     */
    protected int getCategoryListCount(String categoryId, String storeType, int startPosition,
            int maxCountOfResults)
            throws NativeInputException,
            NativeClientException,
            UndefinedServerException,
            NativeServerException,
            BrowseMwException,
            HttpResponseException {
        int totalCount = 0;
        if (categoryId != null && storeType != null) {
            totalCount = BrowseMwNativeCacheManager.getListingTotalCount("BrMwListCategory", categoryId, "");
            // On a miss, this fetches the requested window and also refreshes the cached category
            // info as a side effect.
            if (totalCount == -1) {
                Tag[] tagsOfInterest = new Tag[] {
                        Tag.CATEGORY_INFO_TLV,
                        Tag.RANGE
                };
                TLV[] tlvs = getCategoryContentsTLVs(categoryId, storeType,
                        String.valueOf(startPosition),
                        String.valueOf(maxCountOfResults), tagsOfInterest);
                
                if (tlvs[0] != null) {
                    BrowseMwCategory category = this.mModelFiller.fillBrowseCategory((CategoryInfoTLV)tlvs[0]);
                    BrowseMwNativeCacheManager.saveCategory(categoryId, category);
    
                    if (tlvs[1] != null) {
                        BrowseMwListingResult[] retrivedResult = this.mModelFiller.fillCategoryList(storeType, (RangeTLV)tlvs[1]);
                        totalCount = this.mModelFiller.getListingTotalCount((RangeTLV)tlvs[1]);
                        if (retrivedResult != null) {
                            BrowseMwNativeCacheManager.saveListing("BrMwListCategory", categoryId, "", startPosition, maxCountOfResults, retrivedResult, totalCount);
                        }
                    }
                }

            }
        }
        return totalCount;
    }

    /**
     * Retrieve some products based on a certain search result.
     * First: Look up in cache.
     * Second: Retrieve from backend.
     * Cautious: if some segments of the list are absent in cache, the method will re-cache these segments from the backend.
     * 
     * @param queryValue the search key
     * @param queryKey the search identifier used as the listing id
     * @param storeType Store Type
     * @param startPosition start position
     * @param maxCountOfResults the max count of results
     * 
     * @return new BrowseMwListingResult instances
     * 
     * @throws NativeInputException if an invalid parameter is passed in.
     * @throws NativeClientException if there is an exception internal in the Native client.
     * @throws UndefinedServerException if there is an unidentifiable response from server.
     * @throws NativeServerException if there is an exception returned by the server.
     * @throws BrowseMwException if internel key products crashed by accident.
     * @throws HttpResponseException if the Http response indicates a failure.
     */
    protected BrowseMwListingResult[] getSearchResult(String queryValue, String queryKey, String storeType,
            int startPosition, int maxCountOfResults) throws NativeInputException, NativeClientException,
            UndefinedServerException, NativeServerException, BrowseMwException, HttpResponseException {
        BrowseMwListingResult[] listingResult = null;
        if (queryValue != null && queryKey != null && storeType != null) {
            listingResult = this.getList("BrMwListSearch", queryKey, queryValue, storeType, startPosition, maxCountOfResults);
        }
        return listingResult;
    }

    /**
     * Retrieve the count of search results.
     * First: Look up in cache.
     * Second: Retrieve from backend.
     * 
     * 
     * @param queryValue the search key
     * @param queryKey the search identifier used as the listing id
     * @param storeType Store Type
     * @param startPosition start position
     * @param maxCountOfResults the max count of results
     * 
     * @return total count
     * 
     * @throws NativeInputException if an invalid parameter is passed in.
     * @throws NativeClientException if there is an exception internal in the Native client.
     * @throws UndefinedServerException if there is an unidentifiable response from server.
     * @throws NativeServerException if there is an exception returned by the server.
     * @throws BrowseMwException if internel key products crashed by accident.
     * @throws HttpResponseException if the Http response indicates a failure.
     */
    protected int getSearchResultCount(String queryValue, String queryKey, String storeType, int startPosition,
            int maxCountOfResults) throws NativeInputException, NativeClientException, UndefinedServerException,
            NativeServerException, BrowseMwException, HttpResponseException {
        int totalCount = 0;
        if (queryValue != null && queryKey != null && storeType != null) {
            totalCount = BrowseMwNativeCacheManager.getListingTotalCount(
                    "BrMwListSearch",
                    queryKey, queryValue);
    
            if (totalCount == -1) {
                // Passing a null list means nothing is merged. The fetched page is only cached,
                // and the server's total is returned.
                totalCount = this.retriveAndCombineListingResults("BrMwListSearch", queryKey, queryValue, storeType, startPosition, 0, startPosition, startPosition+maxCountOfResults-1, null);
            }
        }

        return totalCount;
    }
    
    /**
     * Retrieve search results from cache only.
     * 
     * @param queryValue the search key
     * @param queryKey the search identifier used as the listing id
     * @param storeType Store Type
     * @param startPosition start position
     * 
     * @return new BrowseMwListingResult instances
     */
    protected BrowseMwListingResult getSearchResultCached(String queryValue, String queryKey, String storeType, int startPosition) {
        // Never contacts the server. Only what is already cached at this position is returned.
        BrowseMwListingResult listingResult = BrowseMwNativeCacheManager.getListing("BrMwListSearch", queryKey, queryValue, startPosition);
        return listingResult;
    }

    protected BrowseMwListingResult category2ListingResult(BrowseMwCategory browseMwCategory) {
        return this.mModelFiller.category2ListingResult(browseMwCategory);
    }
    
    /**
     * Flush all Cache.
     */
    protected void abandonAllCache() {
        BrowseMwNativeCacheManager.abandonAllCache();
    }

    /**
     * Flush cache of a specific Listing.
     * 
     * @param listingType Listing Type (Only BrMwListCategory and BrMwList(Search|Recommend) permitted.)
     * @param id key id of the listing
     * @param extraString extra key the listing use.
     */
    protected void abandonListingCache(String listingType, String id, String extraString) {
        BrowseMwNativeCacheManager.abandonListingResult(listingType, id, extraString);
    }

    /**
     * Flush cache of a specific product
     * 
     * @param id product id
     */
    protected void abandonProductCache(String id) {
        BrowseMwNativeCacheManager.abandonProductCache(id);
    }

    /**
     * Flush cache of a specific category
     * 
     * @param categoryId category id
     */
    protected void abandonCategoryCache(String categoryId) {
        BrowseMwNativeCacheManager.abandonCategoryCache(categoryId);
    }

    /**
     * Serves a window of a listing from the cache and fetches only the missing part from the
     * server. Indexes inside the method are relative to startPosition. The result never contains
     * null entries: an empty request or a start past the cached total gives an empty array.
     */
    private BrowseMwListingResult[] getList(String listingType, String indentifier, String extraString, String storeType,
            int startPosition, int maxCountOfResults)
            throws NativeInputException,
            NativeClientException,
            UndefinedServerException,
            NativeServerException,
            BrowseMwException,
            HttpResponseException {
        LinkedList<BrowseMwListingResult> retList = new LinkedList<BrowseMwListingResult>();
        BrowseMwListingResult[] retArray = new BrowseMwListingResult[0];
        BrowseMwListingResult result;
        // minUncached starts past every valid index so the first miss lowers it. maxCached and
        // maxUncached start at 0, so a window that misses only at index 0 still spans exactly one
        // slot.
        int maxUncached = 0;
        int minUncached = maxCountOfResults;
        int maxCached = 0;
        int cachedNumber = 0;
        int realCountOfResults = maxCountOfResults;

        // A zero-sized request returns at once, without reading the cache or calling the server.
        if (maxCountOfResults == 0) {
            return retArray;
        }

        // -1 means no total has been cached for this listing yet; the count methods treat it the
        // same way.
        int count = BrowseMwNativeCacheManager.getListingTotalCount(listingType, indentifier, extraString);

        // When the total is unknown or 0, the whole requested window is scanned and every miss is
        // fetched from the server.
        if (count == -1 || count == 0) {

        } else if (startPosition >= count) {
            return retArray;
        } else {
            // Clamps the window to the known total. For example, with a total of 50, a start of 40
            // and a request of 16, only 10 slots are scanned.
            if (startPosition + maxCountOfResults >= count) {
                realCountOfResults = count - startPosition;
            } else {
                realCountOfResults = maxCountOfResults;
            }
        }
        
        // retList gets one slot per position, with null for a miss, so its indexes match the
        // relative indexes used by the merge in retriveAndCombineListingResults.
        for (int i=0; i<realCountOfResults; i++) {
            result = BrowseMwNativeCacheManager.getListing(listingType, indentifier, extraString, i+startPosition);
            retList.add(i, result);
            if (result != null) {
                cachedNumber++;
                if (i>maxCached) {
                    maxCached = i;
                }
            } else {
                if (i>maxUncached) {
                    maxUncached = i;
                }
                if (i<minUncached) {
                    minUncached = i;
                }
            }
        }

        // Every slot was a cache hit, so no request is made.
        if (cachedNumber == realCountOfResults) {
            retArray = retList.toArray(new BrowseMwListingResult[retList.size()]);
        } else {
            // some segments of the list are absent in cache.
            try {
                // Only the span from the first miss to the last miss is fetched. Cached entries
                // lying inside that span are fetched again and overwritten. For example, with hits
                // at 0–3 and 7–9 and misses at 4–6 from start 20, the request is start 24, count
                // 3.
                count = this.retriveAndCombineListingResults(listingType, indentifier, extraString, storeType, startPosition, maxCached, minUncached, maxUncached, retList);
            } catch (BrowseMwException e) {
                // This message is the one thrown by the merge when the list is too short. Any
                // other BrowseMwException is wrapped and rethrown. Changing either string breaks
                // the retry path.
                if (! e.getMessage().equals("Bad Parameter Link")) {
                    Log.w("SOLS", this.getClass().getSimpleName() + ":Exception While Retrieving List.");
                    throw new BrowseMwException(e);
                }
                // The cached listing no longer matches; drop it and fetch the whole range again.
                retList.clear();
                
                // Drops the cached listing so that its old total and entries don't shape the
                // retry. The list is then refilled with maxCountOfResults null slots so that the
                // merge has room for a full window.
                this.abandonListingCache(listingType, indentifier, extraString);
                for (int i=0; i<maxCountOfResults; i++) {
                    retList.add(null);
                }

                try {
                    // Short pause before the single retry. An interrupt is only logged and the
                    // retry still runs. The retry itself is not caught, so a second failure
                    // propagates to the caller.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    Log.w("SOLS", this.getClass().getSimpleName() + ":Sleeping Interrupted");
                }

                // retry once
                count = this.retriveAndCombineListingResults(listingType, indentifier, extraString, storeType, startPosition, 0, 0, maxCountOfResults-1, retList);
            }
            // Removes trailing null slots. These are left when the server returned fewer items
            // than requested, for example at the end of a listing whose total was unknown. The
            // loop is bounded by the original size, so an all-null list ends up empty.
            int listSize = retList.size();
            for (int i=0; i<listSize; i++) {
                if (retList.getLast() == null) {
                    retList.removeLast();
                } else {
                    break;
                }
            }

            // A null that remains here sits between real results. It is reported as an error
            // rather than returned as a gap.
            for (BrowseMwListingResult item : retList) {
                if (item == null) {
                    throw new BrowseMwException("BrowseMW Cache Realted Internel Error");
                }
            }
            retArray = retList.toArray(new BrowseMwListingResult[retList.size()]);
        }

        return retArray;
    }
    
    /**
     * Fetches the relative range minUncached..maxUncached, starting at the absolute position
     * startPosition + minUncached. When list is non-null, the results are written into list at the
     * same relative indexes. The fetched page is saved to the cache, and the server's total count
     * is returned. The return is -1 for a search without an extra string, and 0 when no range TLV
     * came back or the listing type is not one of the three handled here.
     */
    private int retriveAndCombineListingResults(String listingType,
            String indentifier, String extraString, String storeType,
            int startPosition, int maxCached, int minUncached, int maxUncached,
            List<BrowseMwListingResult> list)
            throws NativeInputException,
            NativeClientException,
            UndefinedServerException,
            NativeServerException,
            BrowseMwException,
            HttpResponseException {
        // Inclusive span. For example, minUncached 4 and maxUncached 6 request 3 items.
        int getNumber = maxUncached - minUncached + 1;
        BrowseMwListingResult[] retrivedResult = null;
        int totalCount = 0;
        int ret = -1, retrievedNumber, i;
        
        if (listingType.equals("BrMwListCategory")) {
            Tag[] tagsOfInterest = new Tag[] {
                    Tag.RANGE
            };
            TLV[] tlvs = getCategoryContentsTLVs(indentifier, storeType,
                    String.valueOf(minUncached+startPosition),
                    String.valueOf(getNumber), tagsOfInterest);
            
            if (tlvs[0] != null) {
                totalCount = this.mModelFiller.getListingTotalCount((RangeTLV)tlvs[0]);
                retrivedResult = this.mModelFiller.fillCategoryList(storeType, (RangeTLV)tlvs[0]);
            }
        } else if (listingType.equals("BrMwListSearch")) {
            // A search needs the extra string. Without it, -1 is returned before any request is
            // made.
            if (extraString == null) {
                Log.w("SOLS", this.getClass().getSimpleName() + ":Listing type is search but no search key specified.");
                return ret;
            }
            
            Tag[] tagsOfInterest = new Tag[] {
                    Tag.RANGE
            };
            TLV[] tlvs = getSearchProductsTLVs(indentifier, extraString,
                    storeType, String.valueOf(minUncached+startPosition),
                    String.valueOf(getNumber), tagsOfInterest);
            
            if (tlvs[0] != null) {
                totalCount = this.mModelFiller.getListingTotalCount((RangeTLV)tlvs[0]);
                retrivedResult = this.mModelFiller.fillProductLisings(storeType, (RangeTLV)tlvs[0]);
                
                // aslo track it only if it's the first trunk of search result.
                if (startPosition == 0) {
                	String label = null;
                	
                	// to distinguish whether the search is successful or not.
                	if (retrivedResult == null || retrivedResult.length <= 0) {
                		label = "Hit no content";
                	} else {
                		label = "Hit some contents";
                	}
                	// Sent only when the caller's base position is 0 and a range TLV came back. An
                	// empty or null result counts as a miss.
                	GASessionManager.getInstance().trackEvent("Search", label);
                }
            }
        } else if (listingType.equals("BrMwListRecommend")) {
            Tag[] tagsOfInterest = new Tag[] {
                    Tag.RANGE
            };
            TLV[] tlvs = getRecommendedProductsTLVs(indentifier, storeType,
                    String.valueOf(minUncached+startPosition),
                    String.valueOf(getNumber), tagsOfInterest);
            
            BrowseMwListingResult[] tempRetrivedResult = null;
            
            if (tlvs[0] != null) {
                totalCount = this.mModelFiller.getListingTotalCount((RangeTLV)tlvs[0]);
                tempRetrivedResult = this.mModelFiller.fillProductLisings(storeType, (RangeTLV)tlvs[0]);
            }
            if (tempRetrivedResult != null) {
                // The server can return more items than were asked for. The surplus is cut so that
                // the merge cannot write past the requested span. For example, 7 items for a
                // request of 5 keep only the first 5.
                if (tempRetrivedResult.length > getNumber) {
                    Log.e("SOLS", this.getClass().getSimpleName() + ":Server's return value is wrong!! requestNumber("
                                    + getNumber +"), retrievedNumber(" + tempRetrivedResult.length+")");
                    Log.e("SOLS", this.getClass().getSimpleName() + ":This error is considered as normal in this case, but it might not be the expected display.");
                    retrivedResult = Arrays.copyOfRange(tempRetrivedResult, 0, getNumber);
                } else {
                    retrivedResult = tempRetrivedResult;
                }
            }
        }
        retrievedNumber = 0;

        if (retrivedResult != null && list != null) {
            retrievedNumber = retrivedResult.length;

            // Thrown with the exact message that getList matches on to clear the cache and retry.
            if (list.size() < retrievedNumber) {
                Log.w("SOLS", this.getClass().getSimpleName() + ":list for linking is not long enough, internel error!");
                throw new BrowseMwException("Bad Parameter Link");
            } else {
                for (i=0; i<retrievedNumber; i++) {
                    // Replaces each slot in place, so the list length stays the same and later
                    // indexes don't shift.
                    list.remove(minUncached + i);
                    list.add(minUncached + i, retrivedResult[i]);
                }
            }
        }
        if (retrivedResult != null) {
            // Saved at the absolute start position. When list is null, retrievedNumber stays 0, so
            // the count passed here is 0 even though the full array is passed.
            BrowseMwNativeCacheManager.saveListing(listingType, indentifier, extraString, minUncached+startPosition, retrievedNumber, retrivedResult, totalCount);
        }
        // The total comes from the range TLV of this response, or stays 0 if there was none.
        ret = totalCount;
        return ret;
    }

    /**
     * The returned array is parallel to tags, so entry i holds the TLV for tags[i]. An entry is
     * null when its tag is absent or when parsing threw NativeClientException partway through.
     * Exceptions from the request itself propagate. Callers check each entry before casting it.
     */
    private TLV[] getCategoryContentsTLVs(String categoryId, String storeType,
            String startPosition, String maxCountOfResults, Tag[] tags)
            throws NativeClientException,
            NativeInputException,
            UndefinedServerException,
            NativeServerException,
            HttpResponseException {
        GetCategoryContents api = NativeClientAPI.getCategoryContents(getNativeSession().getNativeClient(),
                categoryId, startPosition, maxCountOfResults, storeType, null);
        TLV[] ret = new TLV[tags.length];
        TLVParser parser;

        try {
            parser = api.getParser();
            for (int i=0; i<tags.length; i++) {
                ret[i] = parser.getInstance(tags[i]);
            }
        } catch (NativeClientException e) {
            Log.w("SOLS", this.getClass().getSimpleName() + ":Bad response value in NativeAPI, return null.");
        }

        return ret;
    }

    /**
     * Same contract as getCategoryContentsTLVs: the result is parallel to tags, with null where a
     * tag is absent or parsing failed.
     */
    private TLV[] getSearchProductsTLVs(String queryValue, String queryKey,
            String storeType, String startPosition, String maxCountOfResults,
            Tag[] tags)
            throws NativeClientException,
            NativeInputException,
            UndefinedServerException,
            NativeServerException,
            HttpResponseException {
        SearchProducts api = NativeClientAPI.searchProducts(getNativeSession().getNativeClient(),
                storeType, startPosition, maxCountOfResults, queryKey, queryValue,
                "ReleaseDateNew");
        TLV[] ret = new TLV[tags.length];
        TLVParser parser;

        try {
            parser = api.getParser();
            for (int i=0; i<tags.length; i++) {
                ret[i] = parser.getInstance(tags[i]);
            }
        } catch (NativeClientException e) {
            Log.w("SOLS", this.getClass().getSimpleName() + ":Bad response value in NativeAPI, return null.");
        }

        return ret;
    }

    /**
     * Same contract as getCategoryContentsTLVs: the result is parallel to tags, with null where a
     * tag is absent or parsing failed.
     */
    private TLV[] getProductDetailsTLVs(String productId, String storeType,
            Tag[] tags)
            throws NativeInputException,
            NativeClientException,
            UndefinedServerException,
            NativeServerException,
            HttpResponseException {
        GetProductInfo api = NativeClientAPI.getProductInfo(getNativeSession().getNativeClient(),
                productId, storeType, null);
        TLV[] ret = new TLV[tags.length];
        TLVParser parser;

        try {
            parser = api.getParser();
            for (int i=0; i<tags.length; i++) {
                ret[i] = parser.getInstance(tags[i]);
            }
        } catch (NativeClientException e) {
            Log.w("SOLS", this.getClass().getSimpleName() + ":Bad response value in NativeAPI, return null.");
        }

        return ret;
    }

    /**
     * Same contract as getCategoryContentsTLVs: the result is parallel to tags, with null where a
     * tag is absent or parsing failed.
     */
    private TLV[] getRecommendedProductsTLVs(String productId, String storeType,
            String startPosition, String maxCountOfResults, Tag[] tags)
            throws NativeClientException,
            NativeInputException,
            UndefinedServerException,
            NativeServerException,
            HttpResponseException {
        GetRecommendedProducts api = NativeClientAPI.getRecommendedProducts(getNativeSession().getNativeClient(),
                productId, storeType, startPosition,
                maxCountOfResults, "1");
        TLV[] ret = new TLV[tags.length];
        TLVParser parser;

        try {
            parser = api.getParser();
            for (int i=0; i<tags.length; i++) {
                ret[i] = parser.getInstance(tags[i]);
            }
        } catch (NativeClientException e) {
            Log.w("SOLS", this.getClass().getSimpleName() + ":Bad response value in NativeAPI, return null.");
        }

        return ret;
    }

    /**
     * The session is chosen by BrowseMwNativeConstants.BrowseMw_using_NativeStoreType, not by any
     * storeType argument passed to the public methods.
     */
    private NativeSession getNativeSession() {
        NativeSession currentSession = NativeSessionMgr.getInstance().currentSession(BrowseMwNativeConstants.BrowseMw_using_NativeStoreType);
        return currentSession;
    }
}
