/*
 * Re-declares each BrowseMwNativeAdapter call as a public override that only forwards to super, so
 * callers outside the package can reach them. Methods named *Cached declare no checked exceptions,
 * which lets screens read listings already fetched without handling network errors. The clear*
 * methods drop cached entries from the shared cache so that the next fetch goes back to the store.
 * The listing calls page through count and offset, and a cached lookup is keyed by the same
 * category or query, sorting and offset.
 */
package com.draratro.snei.vu.storebrowsemw;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;

import java.util.Map;

/**
 * The browse middleware as the store screens, the home-screen widget and commerce use it: the
 * native adapter's calls, made public. It goes to the store through the current STORE native
 * session, so a session must have been created first, and shares one cache with every other
 * instance.
 */
public class BrowseMwClient extends BrowseMwNativeAdapter {

    @Override
    public BrowseMwCategory categoriesRoot()
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException, HttpResponseException {
        // Declares BrowseMwException as well, so this root fetch can fail inside the middleware as
        // well as on the network or the server.
        return super.categoriesRoot();
    }

    @Override
    public Map<String, BrowseMwCategory> categoriesDetails(String[] categoriesIds)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, HttpResponseException {
        // Fetches several categories in one call, keyed by id; it declares no BrowseMwException.
        return super.categoriesDetails(categoriesIds);
    }

    @Override
    public int categoriesRawCount(BrowseMwCategory category)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException, HttpResponseException {
        // Takes the category object rather than an id, like the raw listing below.
        return super.categoriesRawCount(category);
    }

    @Override
    public BrowseMwListingResult[] categoriesRawListing(BrowseMwCategory category, String section, String sorting, int count, int offset, String[] crumbs)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException, HttpResponseException {
        // The crumbs array travels with the request; count and offset select one page of entries.
        return super.categoriesRawListing(category, section, sorting, count, offset, crumbs);
    }

    @Override
    public BrowseMwListingResult categoriesRawListingCached(BrowseMwCategory category, String section, String sorting, int offset, String[] crumbs) {
        // Declares no checked exceptions, so a listing page not yet in the cache cannot be fetched
        // through this call.
        return super.categoriesRawListingCached(category, section, sorting, offset, crumbs);
    }

    @Override
    public BrowseMwListingResult categoriesRawListingCached(String categoryId, String section, String sorting, int offset, String[] crumbs) {
        // Works the same as the overload above but is keyed by the category id alone, for callers
        // that hold no category object.
        return super.categoriesRawListingCached(categoryId, section, sorting, offset, crumbs);
    }

    @Override
    public Map<String, BrowseMwProduct> productsDetails(String[] productsIds)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, HttpResponseException {
        // Returns details keyed by product id for all requested ids in one round trip.
        return super.productsDetails(productsIds);
    }

    @Override
    public Map<String, BrowseMwCategory[]> productsInfinity(String[] productsIds)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, HttpResponseException {
        // Gives each product id its array of related categories.
        return super.productsInfinity(productsIds);
    }

    @Override
    public Map<String, BrowseMwListingResult[]> productsRecommended(String[] productsIds, int count, int offset)
    throws NativeInputException, NativeClientException, UndefinedServerException, NativeServerException,
    BrowseMwException, HttpResponseException {
        // Returns one array of recommendations per product id, paged by count and offset.
        return super.productsRecommended(productsIds, count, offset);
    }

    @Override
    public BrowseMwListingResult productsRecommendedCached(String id, int offset) {
        // Takes a single product id, unlike the batched fetch above.
        return super.productsRecommendedCached(id, offset);
    }

    @Override
    public BrowseMwListingResult[] search(String partial, int count, int offset, String queryKey)
    throws NativeInputException, NativeClientException, UndefinedServerException,
    NativeServerException, BrowseMwException, HttpResponseException {
        // queryKey is passed along with the partial text; searchCached looks up results by the
        // same pair.
        return super.search(partial, count, offset, queryKey);
    }

    @Override
    public BrowseMwListingResult searchCached(String partial, String queryKey, int offset) {
        // Its argument order differs from search: the offset comes last here.
        return super.searchCached(partial, queryKey, offset);
    }

    @Override
    public void clearSearchListingsCache(String[] partials) {
        // Clears cached search listings for the given partial strings only.
        super.clearSearchListingsCache(partials);
    }

    @Override
    public void clearProductCache(String[] productIds) {
        // After this, productsDetails for these ids must go back to the store.
        super.clearProductCache(productIds);
    }

    @Override
    public void clearCategoryListingsCache(String[] categoryIds) {
        // Drops cached listing pages of the given categories, for example after a purchase changes
        // their contents.
        super.clearCategoryListingsCache(categoryIds);
    }

    @Override
    public void clearAllCache() {
        // Since the cache is shared, this clears it for every other instance too.
        super.clearAllCache();
    }
}
