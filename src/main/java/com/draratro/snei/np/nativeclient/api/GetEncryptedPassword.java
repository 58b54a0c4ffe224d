/*
 * Defines the encrypted password request, whose empty setParams lets callers follow the same
 * construct, set and send order as requests that carry fields.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getEncPwd.action". NPSession and SolsSystemActivationProcessor read the required
 * StringTLV Tag.ENCRYPED_PASSWORD_TLV from the response.
 */
public class GetEncryptedPassword extends APIBase {

    /**
     * @param client
     */
    public GetEncryptedPassword (NativeClient client) {
        // Fixed action name; nothing in this class checks that the response holds the tag the
        // callers read.
        super(client, "getEncPwd.action");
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
