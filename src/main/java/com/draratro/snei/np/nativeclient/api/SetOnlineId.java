package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setOid.action</p>
 */
public class SetOnlineId extends APIBase {

    /**
     * Create the SetOnlineId class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetOnlineId(final NativeClient client) {
        super (client, "setOid.action");
    }

    /**
     * setParams
     * 
     * @param psHandle
     *            psHandle
     * 
     */
    public void setParams(String psHandle) {
        // The online id travels under the key account.psHandle. The value is sent unchanged.
        params.put("account.psHandle", psHandle);
    }

    public void printResult() throws NativeClientException {
        // This hex-dumps the raw response only.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
