/*
 * Defines the product search request, which takes a store type, a result window given by start
 * position and maximum count, a query key and value, and a sort order.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "searchProds.action". NPSession and BrowseMwNativeRetriever read the required Tag.RANGE
 * of PRODUCT_THIN_INFO_TLV entries.
 */
public class SearchProducts extends APIBase {

    /**
     * @param client
     */
    public SearchProducts (NativeClient client) {
        // Fixed action name for every search.
        super(client, "searchProds.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param storeType         store type id
     * @param startPosition     start position
     * @param maxCountOfResults count of results
     * @param queryKey          search key
     * @param queryValue        search value
     * @param sortType          sort order
     */
    public void setParams (String storeType, String startPosition, String maxCountOfResults, String queryKey, String queryValue, String sortType) {
        // Callers pass ("2", start, count, queryKey, queryValue, "ReleaseDateNew").
        params.put("storeType", storeType);
        // The paging values are strings, so any arithmetic, such as moving the start position
        // forward, is done by the caller before this call.
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        // The query is a single key and value pair, so a search on several criteria cannot be
        // expressed in one request.
        params.put("queryKey", queryKey);
        params.put("queryValue", queryValue);
        params.put("sortType", sortType);
    }
}
