/*
 * Reads and writes debug-mode settings kept in the app's default SharedPreferences, and turns the
 * stored labels and flags into values callers can use directly. Each getter re-reads its key on
 * every call and falls back to a default (null, false, an empty string or 0) when the key is
 * absent. Nothing is cached in the class, so a change shows up on the next call. String-valued
 * settings hold display labels, which the getters compare with equals against the constants below
 * to produce tri-state Booleans, update codes and version strings. The setters and reset write
 * back through an Editor.
 */
package com.draratro.snei.vu.common.debugmodesettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DebugModeUtils {

    // PreferenceNames
    static final String KEY_NP_ENV = "np_env";
    static final String KEY_NP_ENV_NPAM = "np_env_npam";
    static final String KEY_NAV_ONLY_NP = "nav_only_np";
    static final String KEY_MOVIE_VERSION = "movie_version";
    static final String KEY_VDS_VERSION = "vds_version";
    static final String KEY_NPAM_VERSION = "npam_version";
    static final String KEY_SYSTEM_INFORMATION = "system_information";
    static final String KEY_CLEAR_USER_DATA = "clear_user_data";
    static final String KEY_CLEAR_GUEST_DATA = "clear_guest_data";
    static final String KEY_IGNORE_GEO_FILTER = "ignore_geofilter";
    static final String KEY_IGNORE_SIGCHECK_VUPLUGIN = "ignore_signature_check_for_beacon";
    static final String KEY_COUNTRY = "country";
    static final String KEY_ACCEPTANCE_OF_EULA = "acceptance_of_eula";
    static final String KEY_UPDATE_CONTROL = "update_control";
    static final String KEY_PLATFORM_TYPE = "platform_type";
    static final String KEY_DUMMY_DUID = "dummy_duid";
    static final String KEY_NOT_USE_NPAM = "not_use_npam";
    static final String KEY_NOT_USE_STORAGEMANAGER = "not_use_storagemanager";
    static final String KEY_DEEP_LINK_DOMAIN = "deep_link_domain";
    /**
     * The ad clock is split across two long keys, one holding a date and one a time, both in epoch
     * milliseconds; getAdClock merges them into one Date.
     */
    static final String KEY_AD_CLOCK_DATE = "ad_clock_date";
    static final String KEY_AD_CLOCK_TIME = "ad_clock_time";
    /**
     * These two keys hold one of the three RESTRICTED_WIFIONLY labels rather than a boolean, so an
     * unset choice can be told apart from an explicit true or false.
     */
    static final String KEY_RESTRICTED_WIFIONLY_PREVIEW = "restricted-to-wifionly-preview";
    static final String KEY_RESTRICTED_WIFIONLY_COMMERCIAL = "restricted-to-wifionly-commercial";
    static final String KEY_GA_TRACKING_FOR_DEBUG = "ga_tracking_for_debug";
    static final String KEY_GA_TRACKING_ALWAYS_SEND = "ga_tracking_always_send";

    // values for 'update_control'
    static final String UPDATE_CONTROL_VALUE_DEFAULT = "Update by Version";
    /**
     * Matching is an exact equals, so stored text must equal these labels character for character,
     * including case and spaces. UPDATE_CONTROL_VALUE_DEFAULT needs no branch of its own: like an
     * unset or unknown value it falls through to 0 and to an empty version.
     */
    static final String UPDATE_CONTROL_VALUE_FORCE_VU = "Force Update(VU)";
    static final String UPDATE_CONTROL_VALUE_FORCE_MOVIE = "Force Update(Movie)";
    static final String UPDATE_CONTROL_VALUE_NEVER = "Never Update";

    // values for 'platform_type'
    private static final String DEFAULT_PLATFORM_TYPE = "Default (XPERIA or ST)";

    // values for the wifi-only restriction keys
    static final String RESTRICTED_WIFIONLY_VALUE_DEFAULT = "Load From Customization";
    /**
     * The setters write RESTRICTED_WIFIONLY_VALUE_DEFAULT for a null choice. The getters match
     * only these two labels, so that default reads back as null, as does any other text.
     */
    static final String RESTRICTED_WIFIONLY_VALUE_WIFIONLY = "Force Wifi Only";
    static final String RESTRICTED_WIFIONLY_VALUE_ANY = "Force Any";

    // custom version values
    private static final String FORCE_UPDATE_APKVERSION = "0.5.0";
    private static final String NEVER_UPDATE_APKVERSION = "999.99.99";

    // deep link url
    private static final String ALTERNATE_DEEP_LINK_URL = "http://p0.dl.playstation.net/p0/psns/psnschk.htm?a=";

    /**
     * Get the value of DebugSettings "np_env"
     */
    public static String getNpEnv(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        String npEnv = pref.getString(KEY_NP_ENV, null);

        if (npEnv != null) {
            // The value is trimmed and its remaining spaces turned into %20 only when it contains
            // a space, so ' dev 1 ' becomes 'dev%201'. A value without spaces is returned as
            // stored, and an unset key gives null.
            if (npEnv.indexOf(" ") != -1) {
                npEnv = npEnv.trim().replace(" ", "%20");
            }
        }
        return npEnv;
    }

    /**
     * Get the value of DebugSettings "nav_only_np"
     */
    public static boolean getNavOnlyNp(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        return pref.getBoolean(KEY_NAV_ONLY_NP, false);
    }

    /**
     * Get the value of DebugSettings "ad_clock"
     */
    public static Date getAdClock(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);

        // Both parts default to -1 and either one missing yields null, so a stored value of
        // exactly -1 also counts as unset.
        final Long date = pref.getLong(KEY_AD_CLOCK_DATE, -1);
        final Long time = pref.getLong(KEY_AD_CLOCK_TIME, -1);

        if (date == -1 || time == -1) {
            return null;
        } else {
            // The date pref supplies only year, month and day, and the time pref only hour and
            // minute, each read in the default time zone. For example, a date on some day and a
            // time whose local clock shows 14:30 combine into that day at 14:30:00.
            Calendar calDate = Calendar.getInstance();
            calDate.setTimeInMillis(date);

            Calendar calTime = Calendar.getInstance();
            calTime.setTimeInMillis(time);

            GregorianCalendar cal = new GregorianCalendar();
            // clear() zeroes every field first, so the result carries no seconds or milliseconds
            // left over from the current time.
            cal.clear();

            cal.set(calDate.get(Calendar.YEAR),
                    calDate.get(Calendar.MONTH),
                    calDate.get(Calendar.DAY_OF_MONTH),
                    calTime.get(Calendar.HOUR_OF_DAY),
                    calTime.get(Calendar.MINUTE),
                    0);

            return cal.getTime();
        }
    }

    /**
     * Get the setting about ignoring geo filter.
     * 
     * @param applicationContext
     * @return true if ignore GEO filter
     */
    public static boolean getIgnoreGeoFilterSetting(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        return pref.getBoolean(KEY_IGNORE_GEO_FILTER, false);
    }

    /**
     * Get the setting about ignoring signature check in VuPlugin.
     * 
     * @param applicationContext
     * @return true if ignoring signature check in beacon
     */
    public static boolean getIgnoreSignatureCheckSetting(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        return pref.getBoolean(KEY_IGNORE_SIGCHECK_VUPLUGIN, false);
    }

    /**
     * Get Country Code
     * 
     * @param applicationContext
     * @return Country Code
     */
    public static String getCountryCode(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        String countryCode = pref.getString(KEY_COUNTRY, null);

        if (countryCode != null) {
            // Locale.US keeps the upper-casing independent of the device locale, so 'jp' becomes
            // 'JP' on any device.
            countryCode = countryCode.toUpperCase(Locale.US);
        }

        return countryCode;
    }

    /**
     * Get Acceptance of the user for EULA
     * 
     * @param applicationContext
     * @return True if user accepted EULA
     */
    public static boolean getAcceptanceOfEULA(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        return pref.getBoolean(KEY_ACCEPTANCE_OF_EULA, false);
    }

    /**
     * Set Acceptance of the user for EULA
     * 
     * @param applicationContext
     * @param state
     *            True if user accepted EULA
     */
    public static void setAcceptanceOfEULA(final Context applicationContext, final boolean state) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_ACCEPTANCE_OF_EULA, state);
        // commit writes synchronously, unlike the apply calls elsewhere, so the acceptance is
        // stored by the time this returns.
        editor.commit();
    }

    /**
     * Get the value of DebugSettings "update_control"
     *
     * @param applicationContext
     * @return Update Control string
     */
    static String getUpdateControl(final Context applicationContext) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Returns the raw label, or null when unset; getUpdateType and getCustomApkVersion
        // interpret it.
        return pref.getString(KEY_UPDATE_CONTROL, null);
    }

    /**
     * @return 0 : DebugMode Off, Update By Version or updateControl string is un-understandable
     *   2 : Force Update(VU)
     *   3 : Force Update(Movie)
     *   4 : Never Update
     */
    public static int getUpdateType(final Context applicationContext) {
        String updateControl = getUpdateControl(applicationContext);
        // Starts at 0, which covers an unset key, the default label and any unknown text. Only the
        // three other labels change it, so the result is always 0, 2, 3 or 4.
        int update_type = 0;

        if (UPDATE_CONTROL_VALUE_FORCE_VU.equals(updateControl)) {
            update_type = 2;
        } else if (UPDATE_CONTROL_VALUE_FORCE_MOVIE.equals(updateControl)) {
            update_type = 3;
        } else if (UPDATE_CONTROL_VALUE_NEVER.equals(updateControl)) {
            update_type = 4;
        }
        return update_type;
    }

    /**
     * @param applicationContext
     * @return "" : DebugMode Off or Update_Type is 0 or 3
     *  "0.5.0" : Force Update(VU)
     *  "999.99.99" : Never Update
     */
    public static String getCustomApkVersion(final Context applicationContext) {
        String updateControl = getUpdateControl(applicationContext);
        // Force Update(Movie) is not matched here, so it yields the empty string like the default.
        // For the same setting, Never Update gives 999.99.99 here while getUpdateType gives 4.
        String ret = "";
        if (UPDATE_CONTROL_VALUE_FORCE_VU.equals(updateControl)) {
            ret = FORCE_UPDATE_APKVERSION;
        } else if (UPDATE_CONTROL_VALUE_NEVER.equals(updateControl)) {
            ret = NEVER_UPDATE_APKVERSION;
        }
        return ret;
    }

    public static String getCustomPlatformType(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        String platformType = pref.getString(KEY_PLATFORM_TYPE, null);

        // The default label is mapped to null, the same as an unset key. Callers therefore see
        // null for no override and otherwise get the stored label unchanged.
        if(DEFAULT_PLATFORM_TYPE.equals(platformType)) {
            platformType = null;
        }
        return platformType;
    }

    public static String getDummyDuid(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        boolean useDummyDuid = pref.getBoolean(KEY_DUMMY_DUID, false);
        String dummyDuid = null;
        if(useDummyDuid) {
            // The fixed identifier is returned only when the flag is on; otherwise null means no
            // dummy value.
            dummyDuid = "0000000500660078303034343132333435363738393031";
        }
        return dummyDuid;
    }

    public static boolean disableNpam(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        boolean disableNpam = pref.getBoolean(KEY_NOT_USE_NPAM, false);
        return disableNpam;
    }

    public static boolean disableStorageManager(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        boolean disableStorageManager = pref.getBoolean(KEY_NOT_USE_STORAGEMANAGER, false);
        return disableStorageManager;
    }

    public static String getDeepLinkUrl(final Context applicationContext) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);
        // The flag selects between the alternate URL constant and an empty string, so callers get
        // "" rather than null when it is off.
        boolean useAlternateUrl = pref.getBoolean(KEY_DEEP_LINK_DOMAIN, false);
        String url = "";
        if(useAlternateUrl) {
            url = ALTERNATE_DEEP_LINK_URL;
        }
        return url;
    }

    public static Boolean isPreviewWiFiOnlyRestricted(final Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final String canOverwriteString = pref.getString(KEY_RESTRICTED_WIFIONLY_PREVIEW, null);

        // Tri-state result: true for the wifi-only label, false for the any label, and null when
        // the key is unset or holds the default label or other text.
        Boolean ret = null;

        if (RESTRICTED_WIFIONLY_VALUE_WIFIONLY.equals(canOverwriteString)) {
            ret = true;
        } else if (RESTRICTED_WIFIONLY_VALUE_ANY.equals(canOverwriteString)) {
            ret = false;
        }

        return ret;
    }

    public static void setPreviewWiFiOnlyRestriction(final Context context, final Boolean wifiOnly) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = pref.edit();

        // null writes the default label rather than removing the key, and both read back as null
        // through the getter. apply saves asynchronously, but the shared in-memory preferences
        // already hold the new value for later reads.
        if (wifiOnly == null) {
            editor.putString(
                    KEY_RESTRICTED_WIFIONLY_PREVIEW,
                    RESTRICTED_WIFIONLY_VALUE_DEFAULT);
        } else if (wifiOnly) {
            editor.putString(
                    KEY_RESTRICTED_WIFIONLY_PREVIEW,
                    RESTRICTED_WIFIONLY_VALUE_WIFIONLY);
        } else {
            editor.putString(
                    KEY_RESTRICTED_WIFIONLY_PREVIEW,
                    RESTRICTED_WIFIONLY_VALUE_ANY);
        }

        editor.apply();
    }

    public static Boolean isCommercialWiFiOnlyRestricted(final Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final String canOverwriteString = pref.getString(KEY_RESTRICTED_WIFIONLY_COMMERCIAL, null);

        Boolean ret = null;

        // Same tri-state mapping as isPreviewWiFiOnlyRestricted, applied to the commercial key.
        if (RESTRICTED_WIFIONLY_VALUE_WIFIONLY.equals(canOverwriteString)) {
            ret = true;
        } else if (RESTRICTED_WIFIONLY_VALUE_ANY.equals(canOverwriteString)) {
            ret = false;
        }

        return ret;
    }

    public static void setCommercialWiFiOnlyRestriction(final Context context, final Boolean wifiOnly) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = pref.edit();

        // Mirrors setPreviewWiFiOnlyRestriction for the commercial key: null, true and false map
        // to the default, wifi-only and any labels.
        if (wifiOnly == null) {
            editor.putString(
                    KEY_RESTRICTED_WIFIONLY_COMMERCIAL,
                    RESTRICTED_WIFIONLY_VALUE_DEFAULT);
        } else if (wifiOnly) {
            editor.putString(
                    KEY_RESTRICTED_WIFIONLY_COMMERCIAL,
                    RESTRICTED_WIFIONLY_VALUE_WIFIONLY);
        } else {
            editor.putString(
                    KEY_RESTRICTED_WIFIONLY_COMMERCIAL,
                    RESTRICTED_WIFIONLY_VALUE_ANY);
        }

        editor.apply();
    }

    public static boolean isGAEnabledOnBrownPhone(final Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, unlike the other flags, so this returns true until the setting is
        // explicitly stored as false.
        return pref.getBoolean(DebugModeUtils.KEY_GA_TRACKING_FOR_DEBUG, true);
    }

    public static boolean isAlwaysSendReportEnabled(final Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(DebugModeUtils.KEY_GA_TRACKING_ALWAYS_SEND, false);
    }

    public static void reset(final Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Removes only these ten keys. Update control, platform type, the NPAM and storage manager
        // switches, the wifi-only restrictions and the tracking flags keep their values. Clearing
        // the EULA key makes getAcceptanceOfEULA return false until it is set again.
        editor.remove(KEY_NP_ENV);
        editor.remove(KEY_NAV_ONLY_NP);
        editor.remove(KEY_AD_CLOCK_DATE);
        editor.remove(KEY_AD_CLOCK_TIME);
        editor.remove(KEY_IGNORE_GEO_FILTER);
        editor.remove(KEY_IGNORE_SIGCHECK_VUPLUGIN);
        editor.remove(KEY_COUNTRY);
        editor.remove(KEY_ACCEPTANCE_OF_EULA);
        editor.remove(KEY_DUMMY_DUID);
        editor.remove(KEY_DEEP_LINK_DOMAIN);
        editor.apply();
    }
}
