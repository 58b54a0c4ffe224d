/*
 * Defines the transaction detail request, which names one transaction through the single
 * transactionId field.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getTranDetail.action". No caller reads the response body.
 */
public class GetTransactionDetail extends APIBase {

    /**
     * @param client
     */
    public GetTransactionDetail (NativeClient client) {
        super(client, "getTranDetail.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param transactionId transaction id
     */
    public void setParams (String transactionId) {
        // Set this before sending; the id is not checked here for null or empty.
        params.put("transactionId", transactionId);
    }
}
