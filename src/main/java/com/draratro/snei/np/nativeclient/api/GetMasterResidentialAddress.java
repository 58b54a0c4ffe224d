/*
 * Defines the master residential address request, which is sent with no fields and differs from
 * GetResidentialAddress only in its action name.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getMasterResAddr.action". Has no setParams; No caller reads the response body.
 */
public class GetMasterResidentialAddress extends APIBase {

    /**
     * @param client
     */
    public GetMasterResidentialAddress (NativeClient client) {
        // Each instance always uses this fixed action name.
        super(client, "getMasterResAddr.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }
}
