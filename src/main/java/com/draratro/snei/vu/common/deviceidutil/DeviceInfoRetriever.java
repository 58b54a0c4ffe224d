/*
 * Reads the Marlin DUID and key type, preferring the MediaDrm object from SolsConfig and otherwise
 * parsing the Marlin BB engine description from DrmManagerClient. Both paths write what they read
 * into the DeviceInfoCache singleton, and getInfo looks there first, so DRM is queried only while
 * no non-null value is stored. getKeyType maps the raw key-type text onto KeyType.
 */
package com.draratro.snei.vu.common.deviceidutil;

import android.annotation.TargetApi;
import android.content.Context;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.os.Build;
import android.text.TextUtils;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;

/**
 * DeviceInfoRetriever class retrieves DeviceInfo from MediaDrm or the DRM framework.
 */
public class DeviceInfoRetriever {

    /**
     * Engine names are matched by this prefix; parseDescription reads the DUID and key type from
     * the slash-separated rest of the name.
     */
    private static final String PLUGIN_NAME = "Marlin BB plug-in";
    /**
     * Two spellings per key type; getKeyType accepts either, ignoring case.
     */
    private static final String MARLIN_KEY_LIVE = "0";
    private static final String MARLINDRM_KEY_LIVE = "LIVE";
    private static final String MARLIN_KEY_TEST = "1";
    private static final String MARLINDRM_KEY_TEST = "TEST";
    private static final String MARLIN_KEY_UNKNOWN = "2";
    private static final String MARLINDRM_KEY_UNKNOWN = "UNKNOWN";

    public enum KeyType {
        LIVE, TEST, UNKNOWN, NO_KEY
    };

    /**
     * True only when the MediaDrm object returns non-null values for all of duid, keytype and
     * pacs. Each value is also cached by getPropertyFromMarlinDrm, and a MediaDrmStateException
     * that outlasts the retries reaches the caller.
     */
    public static boolean isMarlinSupported() {
        boolean isMarlinSupported = false;
        Object obj = SolsConfig.getMediaDrmForMarlin();
        if (obj != null){
            String duid = getPropertyFromMarlinDrm(obj, DeviceInfoCache.DUID);
            String keyType = getPropertyFromMarlinDrm(obj, DeviceInfoCache.KEY_TYPE);
            String pacs = getPropertyFromMarlinDrm(obj, "pacs");
            if (duid != null && keyType != null && pacs != null) {
                isMarlinSupported = true;
            }
        }

        return isMarlinSupported;
    }

    /**
     * get DUID
     * @param aContext
     *            application context
     * @return duid. value is base-16 format string. If device ID is not
     *         available, return null.
     */
    public static String getDuid(Context aContext) {
        return getInfo(aContext, MarlinInfo.DUID);
    }

    /**
     * get KeyType
     * @param aContext
     *            application context
     * @return keytype. value is KeyType enum. If key type is not
     *         available, return NO_KEY.
     */
    public static KeyType getKeyType(Context aContext) {
        // Starts from LIVE, so any value other than the unknown or test spellings, including "0"
        // and "LIVE", gives LIVE; only null from getInfo gives NO_KEY.
        KeyType type = KeyType.LIVE;
        String info = getInfo(aContext, MarlinInfo.KEY_TYPE);
        if (info == null) {
            type = KeyType.NO_KEY;
        } else if (info.equalsIgnoreCase(MARLIN_KEY_UNKNOWN) || info.equalsIgnoreCase(MARLINDRM_KEY_UNKNOWN)) {
            type = KeyType.UNKNOWN;
        } else if (info.equalsIgnoreCase(MARLIN_KEY_TEST) || info.equalsIgnoreCase(MARLINDRM_KEY_TEST)) {
            type = KeyType.TEST;
        }
        return type;
    }

    private enum MarlinInfo {
        DUID, KEY_TYPE
    };

    private static String getInfo(Context aContext, MarlinInfo info) {

        String result = getCache(info);
        if (result == null) {
            Object obj = SolsConfig.getMediaDrmForMarlin();
            if (obj == null) {
                // No MediaDrm for Marlin, so read the info from the DRM framework directly
                DrmManagerClient drmManagerClient = new DrmManagerClient(aContext);
                String[] engines = drmManagerClient.getAvailableDrmEngines();
                drmManagerClient.release();
                for (String engine : engines) {
                    // get DeviceInfo at "Marlin" plugin
                    if (engine.startsWith(PLUGIN_NAME)) {
                        result = parseDescription(engine, info);
                        break;
                    }
                }
            } else {
                // MediaDrm for Marlin is available
                String propertyName = null;

                switch (info) {
                    case DUID:
                        propertyName = DeviceInfoCache.DUID;
                        break;
                    case KEY_TYPE:
                        propertyName = DeviceInfoCache.KEY_TYPE;
                        break;
                    default:
                        SolsLog.w("SOLS", "cannot get duid from Media DRM");
                        break;
                }
                if (propertyName != null) {
                    result = getPropertyFromMarlinDrm(obj, propertyName);
                }
            }
        } else if(TextUtils.isEmpty(result)){
            // An empty cached value is what parseDescription leaves on failure; mapping it to null
            // reports the DUID as unavailable without repeating the engine search.
            result = null;
        }
        return result;
    }

    /*
     * Retries up to three times on MediaDrmStateException
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static String getPropertyFromMarlinDrm(Object obj, String propertyName) {
        MediaDrm mediaDrm = (MediaDrm)obj;

        int count = 0;
        int RETRY_MAX_COUNT = 3;
        long RETRY_WAIT_TIME = 1000L;
        String result = null;

        // count runs 0 to 3: one attempt plus up to three retries, 1000 ms apart. The fourth
        // failure rethrows the MediaDrmStateException, and so does an interrupt during the wait.
        while (count <= RETRY_MAX_COUNT ) {
        	try {
                result = mediaDrm.getPropertyString(propertyName);
                break;
                
            } catch (MediaDrm.MediaDrmStateException e1) {
                SolsLog.w("SOLS", "MediaDrmStateException is heppened. Retry count:" + count);
                if( count >= RETRY_MAX_COUNT) {
                    throw e1;
                }
                
                try {
                    Thread.sleep(RETRY_WAIT_TIME);
                } catch (InterruptedException e) {
                	throw e1;
                }
                count++;
                continue;
            }
        }

        // The property name doubles as the cache key, matching the DeviceInfoCache keys for duid
        // and keytype; a stored null reads back as a cache miss.
        DeviceInfoCache.getInstance().setCacheData(propertyName, result);

        return result;
    }

    private static String parseDescription(String description, MarlinInfo info) {
        String result = null;

        // Splits "name/duid/keytype": for "P/0A1B/1" the slashes sit at 1 and 6, giving DUID
        // "0A1B" (2..5) and key type "1" (7..7).
        int divider_1st = description.indexOf('/');
        int divider_2nd = description.indexOf('/', divider_1st + 1);
        int duid_start = divider_1st + 1;
        int duid_end = divider_2nd - 1;
        int key_start = divider_2nd + 1;
        int key_end = description.length() - 1;

        // Fails when the second slash is missing (indexOf returns -1), when the two slashes are
        // adjacent, or when nothing follows the second slash.
        if ((duid_end - duid_start >= 0) && (key_end - key_start >= 0)) {
            String duid = description.substring(duid_start, duid_end + 1);
            String key_type = description.substring(key_start, key_end + 1);
            // Both fields are cached whichever was requested, so the other is later served from
            // the cache.
            DeviceInfoCache.getInstance().setCacheData(DeviceInfoCache.DUID, duid);
            DeviceInfoCache.getInstance().setCacheData(DeviceInfoCache.KEY_TYPE, key_type);
            switch (info) {
                case DUID:
                    result = duid;
                    break;
                case KEY_TYPE:
                    result = key_type;
                    break;
                default:
                    SolsLog.w("SOLS", "cannot get duid from DRM FW");
                    break;
            }
        } else {
            SolsLog.e("SOLS", "cannot get duid and key from DRM FW ");
            // Later calls then get null for the DUID and KeyType.UNKNOWN without parsing again.
            DeviceInfoCache.getInstance().setCacheData(DeviceInfoCache.DUID, "");
            DeviceInfoCache.getInstance().setCacheData(DeviceInfoCache.KEY_TYPE, MARLIN_KEY_UNKNOWN);
            result = null;
        }
        return result;
    }

    private static String getCache(MarlinInfo info) {
        String result = null;

        switch (info) {
            case DUID:
                result = DeviceInfoCache.getInstance().getCacheData(DeviceInfoCache.DUID);
                break;
            case KEY_TYPE:
                result = DeviceInfoCache.getInstance().getCacheData(DeviceInfoCache.KEY_TYPE);
                break;
            default:
                SolsLog.d("SOLS", "cache does not exist");
                break;
        }
        return result;
    }
}
