/*
 * Reads the device identifier from the telephony service and returns it as given, logging a
 * warning when the platform reports none.
 */
package com.draratro.snei.vu.vuplugin.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.draratro.snei.vu.vuplugin.Logger;

public class DeviceIdUtil {
    public static String getDeviceId(Context context) {
        TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telMgr.getDeviceId();
        
        // The null is still returned, so callers must handle a missing identifier themselves.
        if (deviceId == null) {
          Logger.w("DeviceId is null");
        }

        return deviceId;
    }
}
