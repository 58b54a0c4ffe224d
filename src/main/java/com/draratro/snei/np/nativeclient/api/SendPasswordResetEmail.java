package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for sendPassResetMail.action</p>
 */
public class SendPasswordResetEmail extends APIBase {

    /**
     * Create the SendPasswordResetEmail class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SendPasswordResetEmail(final NativeClient client) {
        super (client, "sendPassResetMail.action");
    }

    /**
     * Nothing is put into params, so this call sends only what params already holds.
     */
    public void setParams() {
    }

    public void printResult() throws NativeClientException {
        // This only prints the raw response in hex; the body is not parsed.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
