/*
 * Defines the opt-in request; calling its setParams is optional, since the request is the same
 * whether it is called or not.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getOptIn.action". No caller reads the response body.
 */
public class GetOptIn extends APIBase {

    /**
     * @param client
     */
    public GetOptIn (NativeClient client) {
        // The action name is the only thing this constructor adds beyond the client.
        super(client, "getOptIn.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     */
    public void setParams () {
        // The request carries no fields.
    }
}
