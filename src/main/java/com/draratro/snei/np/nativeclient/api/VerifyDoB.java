package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.SecurityQuestionTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for verifyDob.action</p>
 */
public class VerifyDoB extends APIBase {

    /**
     * Create the VerifyDoB class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public VerifyDoB(final NativeClient client) {
        super (client, "verifyDob.action");
    }

    /**
     * setParams
     * 
     * @param loginName
     *            loginId
     * @param yob
     *            yob
     * @param mob
     *            mob
     * @param dob
     *            dob
     * @param version
     *            version
     * @param consoleId
     *            consoleId
     */

    public void setParams(String loginName, int yob, int mob, int dob, String version, String consoleId) {
        params.put("account.loginName", loginName);
        // The ints are converted with String.valueOf and not padded, so month 3 is sent as "3",
        // not "03".
        params.put("account.yob", String.valueOf(yob));
        params.put("account.mob", String.valueOf(mob));
        params.put("account.dob", String.valueOf(dob));
        params.put("version", version);
        params.put("consoleId", consoleId);
    }

    /**
     * Sets the parameters for this API transaction.<br>
     * 
     * @param loginName
     * @param yob
     * @param mob
     * @param dob
     * @param consoleId
     */
    public void setParamsWithDefaultProtocolVersion(String loginName, int yob, int mob, int dob, String consoleId) {
        params.put("account.loginName", loginName);
        params.put("account.yob", String.valueOf(yob));
        params.put("account.mob", String.valueOf(mob));
        params.put("account.dob", String.valueOf(dob));
        // The default version is "16", matching
        // StartRegistration.setParamsWithDefaultProtocolVersion.
        params.put("version", "16");
        params.put("consoleId", consoleId);
    }

    public void printResult() throws NativeClientException {

        printDebug(BinaryUtil.toHexStringForDebug(response));

        // The response must carry both a SECURITY_QUESTION_TLV and a FLOW_CONTROL_INFO_TLV. Each
        // is cast to its TLV class and printed.
        TLVParser tlvParser = super.getParser();
        printDebug(((SecurityQuestionTLV) tlvParser.getInstance(Tag.SECURITY_QUESTION_TLV)).toTlvString(0));
        printDebug(((FlowControlInfoTLV) tlvParser.getInstance(Tag.FLOW_CONTROL_INFO_TLV)).toTlvString(0));
    }
}
