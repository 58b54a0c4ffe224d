package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setLid.action</p>
 */
public class SetLoginId extends APIBase {

    /**
     * Create the SetLoginId class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetLoginId(final NativeClient client) {
        super (client, "setLid.action");
    }

    /**
     * setParams
     * 
     * @param loginName
     *            loginName
     */
    public void setParams(String loginName) {
        // This is the same account.loginName key used by SetAccountCredentials and VerifyDoB. It
        // is sent as given.
        params.put("account.loginName", loginName);
    }

    public void printResult() throws NativeClientException {
        // The response is printed as hex, not parsed.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
