/*
 * Posts a single skuId to the cancelSubscr action and logs the raw reply as hex; no body fields
 * are decoded.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * API class for cancelSubscr.action
 */
public class CancelSubscription extends APIBase {
    /**
     * @param client
     */
    public CancelSubscription (NativeClient client) {
        super(client, "cancelSubscr.action");
    }

    /* (non-Javadoc)
     * @see com.draratro.snei.np.nativeclient.api.APIBase#printResult()
     */
    public void printResult () throws NativeClientException {
        this.printDebug (BinaryUtil.toHexStringForDebug(this.response));
    }

    /**
     * @param skuId
     */
    public void setParams (String skuId) {
        // skuId is the only key sent, so no version entry reaches execute and the client keeps its
        // current protocol version.
        params.put ("skuId", skuId);
    }
}
