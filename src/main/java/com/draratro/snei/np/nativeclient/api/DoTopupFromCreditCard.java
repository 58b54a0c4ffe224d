/*
 * Request object for a wallet top-up by credit card. setParams turns the amount into a decimal
 * string in the inherited params, so 500 is stored as "500" and a negative amount keeps its minus
 * sign; printResult logs the response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "topCC.action". No caller reads the response body.
 */
public class DoTopupFromCreditCard extends APIBase {

    /**
     * @param client
     */
    public DoTopupFromCreditCard (NativeClient client) {
        super(client, "topCC.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param topupAmount amount to add to the wallet
     */
    public void setParams (int topupAmount) {
        // Sent as a decimal string, as DoTopupFromEdy does.
        params.put("topupAmount", Integer.toString(topupAmount));
    }
}
