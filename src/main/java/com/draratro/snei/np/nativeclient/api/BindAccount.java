/*
 * Request for the bindAccount action, taking the same credential parameters as authentication.
 * printResult logs the reply as hex, then decodes the account info and, when present, the
 * required-field list from the body. Parameters must be set and execute run before printResult,
 * since the parser needs response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * API class for bindAccount
 */
public class BindAccount extends APIBase {
    /**
     * @param client
     */
    public BindAccount (NativeClient client) {
        super(client, "bindAccount.action");
    }

    /* (non-Javadoc)
     * @see com.draratro.snei.np.nativeclient.api.APIBase#printResult()
     */
    public void printResult () throws NativeClientException {
        this.printDebug (BinaryUtil.toHexStringForDebug(this.response));

        // getParser throws NativeClientException when execute has not run; nothing here catches
        // it, so it reaches the caller.
        TLVParser parser = super.getParser();

        String list = ((AccountInfoTLV) parser.getInstance (Tag.ACCOUNT_INFO_TLV)).toTlvString(0);
        this.printDebug (list);
        // The required-field list is optional and is logged only when present.
        ListTLV requiredFieldList = (ListTLV) parser.getOptionalInstance (Tag.LIST, Tag.REQUIRED_FIELD_TLV);
        if (requiredFieldList!=null) {
            list = requiredFieldList.toTlvString(0);
            this.printDebug (list);
        }
    }

    /**
     * @param version
     * @param username
     * @param password
     * @param consoleId
     */
    public void setParams (String version, String username, String password, String consoleId) {
        // Version is parsed by execute as an integer and sets the client's protocol version used
        // to read the reply.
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
        // serviceEntity stays in params once set, even if a four-argument setter is used later.
        params.put ("version",       version);
        params.put ("username",      username);
        params.put ("password",      password);
        params.put ("consoleId",     consoleId);
        params.put ("serviceEntity", serviceEntity);
    }

    public void setParamsWithDefaultProtocolVersion (String username, String password, String consoleId) {
        // Sends version "16" and switches the client to it during execute.
        params.put ("version",   "16");
        params.put ("username",  username);
        params.put ("password",  password);
        params.put ("consoleId", consoleId);
    }
    public void setParamsWithDefaultProtocolVersion (String version, String username, String password, String consoleId, String serviceEntity) {
        // Puts "16" as the version; the remaining arguments fill the same keys as the
        // five-argument setParams.
        params.put ("version",       "16");
        params.put ("username",      username);
        params.put ("password",      password);
        params.put ("consoleId",     consoleId);
        params.put ("serviceEntity", serviceEntity);
    }
}
