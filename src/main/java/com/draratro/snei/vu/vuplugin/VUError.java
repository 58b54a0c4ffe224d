package com.draratro.snei.vu.vuplugin;

/**
 * VUError will return if any error happens.
 */
public enum VUError {
    /** No error for now */
    SUCCESS(0),

    /* common */
    /** Unclassified error occurs */
    ERROR_UNKNOWN(1),
    /** Session has been expired */
    ERROR_SESSION_EXPIRED(2),
    /** NPAM error occurs */
    ERROR_NPAM(3),
    /** Operation is not permitted */
    ERROR_NOT_PERMITTED(4),

    /* download */
    /** Fatal error occurs */
    ERROR_FATAL(101),
    /** Storage is full in internal memory */
    ERROR_STORAGE_FULL_INTERNAL(102),
    /** Storage is full in external(SD card) memory */
    ERROR_STORAGE_FULL_EXTERNAL(103),
    /** Storage is unwritable in external(SD card) memory */
    ERROR_STORAGE_NOT_WRITABLE(104),
    /** The country code of device and server do not match */
    ERROR_DIFFERENT_COUNTRY(105),
    /** The device has been registered as maximum number of device */
    ERROR_REGISTERED_MAX_NUM_OF_DEVICE(106),
    /** Network error occurs */
    ERROR_NETWORK_CONNECTION(107),
    /** Target content is already in storage */
    ERROR_OVERWRITE(108),
    /** Any storage is not found */
    ERROR_NO_STORAGE(109),
    /** Invalid account */
    ERROR_INVALID_ACCOUNT(110),
    /** Suspended account */
    ERROR_SUSPENTED_ACCOUNT(111),
    /** Suspended device */
    ERROR_SUSPENTED_DEVICE(112),
    /** Fail to download license */
    ERROR_OBTAIN_LICENSE(113),
    /** Registered with another account	 */
    ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT(114),
    /** Content not found */
    ERROR_CONTENT_NOT_FOUND(115),
    /** Service has been stopped */
    ERROR_SERVICE_STOPPED(116),
    /** Unknown error while downloading */
    ERROR_UNKNOWN_WHILE_DOWNLOAD(117),

    /* Paused */
    /** Downloading has been paused */
    PAUSED(201),
    /** Wifi access point is disconnected */
    PAUSED_WIFI_DISCONNECT(202),
    /** Battery level is low */
    PAUSED_LOW_BATTERY(203),
    /** The device is now in a phone call */
    PAUSED_DURING_CALL(204),
    /** Network connecting is disconnected */
    PAUSED_NETWORK_DISCONNECT(205),

    /* cancel */
    /** Downloading has been canceled */
    CANCELED(301),
    /**
     * This semicolon ends the constant list and must stay before the fields and constructor.
     */
    ;

    /**
     * Codes must stay unique, because fromCode returns the first constant in declaration order
     * with a matching code.
     */
    private int mCode;

    private VUError(final int code) {
        mCode = code;
    }

    /**
     * Gets VUError code
     *
     * @return Returns the VUError value in integer
     */
    public int code() {
        return mCode;
    }

    /**
     * Transfer integer to VUError
     *
     * @param code VUError number in integer where we want to transfer to VUError enum
     * @return Relative VUError value. If there is no the relative value, this returns ERROR_UNKNOWN value.
     */
    public static VUError fromCode(int code) {
        // The codes are grouped: 0 is success, 1-4 common, 1xx download, 2xx paused, 3xx canceled.
        // An unmatched code falls back to ERROR_UNKNOWN. For example, fromCode(999) and
        // fromCode(1) both give ERROR_UNKNOWN, so callers cannot tell them apart.
        VUError ret = VUError.ERROR_UNKNOWN;
        for (VUError error : VUError.values()) {
            if (code == error.code()) {
                ret = error;
                break;
            }
        }
        return ret;
    }
}
