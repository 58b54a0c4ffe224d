/*
 * Wraps the getCountries.action call. The setParams overloads optionally store a version entry,
 * and the no-argument form adds nothing. printResult shows the raw response bytes as hex, then the
 * LIST element parsed from that response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <pre>
 * Get supported countries
 * </pre>
 *
 */
public class GetSupportedCountries extends APIBase {
	
	public GetSupportedCountries(final NativeClient client) {
		super(client, "getCountries.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		// No null check follows this lookup, unlike the getOptionalInstance lookups in other
		// calls, so the code expects the LIST element to be present.
		ListTLV countries = (ListTLV) getParser().getInstance(Tag.LIST);
		printDebug(countries.toTlvString(0));
	}
	
	/**
	 * Set parameters
	 */
	public void setParams() {}
	
	/**
	 * Set parameters
	 * @param version 	Protocol version
	 */
	public void setParams(String version) {
		params.put("version", version);
	}
	
	/**
	 * Pre-set parameters with 16 as the protocol version.
	 */
	public void setParamsWithDefaultProtocolVersion() {
		params.put("version", ProtocolConstants.LATEST_PROTOCOL_VERSION);
	}
	
}
