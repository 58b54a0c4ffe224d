/*
 * Request object that looks up an address by postal code. setParams stores the code in the
 * inherited params unchanged, and printResult logs the response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getAddrByPostal.action". No caller reads the response body.
 */
public class GetAddressFromPostalCode extends APIBase {

    /**
     * @param client
     */
    public GetAddressFromPostalCode (NativeClient client) {
        super(client, "getAddrByPostal.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param postalCode postal code to look up
     */
    public void setParams (String postalCode) {
        // The code is not trimmed or validated here.
        params.put("postalCode", postalCode);
    }
}
