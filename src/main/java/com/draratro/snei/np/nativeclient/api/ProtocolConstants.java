/*
 * Holds the default version string that GetSupportedCountries sends.
 */
package com.draratro.snei.np.nativeclient.api;

public class ProtocolConstants {
	
	public static final String LATEST_PROTOCOL_VERSION = "16";

}
