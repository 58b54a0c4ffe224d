package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Request for "getProdForPivot.action". The list TLV in the response may be absent.
 */
public class GetProductsForPivots extends APIBase {
	
	public GetProductsForPivots(NativeClient client) {
		super(client, "getProdForPivot.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		// This method has no catch, so parser exceptions reach the caller, unlike the stream
		// overload.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		// When no list is present, only the hex dump is printed.
		final ListTLV result = (ListTLV) getParser().getOptionalInstance(Tag.LIST);
		if (result != null) {
			printDebug(result.toTlvString(0));
		}
	}
	
	public void printResult(final PrintStream out) throws NativeClientException {
		try {
			out.println(BinaryUtil.toHexStringForDebug(response));
			final ListTLV result = (ListTLV) getParser().getOptionalInstance(Tag.LIST);
			if (result != null) {
				out.println(result.toTlvString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set parameters
	 * @param storeType 			Store type
	 * @param pageMarker 			Page marker
	 * @param isPageForwarding 		Page forwarding flag
	 * @param maxCountOfResults 	Count for products
	 * @param pivotId 				Pivot ID
	 */
	public void setParams(final String storeType, final String pageMarker, final boolean isPageForwarding, final String maxCountOfResults, final String pivotId) {
		// Every value is put as given, nulls included. maxCountOfResults is passed through as a
		// string without parsing.
		params.put("storeType", storeType);
		params.put("pageMarker", pageMarker);
		// The flag is sent as "true" or "false".
		params.put("isPageForwarding", Boolean.toString(isPageForwarding));
		params.put("maxCountOfResults", maxCountOfResults);
		params.put("pivotId", pivotId);
	}
	
	/**
     * Set parameters
     * @param storeType             Store type
     * @param pageMarker            Page marker
     * @param isPageForwarding      Page forwarding flag
     * @param maxCountOfResults     Count for products
     * @param pivotId               Pivot ID
     * @param contentSortMethod     Content sort method
     */
	public void setParams(final String storeType, final String pageMarker, final boolean isPageForwarding, final String maxCountOfResults, final String pivotId,
			final String contentSortMethod) {
	    params.put("storeType", storeType);
        params.put("pageMarker", pageMarker);
        params.put("isPageForwarding", Boolean.toString(isPageForwarding));
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("pivotId", pivotId);
        params.put("contentSortMethod", contentSortMethod);
	}
}
