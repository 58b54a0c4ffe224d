package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for topEdyRes.action</p>
 */
public class SendResultOfTopupFromEdy extends APIBase {

    /**
     * Create the SendResultOfTopupFromEdy class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SendResultOfTopupFromEdy(final NativeClient client) {
        super (client, "topEdyRes.action");
    }

    /**
     * setParams
     */
    public void setParams(String edyReceiptId, String resultOfTopupFromEdy) {
        // Both values are put with no null check, and neither string is validated here.
        params.put("edyReceiptId", edyReceiptId);
        params.put("resultOfTopupFromEdy", resultOfTopupFromEdy);
    }

    public void printResult() throws NativeClientException {
        // This prints a raw hex dump only; no reply fields are extracted.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
