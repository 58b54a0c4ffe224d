/*
 * Defines the upgrade submit request, which carries no fields and matches SubmitRegistration apart
 * from its action name.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "submitUpg.action". No caller reads the response body.
 */
public class SubmitUpgrade extends APIBase {

    /**
     * @param client
     */
    public SubmitUpgrade (NativeClient client) {
        // Every instance targets this fixed action; calling the empty setParams afterwards changes
        // nothing.
        super(client, "submitUpg.action");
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
