/*
 * Request for the authenticate action. setParams fills the username, password and console id, plus
 * an optional service entity, and execute posts them. printResult(PrintStream) then reads the
 * reply body through a fresh parser as account info, flow-control info, three lists (currency,
 * sub-account and spending-limit) and an optional required-field list. The default-version setters
 * fix the protocol version at "16", which execute also applies to the client before parsing.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Authenticate API class
 */
public class Authenticate extends APIBase {
    /**
     * @param client
     */
    public Authenticate (NativeClient client) {
        super(client, "authenticate.action");
    }

    /* (non-Javadoc)
     * @see com.draratro.snei.np.nativeclient.api.APIBase#printResult()
     */
    @Override
    public void printResult () throws NativeClientException {
    	// Only the hex dump goes to the debug log; the decoded parts are printed by the
    	// PrintStream overload.
    	printDebug();
    }

    /**
     * Any failure, including a response that is still null before execute, is caught and printed
     * as a stack trace. Output may stop partway, and the caller gets no exception.
     */
    public void printResult (PrintStream ps) throws NativeClientException {
        try {
    		ps.println(BinaryUtil.toHexStringForDebug(this.response));
            TLVParser parser = super.getParser();
            String tlvStr = null;
            AccountInfoTLV accountInfoTLV = (AccountInfoTLV) parser.getInstance(Tag.ACCOUNT_INFO_TLV);
            ps.println(accountInfoTLV.toTlvString(0));
            FlowControlInfoTLV flowControlInfo = (FlowControlInfoTLV) parser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
            ps.println(flowControlInfo.toTlvString(0));
            // Two-tag lookups fetch a list whose entries carry the second tag. These three are not
            // checked for null, unlike the required-field list below.
            ListTLV currencyInfoTLV = (ListTLV) parser.getInstance(Tag.LIST, Tag.CURRENCY_INFO_TLV);
            tlvStr = currencyInfoTLV.toTlvString(0);
            ps.println(tlvStr);
            ListTLV subAccountInfoTLV = (ListTLV) parser.getInstance(Tag.LIST, Tag.SUB_ACCOUNT_INFO_TLV);
            tlvStr = subAccountInfoTLV.toTlvString(0);
            ps.println(tlvStr);
            ListTLV spendingLimitTLV = (ListTLV) parser.getInstance(Tag.LIST, Tag.SPENDING_LIMIT_TLV);
            tlvStr = spendingLimitTLV.toTlvString(0);
            ps.println(tlvStr);
            // The optional lookup returns null when the list is absent, so the list is printed
            // only when present.
            ListTLV requiredFieldTLV = (ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.REQUIRED_FIELD_TLV);
            if (requiredFieldTLV != null) {
	            tlvStr = requiredFieldTLV.toTlvString(0);
	            ps.println(tlvStr);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

    /**
     * @param version
     * @param username
     * @param password
     * @param consoleId
     */
    public void setParams (String version, String username, String password, String consoleId) {
        // Version must be an integer string; execute parses it and sets the client's protocol
        // version, which drives how the reply is parsed.
        params.put ("version",   version);
        params.put ("username",  username);
        params.put ("password",  password);
        params.put ("consoleId", consoleId);
    }

    /**
     * @param version
     * @param username
     * @param password
     * @param consoleId
     * @param serviceEntity
     */
    public void setParams (String version, String username, String password, String consoleId, String serviceEntity) {
        // serviceEntity stays in params once set, even if a four-argument setter is called later
        // on the same object.
        params.put ("version",       version);
        params.put ("username",      username);
        params.put ("password",      password);
        params.put ("consoleId",     consoleId);
        params.put ("serviceEntity", serviceEntity);
    }
    
    public void setParamsWithDefaultProtocolVersion (String username, String password, String consoleId) {
        // Fixed protocol version 16, so the client is switched to 16 on execute.
        params.put ("version",   "16");
        params.put ("username",  username);
        params.put ("password",  password);
        params.put ("consoleId", consoleId);
    }

    public void setParamsWithDefaultProtocolVersion (String username, String password, String consoleId, String serviceEntity) {
        params.put ("version",       "16");
        params.put ("username",      username);
        params.put ("password",      password);
        params.put ("consoleId",     consoleId);
        params.put ("serviceEntity", serviceEntity);
    }
}
