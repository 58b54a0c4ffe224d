package com.draratro.snei.vu.vuplugin.drm;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.os.Build;

import com.draratro.snei.vu.vuplugin.Logger;

import java.util.HashMap;
import java.util.UUID;

/**
 * Caches the Marlin device properties, read once from MediaDrm at construction. The getters only
 * return cached values and never query MediaDrm again.
 */
public class DrmInfoRetriever {

    private static DrmInfoRetriever sMarlinInstance = null;

    private boolean mIsMarlinSupported;

    /**
     * The map which stores the device info obtained from MediaDrm.
     */
    private final HashMap<PropertyKey, String> mDeviceInfoMap;

    private enum PropertyKey {
        DUID,
        KEY_TYPE,
        PACS,
    }

    /**
     * Returns the instance for Marlin. If the instance has not been created yet, then it will be
     * created.
     *
     * @return instance for Marlin
     */
    public static synchronized DrmInfoRetriever getInstanceForMarlin() {
        // Synchronized so concurrent first calls create a single instance, with the MediaDrm probe
        // running under the lock.
        if (sMarlinInstance == null) {
            sMarlinInstance = new DrmInfoRetriever(DrmConstants.MARLIN_UUID);
        }

        return sMarlinInstance;
    }

    private DrmInfoRetriever(UUID uuid) {
        mDeviceInfoMap = new HashMap<PropertyKey, String>();

        // MediaDrm is available from API 18
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18 nothing is read, so the getters return null and isMarlinSupported() is
            // false.
            retrieve(uuid);
        }
    }

    public String getDuid() {
        return getInfo(PropertyKey.DUID);
    }

    public String getKeyType() {
        return getInfo(PropertyKey.KEY_TYPE);
    }

    public String getPacsModel() {
        return getInfo(PropertyKey.PACS);
    }

    public boolean isMarlinSupported() {
        return mIsMarlinSupported;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void retrieve(UUID uuid) {
        MediaDrm mediaDrm = null;

        // create MediaDrm
        try {
            mediaDrm = new MediaDrm(uuid);

        } catch (Exception e) {
            Logger.e("Cannot create MediaDrm: " + e);

        }

        // If construction failed, the map stays empty and support stays false.
        if (mediaDrm == null) {
            return;
        }

        // check whether marlin scheme is supported
        if (DrmConstants.MARLIN_UUID.compareTo(uuid) != 0) {
            return;// not marlin crypto scheme
        }

        // Query info for marlin and put in the cache
        String duid = mediaDrm.getPropertyString(DrmConstants.PROPERTY_DEVICE_UNIQUE_ID_MARLIN);
        String keyType = mediaDrm.getPropertyString(DrmConstants.PROPERTY_KEY_TYPE_MARLIN);
        String pacs = mediaDrm.getPropertyString(DrmConstants.PROPERTY_PACS_MODEL_MARLIN);

        // Null results are stored as they are. getInfo treats them like a missing key and logs a
        // warning.
        mDeviceInfoMap.put(PropertyKey.DUID, duid);
        mDeviceInfoMap.put(PropertyKey.KEY_TYPE, keyType);
        mDeviceInfoMap.put(PropertyKey.PACS, pacs);

        // Support requires all three properties to be non-null; one null is enough to report
        // unsupported.
        if (duid != null && keyType != null && pacs != null) {
            // Marlin is supported on the module.
            mIsMarlinSupported = true;
        }
    }

    private String getInfo(PropertyKey info) {
        String ret = mDeviceInfoMap.get(info);
        if (ret == null) {
            Logger.w("cache does not exist: " + info);
        }

        return ret;
    }
}
