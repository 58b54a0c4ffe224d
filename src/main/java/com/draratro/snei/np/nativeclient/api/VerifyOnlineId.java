/*
 * Defines the request that checks one online id, sent as the single account.psHandle field.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "verifyOid.action". No caller reads the response body.
 */
public class VerifyOnlineId extends APIBase {

    /**
     * @param client
     */
    public VerifyOnlineId (NativeClient client) {
        // Fixed action name; this class only prints the result of the check and never parses it.
        super(client, "verifyOid.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param psHandle online id to check
     */
    public void setParams (String psHandle) {
        // Same key as SetOnlineId.
        params.put("account.psHandle", psHandle);
    }
}
