/*
 * Request object for the account's subscriptions. setParams stores the paging values and the store
 * type in the inherited params, and printResult logs the response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getSubscrs.action". No caller reads the response body.
 */
public class GetAccountSubscriptions extends APIBase {

    /**
     * @param client
     */
    public GetAccountSubscriptions (NativeClient client) {
        super(client, "getSubscrs.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param startPosition     start position
     * @param maxCountOfResults count of results
     * @param storeType         store type id
     */
    public void setParams (String startPosition, String maxCountOfResults, String storeType) {
        // Unlike GetAccountServiceDetail, the paging values arrive as strings already and are
        // stored without parsing or checks.
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("storeType", storeType);
    }
}
