package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setRrn.action</p>
 */
public class SetRRN extends APIBase {

    /**
     * Create the SetRRN class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetRRN(final NativeClient client) {
        super (client, "setRrn.action");
    }

    /**
     * setParams
     * 
     * @param koreanId1
     *            koreanId1
     * @param koreanId2
     *            koreanId2
     */
    public void setParams(String koreanId1, String koreanId2) {
        // Both parts are always sent as given, even when null, and no format check is made here.
        params.put("koreanId1", koreanId1);
        params.put("koreanId2", koreanId2);
    }

    public void printResult() throws NativeClientException {
        // This hex-dumps the response without parsing it.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
