/*
 * Compile-time defaults for the common preference values. The class holds only constants, one per
 * setting, and has no methods.
 */
package com.draratro.snei.vu.common.settingmanager;

/**
 * The default value class for the solscommon preference.
 */
public class SolsCommonDefaultSettings {

    /**
     * Kept as the String "1" rather than an int, so any comparison against it is a text
     * comparison.
     */
    public static final String SOLS_COMMON_DEFAULT_VERSION = "1";

    /**
     * The one non-primitive default here; it ties this class to the StorageLocation enum nested in
     * SolsSettingsMgr.
     */
    public static final SolsSettingsMgr.StorageLocation STORAGE_LOCATION_DEFAULT_SETTING = SolsSettingsMgr.StorageLocation.INTERNAL;

    public static final boolean PASSWD_REMEMBER_DEFAULT_SETTING = false;

    public static final boolean SHOW_WELCOME_SCREEN_DEFAULT_SETTING = true;

    public static final boolean SHOW_DRAWER_DEFAULT_SETTING = true;

    public static final boolean SHOW_USAGE_WARNING_DEFAULT_SETTING = true;

    /**
     * Both download alerts default to off, whereas the warning and screen flags below default to
     * showing.
     */
    public static final boolean DL_WIFIONLY_ALERT_DEFAULT_SETTING = false;

    public static final boolean DL_OTHER_DEVICES_ALERT_DEFAULT_SETTING = false;

    public static final boolean WIFIONLY_CONNECTION_FOR_TRAILER_DEFAULT_SETTING = true;

    public static final boolean SHOW_STORAGE_LOCATION_DEFAULT_SETTING = true;

    public static final boolean START_PREVIEW_AUTOMATICALLY_DEFAULT_SETTING = true;

    // indicate whether wish list dirty flag is set or not
    public static final boolean WISHLIST_DIRTY_FLAG_DEFAULT_SETTING = false;

    public static final boolean AUTO_SIGNIN_DEFAULT_SETTING = true;

    public static final boolean SHOW_REQUIRE_PASSWD_WARNING_DEFAULT_SETTING = true;

    public static final boolean SHOW_APP_MOVED_TO_SD_WARING_DEFAULT_SETTING = true;

}
