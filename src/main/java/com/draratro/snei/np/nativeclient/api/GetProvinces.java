/*
 * Defines the provinces request, a field-less request that is ready to send once constructed with
 * a client.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getProvinces.action". Has no setParams; No caller reads the response body.
 */
public class GetProvinces extends APIBase {

    /**
     * @param client
     */
    public GetProvinces (NativeClient client) {
        // Fixed action name shared by every instance of this class.
        super(client, "getProvinces.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }
}
