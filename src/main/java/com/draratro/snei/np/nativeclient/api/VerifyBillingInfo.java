package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * <p>Wrapper for verifyBill.action</p>
 */
public class VerifyBillingInfo extends APIBase {

    /**
     * Create the VerifyBillingInfo class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public VerifyBillingInfo(final NativeClient client) {
        super (client, "verifyBill.action");
    }

    /**
     * setParams
     * 
     * @param expireYear
     *            expireYear
     * @param expireMonth
     *            expireMonth
     */
    public void setParams(String expireYear, String expireMonth) {
        // This overload sends only the expiry fields. The six-argument overload also adds the
        // start date, security code and issue number.
        params.put("creditCard.expireYear", expireYear);
        params.put("creditCard.expireMonth", expireMonth);
    }

    /**
     * setParams
     * 
     * @param startYear
     *            startYear
     * @param startMonth
     *            startMonth
     * @param expireYear
     *            expireYear
     * @param expireMonth
     *            expireMonth
     * @param securityCode
     *            securityCode
     * @param issueNumber
     *            issueNumber
     */
    public void setParams(String startYear, String startMonth, String expireYear, String expireMonth, String securityCode, String issueNumber) {
        // All six keys are always put, with no null check.
        params.put("creditCard.startYear", startYear);
        params.put("creditCard.startMonth", startMonth);
        params.put("creditCard.expireYear", expireYear);
        params.put("creditCard.expireMonth", expireMonth);
        params.put("creditCard.securityCode", securityCode);
        params.put("creditCard.issueNumber", issueNumber);
    }

    public void printResult() throws NativeClientException {
        // Any Exception, including a failed lookup or cast of the parsed TLV, is caught and its
        // stack trace printed. It is never propagated to the caller.
        try {
            printDebug(BinaryUtil.toHexStringForDebug(response));
            printDebug(((ProductInfoTLV) super.getParser().getInstance(Tag.ACCOUNT_INFO_TLV)).toTlvString(0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printResult(PrintStream printStream) throws NativeClientException {
        try {
            // The output goes to printStream, but the stack trace from the catch below goes to
            // standard error.
            printStream.println(BinaryUtil.toHexStringForDebug(response));
            printStream.println(((ProductInfoTLV) super.getParser().getInstance(Tag.ACCOUNT_INFO_TLV)).toTlvString(0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
