package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setAccountLang.action
 */
public class SetAccountLanguage extends APIBase {

    /**
     * Create the SetAccountLanguage class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetAccountLanguage(final NativeClient client) {
        super (client, "setAccountLang.action");
    }

    /**
     * setParams
     * 
     * @param language the account language
     */
    public void setParams(String language) {
        // This is the same key that StartRegistration sets during registration. The value is
        // passed through unchecked.
        params.put("account.language", language);
    }

    public void printResult() throws NativeClientException {
        // This is a hex dump of the raw response only.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
