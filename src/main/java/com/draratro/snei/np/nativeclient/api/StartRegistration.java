package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for startReg.action</p>
 */
public class StartRegistration extends APIBase {

    /**
     * Create the StartRegistration class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public StartRegistration(final NativeClient client) {
        super (client, "startReg.action");
    }
    /**
     * setParams
     *
     * @param country
     *            country
     * @param language
     *            language
     * @param yob
     *            yob
     * @param mob
     *            mob
     * @param dob
     *            dob
     */

    public void setParams(String country, String language, String yob, String mob, String dob) {

        // This overload always sends version "2" and never sets consoleId.
        params.put("account.country", country);
        params.put("account.language", language);
        params.put("account.yob", yob);
        params.put("account.mob", mob);
        params.put("account.dob", dob);
        params.put("version", "2");
    }

    /**
     * setParams<br>
     * Sets the parameters for this API call<br>
     *
     * @param version
     *            Version
     * @param consoleId
     *            ConsoleId
     * @param country
     *            Country
     * @param language
     *            Language
     * @param yob
     *            yob
     * @param mob
     *            mob
     * @param dob
     *            dob
     */

    public void setParams(String version, String consoleId, String country, String language, String yob, String mob, String dob) {

        params.put("account.country", country);
        params.put("account.language", language);
        params.put("account.yob", yob);
        params.put("account.mob", mob);
        params.put("account.dob", dob);
        // Here the caller chooses the version, and consoleId is always put, even when null.
        params.put("version", version);
        params.put("consoleId", consoleId);
    }
    /**
     * Sets the parameters for this API transaction.<br>
     * @param consoleId<br>
     * @param country<br>
     * @param language<br>
     * @param yob<br>
     * @param mob<br>
     * @param dob
     */
    public void setParamsWithDefaultProtocolVersion(String consoleId, String country, String language, String yob, String mob, String dob) {
        params.put("account.country", country);
        params.put("account.language", language);
        params.put("account.yob", yob);
        params.put("account.mob", mob);
        params.put("account.dob", dob);
        // This pins version "16", the same default used by
        // VerifyDoB.setParamsWithDefaultProtocolVersion.
        params.put("version", "16");
        params.put("consoleId", consoleId);
    }

    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));

        // The response must hold both a FLOW_CONTROL_INFO_TLV and a LIST entry. Each result is
        // cast directly to the matching TLV class before printing.
        TLVParser tlvParser = super.getParser();
        printDebug(((FlowControlInfoTLV) tlvParser.getInstance(Tag.FLOW_CONTROL_INFO_TLV)).toTlvString(0));
        printDebug(((ListTLV) tlvParser.getInstance(Tag.LIST)).toTlvString(0));
    }
}
