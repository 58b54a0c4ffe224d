/*
 * Reads per-use-case network restrictions from a settings content provider and answers whether
 * preview or commercial streaming may use only Wi-Fi. initialize must run before
 * isRestrictedToWiFiOnly: it queries the provider, turns each answer into a restriction string and
 * stores the strings in the shared SolsConfigData, where a non-null map marks loading as done.
 * Outside commercial mode, debug settings can override the stored answer. The data usage warning
 * flag is read from a resource and cached in the same shared instance.
 */
package com.draratro.snei.vu.common.config;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;

import java.util.HashMap;
import java.util.Map;

public class SolsOperatorConfig {

    protected static final String MAPKEY_WIFI_RESTRECTED = "wifi-restricted";
    private static final String VALUE_ALLOWED_NETWORKTYPE_ANY = "any";
    private static final String VALUE_ALLOWED_NETWORKTYPE_WIFIONLY = "wifi-only";

    private SolsOperatorConfig() {
    }

    public static enum Usecase {
        PREVIEW, COMMERCIAL
    }

    /**
     * Queries both provider rows for a value column; 1 means Wi-Fi only and any other integer
     * means any network, while a failed query or a cursor with no row or no such column keeps the
     * default.
     */
    private static Map<SolsOperatorConfig.Usecase, String> getOperatorConfig(final Context context) {
        /*
         * Retrieve configuration data applied in Settings application.
         */
        final Uri prevUri = Uri
                .parse("content://com.sonyericsson.video.settings.vusettingsprovider/preview");
        final Uri commUri = Uri
                .parse("content://com.sonyericsson.video.settings.vusettingsprovider/commercial");
        final String[] projection = new String[] {
            "value"
        };
        Cursor prevCursor = null;
        Cursor commCursor = null;

        // Defaults used when the provider gives nothing: preview allows any network, commercial is
        // Wi-Fi only.
        String prevType = VALUE_ALLOWED_NETWORKTYPE_ANY;
        String commType = VALUE_ALLOWED_NETWORKTYPE_WIFIONLY;

        // A SecurityException from either query skips the rest of the try, so if the first query
        // throws, both cursors stay null and both defaults are used.
        try {
            prevCursor = context.getContentResolver()
                    .query(prevUri, projection, null, null, null);
            commCursor = context.getContentResolver()
                    .query(commUri, projection, null, null, null);
        } catch (SecurityException e) {
            SolsLog.e("SOLS", "security error to retrieve data");
        }

        if (prevCursor != null) {
            if (prevCursor.moveToFirst() && prevCursor.getColumnIndex("value") != -1) {
                final int wifiOnly = prevCursor.getInt(prevCursor
                        .getColumnIndex("value"));
                if (wifiOnly == 1) {
                    prevType = VALUE_ALLOWED_NETWORKTYPE_WIFIONLY;
                } else {
                    prevType = VALUE_ALLOWED_NETWORKTYPE_ANY;
                }
            } else {
                SolsLog.e("SOLS", "fail to locate cursor");
            }
            prevCursor.close();
        } else {
            SolsLog.e("SOLS", "fail to retrieve cursor");
        }

        if (commCursor != null) {
            if (commCursor.moveToFirst() && commCursor.getColumnIndex("value") != -1) {
                final int wifiOnly = commCursor.getInt(commCursor
                        .getColumnIndex("value"));
                if (wifiOnly == 1) {
                    commType = VALUE_ALLOWED_NETWORKTYPE_WIFIONLY;
                } else {
                    commType = VALUE_ALLOWED_NETWORKTYPE_ANY;
                }
            } else {
                SolsLog.e("SOLS", "fail to locate cursor");
            }

            commCursor.close();
        } else {
            SolsLog.e("SOLS", "fail to retrieve cursor");
        }

        // Both keys are always put, so initialize never stores a null restriction string.
        final Map<Usecase, String> config = new HashMap<Usecase, String>();
        config.put(Usecase.PREVIEW, prevType);
        config.put(Usecase.COMMERCIAL, commType);

        return config;
    }

    /**
     * Only a call that finds no cached value reads the resource; a missing resource caches false,
     * so later calls return false without retrying.
     */
    public static boolean isShownDataUsageWarning(final Context context) {
        final SolsConfigData pool = SolsConfigData.getInstance();
        Boolean ret = pool.getIsShownDataUsageWarning();
        if (ret == null) {
            ret = false;
            try {
                ret = getBoolean(context, R.bool.show_advice_of_charge);
            } catch (Resources.NotFoundException e) {
                SolsLog.e("SOLS", "data usage warning config is not found");
            }
            pool.setIsShownDataUsageWarning(ret);
        }
        return ret;
    }

    /**
     * Initializes the internal configuration data.
     *
     * @param context the context for retrieving a configuration data.
     */
    public static synchronized void initialize(final Context context) {
        final SolsConfigData pool = SolsConfigData.getInstance();
        // While the operator map is non-null this does nothing, so the provider is not queried
        // again and later changes in the settings are not picked up.
        if (pool.getOperatorData() == null) {
            final Map<Usecase, String> config = getOperatorConfig(context);

            final Map<Usecase, Map<String, String>> allUsecaseMap = new HashMap<Usecase, Map<String, String>>();

            final Map<String, String> previewMap = new HashMap<String, String>();
            previewMap.put(SolsOperatorConfig.MAPKEY_WIFI_RESTRECTED,
                    config.get(Usecase.PREVIEW));
            allUsecaseMap.put(Usecase.PREVIEW, previewMap);

            final Map<String, String> commercialMap = new HashMap<String, String>();
            commercialMap.put(SolsOperatorConfig.MAPKEY_WIFI_RESTRECTED,
                    config.get(Usecase.COMMERCIAL));
            allUsecaseMap.put(Usecase.COMMERCIAL, commercialMap);

            pool.setOperatorData(allUsecaseMap);
        }
    }

    /**
     * Only reports whether the operator map has been stored; it does not start loading.
     */
    public static boolean isInitialized() {
        boolean ret = false;
        final SolsConfigData pool = SolsConfigData.getInstance();
        if (pool.getOperatorData() != null) {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns the WiFi restriction for the given use-case.
     *
     * @param context the context for reading the debug settings.
     * @param usecase the use-case of the streaming.
     * @return true if only WiFi communication is allowed or the status is unknown, false if any
     *         network type is allowed.
     * @throws IllegalStateException if not initialized.
     */
    public static boolean isRestrictedToWiFiOnly(final Context context, final Usecase usecase) {
        // Starts at true so that a missing use case entry or any value other than the exact string
        // any yields Wi-Fi only.
        boolean ret = true;
        final SolsConfigData pool = SolsConfigData.getInstance();
        final Map<Usecase, Map<String, String>> allUsecaseMap = pool.getOperatorData();
        if (allUsecaseMap == null) {
            throw new IllegalStateException("SolsOperatorConfig not initialized.");
        }

        final Map<String, String> singleUsecaseMap = allUsecaseMap.get(usecase);
        if (singleUsecaseMap != null) {
            final String setting = singleUsecaseMap.get(MAPKEY_WIFI_RESTRECTED);
            if (VALUE_ALLOWED_NETWORKTYPE_ANY.equals(setting)) {
                ret = false;
            }
        }

        // In non-commercial mode a non-null debug value replaces the stored answer; example: a
        // provider value of 0 for preview stores any and gives false, but a debug setting of true
        // turns the result into true.
        if (!SolsConfig.commercialMode()) {
            Boolean debugValue;
            if (usecase == Usecase.PREVIEW) {
                debugValue = DebugModeUtils.isPreviewWiFiOnlyRestricted(context);
            } else {
                debugValue = DebugModeUtils.isCommercialWiFiOnlyRestricted(context);
            }
            if (debugValue != null) {
                ret = debugValue;
            }
        }
        return ret;
    }

    /**
     * Lets Resources.NotFoundException reach isShownDataUsageWarning, which catches it and falls
     * back to false.
     */
    private static boolean getBoolean(final Context context, final int resourceId)
            throws Resources.NotFoundException {
        return context.getResources().getBoolean(resourceId);
    }
}
