/*
 * Defines the SKU list request, which sends every requested SKU through one skuIds string rather
 * than one field per SKU.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getSkuList.action". No caller reads the response body.
 */
public class GetSkuInfoList extends APIBase {

    /**
     * @param client
     */
    public GetSkuInfoList (NativeClient client) {
        super(client, "getSkuList.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param skuIds SKU ids
     */
    public void setParams (String skuIds) {
        // Any joining of several ids into this one string is left to the caller.
        params.put("skuIds", skuIds);
    }
}
