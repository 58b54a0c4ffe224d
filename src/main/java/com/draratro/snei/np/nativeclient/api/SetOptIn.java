package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setOptIn.action</p>
 */
public class SetOptIn extends APIBase {

    /**
     * Create the SetOptIn class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetOptIn(final NativeClient client) {
        super (client, "setOptIn.action");
    }

    /**
     * setParams
     * 
     * @param scexOptinFlag
     *            scexOptinFlag, omitted when null
     * @param affiliatesOptinFlag
     *            affiliatesOptinFlag, omitted when null
     */
    public void setParams(String scexOptinFlag, String affiliatesOptinFlag) {
        // A null flag leaves its key out entirely, so either flag can be sent alone. If both are
        // null, the request carries neither key.
        if (scexOptinFlag != null) {
            params.put("scexOptinFlag", scexOptinFlag);
        }
        if (affiliatesOptinFlag != null) {
            params.put("affiliatesOptinFlag", affiliatesOptinFlag);
        }
    }

    public void printResult() throws NativeClientException {
        // Only the raw hex is printed.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
