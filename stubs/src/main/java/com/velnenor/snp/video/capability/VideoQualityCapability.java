/*
 * Stand-in for the device vendor's video capability library: one video quality's capability.
 */
package com.velnenor.snp.video.capability;

public final class VideoQualityCapability {
    VideoQualityCapability() {
    }

    public boolean isSupported() {
        return true;
    }
}
