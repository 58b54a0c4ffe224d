package com.draratro.snei.vu.vuplugin.device;

import android.content.Context;
import android.drm.DrmManagerClient;

import com.draratro.snei.vu.vuplugin.Logger;

import java.util.HashMap;

/**
 * DeviceInfoRetriever is a singleton class to retrieve a DUID and 
 * a key type from the description of the Marlin DRM engine.
 */

public class DeviceInfoRetriever {

    private static final String MARLIN_KEY_TEST = "1";
    private static final String MARLIN_KEY_LIVE = "0";
    private static final String MARLIN_KEY_UNKNOWN = "2";

    private static final String PLUGIN_NAME = "Marlin BB plug-in";
    private final HashMap<MarlinInfo, String> mDeviceInfoMap = new HashMap<MarlinInfo, String>();
    /**
     * Single cached instance. The context from the first call is used and later contexts are
     * ignored. Values are read once at construction.
     */
    private static DeviceInfoRetriever sInstance = null;

    public enum KeyType {
        LIVE, TEST, UNKNOWN, NO_KEY,
    }

    private enum MarlinInfo {
        DUID, KEY_TYPE,
    }

    private DeviceInfoRetriever(final Context context) {
        retrieve(context);
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized DeviceInfoRetriever newInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfoRetriever(context);
        }

        return sInstance;
    }

    public String getDuid() {
        return getInfo(MarlinInfo.DUID);
    }

    /**
     * Absent maps to NO_KEY, "2" to UNKNOWN and "1" to TEST. Anything else, including "0", maps to
     * LIVE.
     */
    public KeyType getKeyType() {
        KeyType type = KeyType.LIVE;
        String keyType = getInfo(MarlinInfo.KEY_TYPE);
        if (null == keyType) {
            type = KeyType.NO_KEY;
        } else if (keyType.equalsIgnoreCase(MARLIN_KEY_UNKNOWN)) {
            type = KeyType.UNKNOWN;
        } else if (keyType.equalsIgnoreCase(MARLIN_KEY_TEST)) {
            type = KeyType.TEST;
        }

        return type;
    }

    private void retrieve(final Context context) {
        retrieveInfo(context, MarlinInfo.DUID);
        retrieveInfo(context, MarlinInfo.KEY_TYPE);
    }

    /**
     * The function retrieves the device information from the DRM manager.
     * 
     * @param aContext
     * @param info : Type of which information will be retrieved.
     */
    private void retrieveInfo(final Context aContext, final MarlinInfo info) {

        DrmManagerClient drmManager = new DrmManagerClient(aContext);

        String[] engines = drmManager.getAvailableDrmEngines();

        // Released right after listing, because parsing needs only the engine names.
        drmManager.release();

        // Only the first engine whose name starts with PLUGIN_NAME is parsed. With no match the
        // map stays empty, getDuid returns null and the key type is NO_KEY.
        for (String name : engines) {

            if (name.startsWith(PLUGIN_NAME)) {
                parseDescription(name, info);
                break;
            }
        }
    }

    /**
     * DUID and KeyType is separated by Slash.
     * 
     * <pre> -ex- 
     *    "Marlin BB plug-in/AAAABBBBCCCCDDDD/0" 
     * </pre>
     * <pre> 
     *     1st part: fixed text
     *     2nd part: DUID data
     *     3rd part: Key type
     * </pre>

     * @param description
     * @param info
     */
    private void parseDescription(final String description, final MarlinInfo info) {

        // Example "Marlin BB plug-in/AAAABBBBCCCCDDDD/0": the slashes are at 17 and 34, the DUID
        // is 18..33 and the key type is 35..35.
        int divider_1st = description.indexOf('/');
        int divider_2nd = description.indexOf('/', divider_1st + 1);

        int duid_start = divider_1st + 1;
        int duid_end = divider_2nd - 1;
        int key_start = divider_2nd + 1;
        int key_end = description.length() - 1;

        // A missing slash or an empty part stores DUID "" and key type "2" (UNKNOWN). Text after a
        // third slash stays inside the key type.
        if (((duid_end - duid_start) < 0) || ((key_end - key_start) < 0)) {
            Logger.e("cannot get duid and key from DRM FW ");
            mDeviceInfoMap.put(MarlinInfo.DUID, "");
            mDeviceInfoMap.put(MarlinInfo.KEY_TYPE, MARLIN_KEY_UNKNOWN);
        } else {
            String duid = description.substring(duid_start, duid_end + 1);
            String key_type = description.substring(key_start, key_end + 1);
            mDeviceInfoMap.put(MarlinInfo.DUID, duid);
            mDeviceInfoMap.put(MarlinInfo.KEY_TYPE, key_type);
        }
    }

    private String getInfo(final MarlinInfo info) {
        String ret = mDeviceInfoMap.get(info);

        return ret;
    }

}
