/*
 * Defines the reward information request, which carries an account id, a console id and an option
 * string, all set in one setParams call.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getReward.action". No caller reads the response body.
 */
public class GetRewardInfo extends APIBase {

    /**
     * @param client
     */
    public GetRewardInfo (NativeClient client) {
        super(client, "getReward.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param accountId account id
     * @param consoleId console id
     * @param option    option
     */
    public void setParams (String accountId, String consoleId, String option) {
        // All three keys are put on every call with no null checks, unlike Purchase, which leaves
        // out some fields when they are null.
        params.put("accountId", accountId);
        params.put("consoleId", consoleId);
        params.put("option", option);
    }
}
