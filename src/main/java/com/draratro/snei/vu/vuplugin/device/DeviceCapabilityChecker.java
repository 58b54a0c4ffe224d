/*
 * Answers, per video resolution, whether protected playback is possible, through one lazily
 * created shared instance that caches each answer after it is first computed.
 */
package com.draratro.snei.vu.vuplugin.device;

import com.draratro.snei.vu.vuplugin.drm.DrmInfoRetriever;

import java.util.HashMap;
import java.util.Map;

public class DeviceCapabilityChecker {

    static private DeviceCapabilityChecker sInstance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    static public synchronized DeviceCapabilityChecker getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceCapabilityChecker();
        }
        return sInstance;
    }

    public enum VideoType {
        SD, HD
    }

    /**
     * Filled by isSupportAbsPlayback; once an entry is stored, every later call for that type
     * returns it without checking again.
     */
    private Map<VideoType,Boolean> mCapabilities = new HashMap<VideoType,Boolean>();

    private DeviceCapabilityChecker() {
    }

    public boolean isSupportAbsPlayback(VideoType videoType) {
        boolean ret = false;
        if (mCapabilities.get(videoType) != null) {
            ret = mCapabilities.get(videoType);
        }else{
            //check videoType
            ret = false;
            // SD is supported whenever Marlin is, while HD also needs isHdSupported, which returns
            // false, so HD resolves to false on either branch.
            if( DrmInfoRetriever.getInstanceForMarlin().isMarlinSupported() ){
                if( VideoType.HD == videoType ){
                    ret = isHdSupported();
                }else{
                    ret = true;
                }
            }
            
            mCapabilities.put(videoType, ret);
        }
        return ret;
    }

    private boolean isHdSupported() {
        boolean ret = false;
        return ret;
    }
}
