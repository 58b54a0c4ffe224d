package com.draratro.snei.vu.common.deviceidutil;

import java.util.HashMap;

/**
 * DeviceInfoCache caches DeviceInfo temporally.
 */
public class DeviceInfoCache {

    public static final String DUID = "duid";
    public static final String KEY_TYPE = "keytype";

    private static DeviceInfoCache mDeviceInfoCache = null;
    
    /** HashMap on memory to cache DeviceInfo. */
    private volatile HashMap<String, String> mHashMap = new HashMap<String, String>();

    private DeviceInfoCache(){
        
    }
    
    /**
     * Get object of this class as instance (Singleton).
     * @return object of this class
     */
    protected static synchronized DeviceInfoCache getInstance() {
        if (null == mDeviceInfoCache) {
            mDeviceInfoCache = new DeviceInfoCache();
        }
        return mDeviceInfoCache;
    }
    
    /**
     * Get data from HashMap.
     * @param key key id
     * @return DeviceInfo which is data to get. If it does not exist, null can be get.
     */
    protected String getCacheData(String key) {
        return mHashMap.get(key);
    }

    /**
     * Set data to HashMap.
     * @param key key id
     * @param value DeviceInfo which is data to set.
     */
    protected void setCacheData(String key, String value) {
        mHashMap.put(key, value);
    }

}
