/*
 * Defines the payment methods request, which sends one payment type field, set through setParams
 * before the request goes out.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getPayMethods.action". No caller reads the response body.
 */
public class GetPaymentMethods extends APIBase {

    /**
     * @param client
     */
    public GetPaymentMethods (NativeClient client) {
        super(client, "getPayMethods.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param paymentType payment type, as GetBillingInfo sends it
     */
    public void setParams (String paymentType) {
        // No check is made here on the payment type, so null or an empty string reaches params
        // unchanged.
        params.put("paymentType", paymentType);
    }
}
