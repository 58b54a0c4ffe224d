package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setSecQ.action</p>
 */
public class SetSecurityQuestion extends APIBase {

    /**
     * Create the SetSecurityQuestion class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetSecurityQuestion(final NativeClient client) {
        super (client, "setSecQ.action");
    }

    /**
     * setParams
     * 
     * @param securityQuestion
     *            security question
     * @param securityAnswer
     *            answer to the security question
     */
    public void setParams(String securityQuestion, String securityAnswer) {
        // The question and answer are always sent as a pair. These are the same keys
        // SetAccountCredentials sets alongside the login name and password.
        params.put("account.securityQuestion", securityQuestion);
        params.put("account.securityAnswer", securityAnswer);
    }

    public void printResult() throws NativeClientException {
        // This is a hex dump only.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
