/*
 * Stand-in for the device vendor's video capability library (a device API no registry serves):
 * the device it stands for plays adaptive streams in SD and HD.
 */
package com.velnenor.snp.video.capability;

public final class DeviceCapability {
    public enum PlaybackType { ABS }

    private DeviceCapability() {
    }

    public static PlaybackCapability get(PlaybackType type) {
        return new PlaybackCapability();
    }
}
