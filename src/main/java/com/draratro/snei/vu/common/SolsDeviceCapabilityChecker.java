/*
 * Decides whether the device can play ABS-streamed video at SD and at HD quality, and caches one
 * answer per quality. isSupportAbsPlayback returns a cached answer if there is one. Otherwise,
 * when SolsConfig supplies a Marlin MediaDrm object, it requires Marlin support and, for HD, a
 * secure AVC decoder; without that object it falls back to getCapabilityFromDevice. The fallback
 * reads /system/etc/vu.cfg and, if that file cannot be opened, queries the platform
 * DeviceCapability API. createCacheAsync fills the cache for both qualities on a background
 * thread, so later calls can return without probing.
 */
package com.draratro.snei.vu.common;

import android.media.MediaCrypto;

import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.deviceidutil.DeviceInfoRetriever;
import com.velnenor.android.media.marlindrmlicenseservice.Constants;
import com.velnenor.snp.video.capability.DeviceCapability;
import com.velnenor.snp.video.capability.PlaybackCapability;
import com.velnenor.snp.video.capability.VideoQualityCapability;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class SolsDeviceCapabilityChecker {
    public static enum VideoType {
        SD,
        HD
    };

    private static final String DECORDER_MIME = "video/avc";

    private static final String CFG_KEY_VU_ABS_SUPPORT = "VU_ABS_SUPPORT";
    private static final String CFG_KEY_VU_HD_SUPPORT = "VU_HD_SUPPORT";
    private static final String CFG_PATH = "/system/etc/vu.cfg";

    /**
     * Accessed only through the two synchronized helpers, so the background cache thread and other
     * callers never touch this HashMap at the same time.
     */
    private Map<VideoType, Boolean> mCapabilities = new HashMap<VideoType, Boolean>();

    public void createCacheAsync() {

        Thread thread = new Thread("createDeviceCapabilityCacheThread") {

            @Override
            public void run() {

                // Probing each VideoType in turn stores both the SD and HD answers. The thread
                // returns nothing; its results are seen only through later cache hits.
                for (VideoType videoType : VideoType.values()) {
                    isSupportAbsPlayback(videoType);
                }
            }
        };
        thread.start();
    }

    public boolean isSupportAbsPlayback(VideoType videoType) {

        boolean result = false;

        // Cache Check
        Boolean cachedResult = getCachedCapabilities(videoType);
        if (cachedResult != null) {
            result = cachedResult;
        }
        else {
            boolean checkResult = false;
            Object mediaDrm = SolsConfig.getMediaDrmForMarlin();
            if (mediaDrm != null) {
                // Marlin判定
                checkResult = DeviceInfoRetriever.isMarlinSupported();

                if (checkResult) {
                    // HDの場合、Securely Decode to a Surface判定
                    if (videoType == VideoType.HD) {
                        checkResult = isHDSupported();
                    }
                }
            }
            else {
                checkResult = getCapabilityFromDevice(videoType);
            }

            // False is cached as well as true, so a probe that finds no support is not repeated on
            // later calls for that quality.
            setCapabilities(videoType, checkResult);
            result = checkResult;
        }

        return result;
    }

    private synchronized Boolean getCachedCapabilities(VideoType videoType) {
        return mCapabilities.get(videoType);
    }

    private synchronized void setCapabilities(VideoType videoType, boolean value) {
        mCapabilities.put(videoType, value);
    }

    private boolean getCapabilityFromDevice(VideoType videoType) {
        boolean result = false;

        /**
         * If the property file is loaded successfully, returned value of the
         * "VU_ABS_SUPPORT"(for ABS playback)/"VU_HD_SUPPORT"(for HD) are used.
         */
        Properties prop = loadConfig();
        // prop is null only when the file could not be opened. A read error after opening still
        // yields a Properties object, possibly empty, so this config branch is still taken.
        if (prop != null) {
            /**
             * Check the "VU_ABS_SUPPORT" property. If "VU_ABS_SUPPORT" is true, HD/SD ABS store
             * content is supported. And check the "VU_HD_SUPPORT" for HD content. If "VU_HD_SUPPORT"
             * is false, SD is only supported.
             */
            boolean isAbsSupported = Boolean.parseBoolean(prop.getProperty(CFG_KEY_VU_ABS_SUPPORT));
            // Boolean.parseBoolean gives true only for "true", in any letter case, so a missing
            // key or any other value counts as false. With VU_ABS_SUPPORT=true and
            // VU_HD_SUPPORT=false, SD yields true and HD false. With VU_ABS_SUPPORT false, both
            // qualities yield false.
            boolean isHdSupported = Boolean.parseBoolean(prop.getProperty(CFG_KEY_VU_HD_SUPPORT));

            if (isAbsSupported) {
                if (VideoType.HD == videoType) {
                    result = isHdSupported;
                }
                else {
                    result = true;
                }
            }
        }
        else {
            /**
             * Property file is not found.
             */
            try {
                // Both catches below leave result false, so a device that lacks the capability
                // classes or does not implement the API is treated as unsupported.
                PlaybackCapability absPlaybackCapability;
                VideoQualityCapability videoQualistCapability;

                // check ABS playback capability:
                absPlaybackCapability = DeviceCapability.get(DeviceCapability.PlaybackType.ABS);

                PlaybackCapability.VideoQuality quality;
                switch (videoType) {
                    case HD:
                        quality = PlaybackCapability.VideoQuality.HD;
                        break;
                    // Any quality other than HD, which here means SD, maps to the platform's SD
                    // quality.
                    default:
                        quality = PlaybackCapability.VideoQuality.SD;
                        break;
                }

                videoQualistCapability = absPlaybackCapability.get(quality);
                // Support needs both the ABS playback type and the requested quality to report it.
                if (absPlaybackCapability.isSupported() && videoQualistCapability.isSupported()) {
                    result = true;
                }
            } catch( NoClassDefFoundError error) {
                /**
                 * There is device that can't get NoClassDefFoundError capabilities.
                 */
            } catch (UnsupportedOperationException e) {
                /**
                 * There is device that can't get UnsupportedOperationException capabilities.
                 */
                SolsLog.e(SolsConstants.TAG, getClass().getSimpleName() + ": " + e.toString());
            }
        }

        return result;
    }

    private Properties loadConfig() {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        Properties prop = null;

        try {
            fis = new FileInputStream(CFG_PATH);

            isr = new InputStreamReader(fis, Charset.defaultCharset());

            prop = new Properties();
            prop.load(isr);
        } catch (FileNotFoundException e) {
            /**
             * Property file is not found.
             */
        } catch (IOException e) {
            /**
             * Exception of IO.
             */
            SolsLog.e(SolsConstants.TAG, getClass().getSimpleName() + ": " + e.toString());
        } finally {
            /**
             * Close the FileInputStream and InputStreamReader.
             */
            try {
                if (fis != null) {
                    fis.close();
                }

                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                SolsLog.e(SolsConstants.TAG, getClass().getSimpleName() + ": " + e.toString());
            }
        }

        return prop;
    }

    /**
     * Builds a MediaCrypto for the Marlin UUID, using the UUID's string form in UTF-8 as init
     * data, and asks whether AVC decoding needs a secure decoder component. Any exception during
     * construction leaves crypto null and the result false.
     */
    private boolean isHDSupported() {
        boolean result = false;
        MediaCrypto crypto = null;
        try {
            UUID uuid = Constants.MBB_UUID;
            crypto = new MediaCrypto(uuid, uuid.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            SolsLog.e(SolsConstants.TAG, getClass().getSimpleName() + ": " + e.toString());
        }

        if (crypto != null) {
            result = crypto.requiresSecureDecoderComponent(DECORDER_MIME);
        }
        return result;
    }
}
