package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setWalOpt.action</p>
 */
public class SetWalletOptions extends APIBase {

    /**
     * Create the SetWalletOptions class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetWalletOptions(final NativeClient client) {
        super (client, "setWalOpt.action");
    }

    /**
     * setParams
     * 
     * @param autoDepositFlag
     *            autoDepositFlag
     * @param commercePasswordFlag
     *            commercePasswordFlag
     */
    public void setParams(String autoDepositFlag, String commercePasswordFlag) {
        // A null value omits that key, so one wallet option can be sent without the other. If both
        // are null, neither key is sent.
        if (autoDepositFlag != null) {
            params.put("autoDepositFlag", autoDepositFlag);
        }
        if (commercePasswordFlag != null) {
            params.put("commercePasswordFlag", commercePasswordFlag);
        }
    }

    public void printResult() throws NativeClientException {
        // This prints raw hex only.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
