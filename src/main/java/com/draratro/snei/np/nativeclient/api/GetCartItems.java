/*
 * Defines the cart contents request; like the other field-less requests, it is ready to send right
 * after construction.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getCart.action". Has no setParams; No caller reads the response body.
 */
public class GetCartItems extends APIBase {

    /**
     * @param client
     */
    public GetCartItems (NativeClient client) {
        // The only per-class data is this fixed action name.
        super(client, "getCart.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }
}
