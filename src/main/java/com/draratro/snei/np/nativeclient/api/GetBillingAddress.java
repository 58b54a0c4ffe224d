/*
 * Defines the billing address request, which a caller only constructs with a client and sends,
 * since it sets no fields.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getBillAddr.action". Has no setParams; CommerceUtilAsyncTask only checks that it succeeds.
 */
public class GetBillingAddress extends APIBase {

    /**
     * @param client
     */
    public GetBillingAddress (NativeClient client) {
        // The action name is fixed here, so every instance targets the same endpoint.
        super(client, "getBillAddr.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }
}
