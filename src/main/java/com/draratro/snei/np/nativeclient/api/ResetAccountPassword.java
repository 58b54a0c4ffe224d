/*
 * Sends resetPass.action with the new password stored under account.password.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class ResetAccountPassword extends APIBase {

	public ResetAccountPassword(NativeClient client) {
		super(client, "resetPass.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		// No TLV element is parsed here, so the reply is shown only as raw hex bytes.
		printDebug(BinaryUtil.toHexStringForDebug(response));
	}
	
	/**
	 * Set parameters
	 * @param password 	Password
	 */
	public void setParams(String password) {
		params.put("account.password",password);
	}
}
