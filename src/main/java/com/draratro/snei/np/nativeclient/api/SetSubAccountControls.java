package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setSubCtrl.action</p>
 */
public class SetSubAccountControls extends APIBase {

    /**
     * Create the SetSubAccountControls class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetSubAccountControls(final NativeClient client) {
        super (client, "setSubCtrl.action");
    }

    /**
     * setParams
     * 
     * @param subLoginName
     *            subLoginName
     * @param contentRating
     *            contentRating
     * @param chatControl
     *            chatControl
     * @param searchControl
     *            searchControl
     * @param spendingLimitFlag
     *            spendingLimitFlag
     * @param spendingLimit
     *            spendingLimit, only sent when spendingLimitFlag is set
     */
    public void setParams(String subLoginName, boolean contentRating, boolean chatControl, boolean searchControl, boolean spendingLimitFlag, String spendingLimit) {
        params.put("subLoginName", subLoginName);
        // Booleans go out as the strings "true" or "false" via Boolean.toString. All four control
        // keys are always present.
        params.put("contentRating", Boolean.toString(contentRating));
        params.put("chatControl", Boolean.toString(chatControl));
        params.put("searchControl", Boolean.toString(searchControl));
        params.put("spendingLimitFlag", Boolean.toString(spendingLimitFlag));
        // spendingLimit is sent only when the flag is true. Otherwise the spendingLimit argument
        // is ignored, even if non-null.
        if (spendingLimitFlag) {
            params.put("spendingLimit", spendingLimit);
        }
    }

    public void printResult() throws NativeClientException {
        // The response is only hex-dumped.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
