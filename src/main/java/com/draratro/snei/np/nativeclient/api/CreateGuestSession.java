/*
 * Request for the crGuestSess action, which sends country, language, account.yob, account.mob,
 * account.dob and a console id in place of credentials. After execute, printResult logs the hex
 * reply. It then decodes a leading list, the account info and the flow-control info through parser
 * lookups.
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
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * API class for crGuestSess.action
 */
public class CreateGuestSession extends APIBase {
    /**
     * @param client
     */
    public CreateGuestSession (NativeClient client) {
        super(client, "crGuestSess.action");
    }

    /**
     * (non-Javadoc)
     * @see com.draratro.snei.np.nativeclient.api.APIBase#printResult()
     */
    public void printResult () throws NativeClientException {
        this.printDebug (BinaryUtil.toHexStringForDebug(this.response));

        // getParser throws before execute has run. None of the three lookups below is checked for
        // null, so every part is expected in the reply.
        TLVParser parser = super.getParser();
        ListTLV list = (ListTLV) parser.getInstance (Tag.LIST);
        this.printDebug (list.toTlvString(0));

        for (TLV tlv : list.getTlvList()) {
            tlv.toTlvString(0);
        }

        this.printDebug (((AccountInfoTLV) parser.getInstance (Tag.ACCOUNT_INFO_TLV)).toTlvString(0));
        this.printDebug (((FlowControlInfoTLV) parser.getInstance (Tag.FLOW_CONTROL_INFO_TLV)).toTlvString(0));
    }

    /**
	 * setParams
	 * @param version
	 * @param accountCountry
	 * @param accountLanguage
	 * @param accountYob
	 * @param accountMob
	 * @param accountDob
	 * @param consoleId
	 */
	public void setParams(String version, String accountCountry,
			String accountLanguage, String accountYob, String accountMob,
			String accountDob, String consoleId) {
	    // An integer string that execute parses to set the client's protocol version before the
	    // reply is parsed.
	    params.put ("version", version);
	    params.put ("account.country", accountCountry);
	    params.put ("account.language", accountLanguage);
	    params.put ("account.yob", accountYob);
	    params.put ("account.mob", accountMob);
	    params.put ("account.dob", accountDob);
	    params.put ("consoleId", consoleId);
	}

    public void setParamsWithDefaultProtocolVersion (String accountCountry,
			String accountLanguage, String accountYob, String accountMob,
			String accountDob, String consoleId) {
	    // Default protocol version "16"; all other keys match setParams.
	    params.put ("version", "16");
	    params.put ("account.country", accountCountry);
	    params.put ("account.language", accountLanguage);
	    params.put ("account.yob", accountYob);
	    params.put ("account.mob", accountMob);
	    params.put ("account.dob", accountDob);
	    params.put ("consoleId", consoleId);
	}
}
