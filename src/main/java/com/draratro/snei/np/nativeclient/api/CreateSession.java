/*
 * Request for the crSess action, with the same credential setters as authentication.
 * printResult(PrintStream) prints the hex reply, a required leading list and an optional
 * sub-account value. When the client's protocol version is 3 or higher, it also prints account and
 * flow-control info. Because execute copies the "version" parameter into the client, the version
 * set here decides which parts are printed.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.UInt32TLV;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * API class for crSess.action
 */
public class CreateSession extends APIBase {
    /**
     * @param client
     */
    public CreateSession (NativeClient client) {
        super(client, "crSess.action");
    }

    /* (non-Javadoc)
     * @see com.draratro.snei.np.nativeclient.api.APIBase#printResult()
     */
    @Override
    public void printResult() throws NativeClientException {
        // The debug log gets only the hex dump; decoding happens in the PrintStream overload.
        this.printDebug();
    }

    public void printResult(PrintStream ps) throws NativeClientException {

    	// Every exception is caught and printed as a stack trace, including NativeClientException
    	// from getParser when execute has not run. Output can therefore stop partway.
    	try {
            String list = null;
        	
    		ps.println(BinaryUtil.toHexStringForDebug(this.response));
            TLVParser parser = super.getParser();
            ListTLV tlvList = (ListTLV) parser.getInstance (Tag.LIST);
            // The optional lookup yields null when no sub-account value is present; it is then
            // skipped below.
            UInt32TLV subAccountId = (UInt32TLV) parser.getOptionalInstance (Tag.SUB_ACCOUNT_TLV);
            list = tlvList.toTlvString(0);
            ps.println(list);
            for (TLV tlv : tlvList.getTlvList()) {
                tlv.toTlvString(0);
            }
            if (subAccountId!=null) {
                ps.println(subAccountId.toTlvString(0));
            }
            // account and flow control info are printed from version 3 on
            if (isSupportedVersion(3)) {
            	// Example: after execute with version "16" the client is at 16, and 3 ≤ 16, so
            	// both parts are printed; with "2" this block is skipped.
            	AccountInfoTLV accountInfoTLV = null;
                accountInfoTLV = (AccountInfoTLV) parser.getInstance (Tag.ACCOUNT_INFO_TLV);
                ps.println(accountInfoTLV.toTlvString(0));
                
                FlowControlInfoTLV flowControlInfoTLV = null;
                flowControlInfoTLV = (FlowControlInfoTLV) parser.getInstance (Tag.FLOW_CONTROL_INFO_TLV);
                ps.println(flowControlInfoTLV.toTlvString(0));
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Version is parsed by execute as an integer and sets the client's protocol version, which
     * also drives the version check in printResult.
     */
    public void setParams (String version, String username, String password, String consoleId) {
    	params.put ("version", version);
        params.put ("username", username);
        params.put ("password", password);
        params.put ("consoleId", consoleId);
    }

    /**
     * serviceEntity stays in params once set, even if a four-argument setter is called later.
     */
    public void setParams(String version, String username, String password, String consoleId, String serviceEntity) {
        params.put ("version", version);
        params.put ("username", username);
        params.put ("password", password);
        params.put ("consoleId", consoleId);
        params.put ("serviceEntity", serviceEntity);
    }

    public void setParamsWithDefaultProtocolVersion(String username, String password, String consoleId) {
    	// Fixed "16", which is at least 3, so printResult includes account and flow-control info.
    	params.put ("version", "16");
        params.put ("username", username);
        params.put ("password", password);
        params.put ("consoleId", consoleId);
    }

    public void setParamsWithDefaultProtocolVersion(String username, String password, String consoleId, String serviceEntity) {
    	params.put ("version", "16");
        params.put ("username", username);
        params.put ("password", password);
        params.put ("consoleId", consoleId);
        params.put ("serviceEntity", serviceEntity);
    }
}
