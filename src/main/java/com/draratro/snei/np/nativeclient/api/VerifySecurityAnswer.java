/*
 * Defines the request that checks a security answer for a login name, sending both as account
 * fields.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "verifySecA.action". No caller reads the response body.
 */
public class VerifySecurityAnswer extends APIBase {

    /**
     * @param client
     */
    public VerifySecurityAnswer (NativeClient client) {
        // Fixed action name for every check.
        super(client, "verifySecA.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param loginName      login name
     * @param securityAnswer answer to the security question
     */
    public void setParams (String loginName, String securityAnswer) {
        // Neither value is trimmed or checked here, so any normalising of the answer is up to the
        // caller.
        params.put("account.loginName", loginName);
        params.put("account.securityAnswer", securityAnswer);
    }
}
