/*
 * Sends resetSubPass.action with a sub login name and a password, then shows the raw response as
 * hex without parsing any elements.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class ResetSubAccountPassword extends APIBase {

	public ResetSubAccountPassword(NativeClient client) {
		super(client, "resetSubPass.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
	}
	
	/**
	 * Set parameters
	 * @param subLoginName 	Sub login name
	 * @param password 	Password
	 */
	public void setParams(String subLoginName, String password) {
		params.put("subLoginName",subLoginName);
		// The password goes under the same account.password key that ResetAccountPassword uses.
		// subLoginName is the only extra entry.
		params.put("account.password", password);
	}
}
