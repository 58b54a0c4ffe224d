package com.draratro.snei.vu.common.deviceidutil;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdUtil {

    /**
     * An IMEI, and a 14-digit MEID once its check digit is appended, both have this length.
     */
    public static final int NORMAL_DEVICEID_LENGTH = 15;

    /**
     * Order matters: normalizeDeviceId and getType take the first entry that matches. The IMEI
     * pattern needs 15 characters and both MEID patterns need 14, with single MEID starting A-F
     * and multiple MEID starting with a digit, so today the patterns do not overlap.
     */
    private static final DeviceIdStructure[] PRIMARY_DEVICE_ID = {
        new IdImei(), new IdSingleMeid(), new IdMultipleMeid()
    };

    public enum IdType {
        IMEI, IMEI_TEST, MEID, MEID_TEST, MULTIPLE_MEID, MULTIPLE_MEID_TEST, NO_TYPE, NO_TYPE_TEST,
    }

    interface IdNormalizer {

        /**
         * @param aDeviceId
         *            the target to normalize
         * @return normalized device ID. If correct normalization is not
         *         available, return nothing.
         */
        String normalize(String aDeviceId);
    }

    static class DeviceIdStructure {

        final String pattern;

        final IdNormalizer normalizer;

        DeviceIdStructure(String aPattern,
                          IdNormalizer aNormalizer) {
            pattern = aPattern;
            normalizer = aNormalizer;
        }

        /**
         * Subclasses return null on no match so getType tries the next structure. This base
         * version returns NO_TYPE, which getType takes as a match and stops at.
         */
        IdType isMatch(String aDevicdId) {
            return IdType.NO_TYPE;
        }
    }

    /**
     * Get device ID.
     * 
     * If device ID is not available, this method emits a warning log.
     * 
     * @param aContext
     *            application context
     * @return device ID of the target.
     */
    public static String getDeviceId(Context aContext) {
        TelephonyManager telMgr = (TelephonyManager) aContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telMgr.getDeviceId();
        if (deviceId == null) {
            DeviceUtilLogger.w("DeviceId is null");
        }
        return deviceId;
    }

    /**
     * returns normalized device ID.
     * 
     * @param aContext
     *            application context
     * @return normalized device ID. If device ID is not available, return
     *         original. If normalization is not supported in this application,
     *         return original.
     */
    public static String getNormalizedDeviceId(Context aContext) {

        String deviceId = getDeviceId(aContext);
        if (deviceId != null) {
            String normilizedId = normalizeDeviceId(deviceId, PRIMARY_DEVICE_ID);
            // null comes from Single-MEID or from an ID that matches no pattern; the raw ID is
            // then returned as is.
            if (normilizedId == null) {
                // don't overwrite deviceId
                DeviceUtilLogger.e("Unsupported device Id type : " + deviceId);
            } else {
                deviceId = normilizedId;
            }
        }
        return deviceId;
    }

    public static IdType getType(String aDeviceId) {
        return getType(aDeviceId, PRIMARY_DEVICE_ID);
    }

    /**
     * check what type the device ID is.
     */
    private static IdType getType(String aDeviceId,
                                  DeviceIdStructure[] aTypes) {
        IdType type = IdType.NO_TYPE;
        for (DeviceIdStructure id : aTypes) {
            IdType t = id.isMatch(aDeviceId);
            if (t != null) {
                type = t;
                break;
            }
        }
        return type;
    }

    /**
     * normalize given device ID source to unified style.
     * 
     * @param aDeviceId
     *            the target to normalize
     * @return normalized device ID. If correct normalization is not available,
     *         return nothing.
     */
    private static String normalizeDeviceId(String aDeviceId,
                                            DeviceIdStructure[] aTypes) {
        String res = null;
        for (int i = 0; i < aTypes.length; i++) {
            if (aDeviceId.matches(aTypes[i].pattern)) {
                res = aTypes[i].normalizer.normalize(aDeviceId);
                break;
            }
        }
        return res;
    }

}
