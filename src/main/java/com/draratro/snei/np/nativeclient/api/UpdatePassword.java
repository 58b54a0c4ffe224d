package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for updPass.action</p>
 */
public class UpdatePassword extends APIBase {

    /**
     * Create the UpdatePassword class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public UpdatePassword(final NativeClient client) {
        super (client, "updPass.action");
    }

    /**
     * setParams
     * 
     * @param password
     *            password
     */
    public void setParams(String password) {
        // This is the same account.password key that SetAccountCredentials sends. The value is
        // passed through as given.
        params.put("account.password", password);
    }

    public void printResult() throws NativeClientException {
        // This hex-dumps the response only.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
