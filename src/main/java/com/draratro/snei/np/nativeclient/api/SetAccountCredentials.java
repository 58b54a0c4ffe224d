package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setCred.action</p>
 */
public class SetAccountCredentials extends APIBase {

    /**
     * Create the SetAccountCredentials class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetAccountCredentials(final NativeClient client) {
        super (client, "setCred.action");
    }

    /**
     * setParams
     * 
     * @param loginName
     *            loginId
     * @param password
     *            password
     * @param securityQuestion
     *            securityQuestion
     * @param securityAnswer
     *            answer to security question
     */
    public void setParams(String loginName, String password, String securityQuestion, String securityAnswer) {
        // All four keys are always set. They use the same account.* names that SetLoginId,
        // UpdatePassword and SetSecurityQuestion set one or two at a time.
        params.put("account.loginName", loginName);
        params.put("account.password", password);
        params.put("account.securityQuestion", securityQuestion);
        params.put("account.securityAnswer", securityAnswer);
    }

    public void printResult() throws NativeClientException {
        // The response is only hex-dumped, with no parsing.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
