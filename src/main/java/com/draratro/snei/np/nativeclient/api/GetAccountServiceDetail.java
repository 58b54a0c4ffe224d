/*
 * Request object for the details of one account service. setParams stores the entitlement id and
 * the paging values in the inherited params, and printResult logs the response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getSrvDetail.action". No caller reads the response body.
 */
public class GetAccountServiceDetail extends APIBase {

    /**
     * @param client
     */
    public GetAccountServiceDetail (NativeClient client) {
        super(client, "getSrvDetail.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param entitlementId     entitlement id of the service
     * @param startPosition     start position
     * @param maxCountOfResults count of results
     */
    public void setParams (String entitlementId, int startPosition, int maxCountOfResults) {
        // The paging values are sent as decimal strings, as GetAccountServices does.
        params.put("entitlementId", entitlementId);
        // String.valueOf turns the ints into decimal text: startPosition 0 and maxCountOfResults
        // 20 become "0" and "20", and negative values are not rejected.
        params.put("startPosition", String.valueOf(startPosition));
        params.put("maxCountOfResults", String.valueOf(maxCountOfResults));
    }
}
