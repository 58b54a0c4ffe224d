package com.draratro.snei.vu.common.deviceidutil;

import android.content.Context;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;

/**
 *  Get DUID for application
 */
public class DuidGenerator {
	/**
	 * get DUID at byte format
	 * @param aContext
     *            application context
     * @return duid value is byte array 
	 */
    public static byte[] getDuidBytes(Context aContext) {
    	byte[] duid = null;
    	String duidStr = getDuid(aContext);
    	if (duidStr != null) {
    		// Two hex characters per byte, e.g. "0AFF" gives {0x0A, (byte) 0xFF}. An odd length or
    		// a non-hex character throws instead of returning null.
    		duid = new byte[duidStr.length()/2];
    		for (int i = 0; i < duidStr.length(); i+=2) {
    			int j = Integer.parseInt(duidStr.substring(i, i + 2), 16);
    			duid[i/2] = (byte)j;
    		}
    	}
    	return duid;
    }
    
	/**
	 * get DUID at base-16 String format
	 * @param aContext
     *            application context
     * @return duid value is base-16 format string 
	 */
    public static String getDuid(Context aContext) {
        // The real DUID is always read first, so its DRM lookup and caching happen even when a
        // dummy replaces it.
        String duid = DeviceInfoRetriever.getDuid(aContext);
        if(!SolsConfig.commercialMode()){
            // Outside commercial mode a dummy duid may be configured.
            String dummyDuid = DebugModeUtils.getDummyDuid(aContext);
            if(dummyDuid != null){
                String env = DebugModeUtils.getNpEnv(aContext);
                // A null or any other environment name lets the dummy through.
                if("np".equalsIgnoreCase(env) || "mgmt".equalsIgnoreCase(env)){
                    // Dummy duid is not allowed against commercial servers.
                    SolsLog.w("SOLS", "Cannot use dummy DUID when commercial server ");
                } else {
                    // If it is not commercial environment and dummy duid is exists,
                    // use duid from dummy duid.
                    duid = dummyDuid;
                    SolsLog.w("SOLS", "VU app is using dummy DUID");
                }
            }
        }
        return duid;
    }
}
