/*
 * Defines the security questions request; its empty setParams keeps the usual construct, set and
 * send sequence without adding any field.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getSecQs.action". No caller reads the response body.
 */
public class GetSecurityQuestions extends APIBase {

    /**
     * @param client
     */
    public GetSecurityQuestions (NativeClient client) {
        // Fixed action name; this class only prints the response and never parses it.
        super(client, "getSecQs.action");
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
