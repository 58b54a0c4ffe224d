/*
 * Defines the request that re-verifies stored card details, sending the start date, expiry date,
 * security code and issue number as creditCard fields.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "reverifyBill.action". No caller reads the response body.
 */
public class ReverifyBillingInfo extends APIBase {

    /**
     * @param client
     */
    public ReverifyBillingInfo (NativeClient client) {
        // Fixed action name for every re-verification.
        super(client, "reverifyBill.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param startYear    card start year
     * @param startMonth   card start month
     * @param expireYear   card expiry year
     * @param expireMonth  card expiry month
     * @param securityCode card security code
     * @param issueNumber  card issue number
     */
    public void setParams (String startYear, String startMonth, String expireYear, String expireMonth, String securityCode, String issueNumber) {
        // Same card fields as the six-argument VerifyBillingInfo.setParams.
        params.put("creditCard.startYear", startYear);
        params.put("creditCard.startMonth", startMonth);
        // Years and months are passed as strings, so any padding or format is up to the caller.
        params.put("creditCard.expireYear", expireYear);
        params.put("creditCard.expireMonth", expireMonth);
        // The security code and issue number are put even when null; none of the fields here is
        // optional.
        params.put("creditCard.securityCode", securityCode);
        params.put("creditCard.issueNumber", issueNumber);
    }
}
