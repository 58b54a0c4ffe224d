/*
 * Defines the stored credit card request, which is sent without fields and differs from its
 * sibling requests only in the action name.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getCC.action". Has no setParams; No caller reads the response body.
 */
public class GetCreditCardInfo extends APIBase {

    /**
     * @param client
     */
    public GetCreditCardInfo (NativeClient client) {
        // Every instance targets this one fixed action.
        super(client, "getCC.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }
}
