package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for sendConsentMail.action</p>
 */
public class SendConsentEmail extends APIBase {

    /**
     * Create the SendConsentEmail class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SendConsentEmail(final NativeClient client) {
        super (client, "sendConsentMail.action");
    }

    /**
     * No parameters are added here; the request goes out with whatever params already holds.
     */
    public void setParams() {
    }

    public void printResult() throws NativeClientException {
        // This only hex-dumps the raw response; no TLV is parsed.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
