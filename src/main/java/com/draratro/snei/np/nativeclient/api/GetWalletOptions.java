/*
 * Defines the wallet options request; its empty setParams lets callers use the same call order as
 * for requests that carry fields.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getWalOpt.action". SolsCommonSettingsFragment and CommerceUtil{Get,Set}WalletOptionTask
 * read the required Tag.WALLET_OPTION_TLV from the response.
 */
public class GetWalletOptions extends APIBase {

    /**
     * @param client
     */
    public GetWalletOptions (NativeClient client) {
        // Nothing in this class reads or checks the response tag that the callers need.
        super(client, "getWalOpt.action");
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
