/*
 * Defines the residential address request, which is sent without fields;
 * GetMasterResidentialAddress is its counterpart with another action name.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getResAddr.action". Has no setParams; No caller reads the response body.
 */
public class GetResidentialAddress extends APIBase {

    /**
     * @param client
     */
    public GetResidentialAddress (NativeClient client) {
        // The action name is the only data that sets this request apart.
        super(client, "getResAddr.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }
}
