/*
 * Names the shared preference file and the string keys under which common settings are stored. The
 * key strings, not the constant names, are what gets persisted, so editing a string orphans any
 * value saved under it.
 */
package com.draratro.snei.vu.common.settingmanager;

/**
* Preference names and keys for the solscommon preference.
*/
public class SolsPreferenceKeys {

    protected static final String SOLS_SETTINGS_PACKAGE_NAME = "com.draratro.snei.vu.common.settingmanager";

    /**
     * The file name equals SOLS_PACKAGE_PREFIX followed by "_preferences", but it is a separate
     * literal, so changing the prefix leaves it unchanged.
     */
    protected static final String PREF_COMMON_NAME = "com.draratro.snei.vu_preferences";

    /**
     * The only public constant here; the others are visible only within this package and to
     * subclasses.
     */
    public static final String SOLS_PACKAGE_PREFIX = "com.draratro.snei.vu";

    // drawer open/close
    protected static final String KEY_SHOW_DRAWER = "show_drawer";

    protected static final String KEY_SHOW_APP_MOVED_TO_SD_WARNING = "show_app_moved_to_sd_warning";

    protected static final String KEY_DL_WIFIONLY_ALERT = "dl_wifionly_alert";

    protected static final String KEY_DL_OTHER_DEVICES_ALERT = "dl_other_devices_alert";

    protected static final String KEY_SHOW_USAGE_WARNING = "show_usage_warning";

    protected static final String KEY_WISHLIST_DIRTY_FLAG = "wishlist_dirty_flag";

    protected static final String KEY_SHOW_REQUIRE_PASSWD_WARNING = "show_reqire_passwd_warning";

    protected static final String KEY_PASSWD_AUTO_SIGNIN = "passwd_auto_signin";

    protected static final String KEY_LANGUAGE_FOR_AUTOGUEST = "language_for_autoguest";

    protected static final String KEY_COUNTRY_FOR_AUTOGUEST = "country_for_autoguest";

    protected static final String KEY_SHOW_WELCOME_SCREEN = "show_welcome_screen";

    protected static final String KEY_START_PREVIEW_AUTOMATICALLY = "setting_start_preview_automatically";

}
