/*
 * Defines the wallet information request, which carries no fields and is sent right after
 * construction.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getWalInfo.action". Has no setParams; No caller reads the response body.
 */
public class GetWalletInfo extends APIBase {

    /**
     * @param client
     */
    public GetWalletInfo (NativeClient client) {
        // Fixed action name, distinct from the wallet options action.
        super(client, "getWalInfo.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }
}
