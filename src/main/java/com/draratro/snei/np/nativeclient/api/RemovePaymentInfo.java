/*
 * Issues remPay.action with no request parameters, because setParams adds nothing. printResult
 * only shows the raw response as hex, and no elements are parsed from it.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class RemovePaymentInfo extends APIBase {

	public RemovePaymentInfo(NativeClient client) {
		super(client, "remPay.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
	}

	/**
	 * Set parameters
	 */
	public void setParams() {}
}
