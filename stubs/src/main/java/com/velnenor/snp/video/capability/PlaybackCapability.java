/*
 * Stand-in for the device vendor's video capability library: one playback type's capability.
 */
package com.velnenor.snp.video.capability;

public final class PlaybackCapability {
    public enum VideoQuality { SD, HD }

    PlaybackCapability() {
    }

    public boolean isSupported() {
        return true;
    }

    public VideoQualityCapability get(VideoQuality quality) {
        return new VideoQualityCapability();
    }
}
