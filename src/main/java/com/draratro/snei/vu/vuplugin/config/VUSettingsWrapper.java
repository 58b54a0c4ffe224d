/*
 * Reads and writes player settings held by a content provider, where each setting lives at its own
 * URI as a single row with one "value" column. Public getters go through getIntValue or
 * getStringValue, which query that row and fall back to a default when the query fails or returns
 * nothing; booleans travel the int path as 0 or 1. Setters wrap the new value in ContentValues and
 * report whether the provider updated at least one row. Three debug URIs can be watched through
 * one shared observer from DebugModeSettings, which is registered and unregistered as a pair.
 */
package com.draratro.snei.vu.vuplugin.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.device.Storage;

public class VUSettingsWrapper {

    private static final String BASE_URI = "content://com.sonyericsson.video.settings.vusettingsprovider/";

    private static final String URI_BIRTHDAY =
            "content://com.sonyericsson.video.settings.vusettingsprovider/birthday";

    private static final String URI_DEBUG_COUNTRY =
            "content://com.sonyericsson.video.settings.vusettingsprovider/vu_debug_country_prefs";

    private static final String URI_DEBUG_IGNORE_GEOFILTER =
            "content://com.sonyericsson.video.settings.vusettingsprovider/vu_debug_ignore_geofilter_prefs";

    private static final String URI_DEBUG_NP_ENV =
            "content://com.sonyericsson.video.settings.vusettingsprovider/vu_debug_np_env_prefs";

    /**
     * Only the "value" column is requested, and both readers look that column up by the same name.
     */
    private static final String[] PROJECTION = new String[] {
        "value"
    };

    /**
     * Defaults to true, so the storage choice stays enabled when the provider cannot be read.
     */
    public static boolean isStorageSelectable(Context context) {
        return getBooleanValue(context,
                "content://com.sonyericsson.video.settings.vusettingsprovider/ask_storage_location", true);
    }

    /**
     * Returns the stored ordinal of a Storage.StorageType, falling back to the ordinal of INTERNAL
     * when the row is missing or the query throws.
     */
    public static int getDefaultStorage(Context context) {
        return getIntValue(context, "content://com.sonyericsson.video.settings.vusettingsprovider/storage_location",
                Storage.StorageType.INTERNAL.ordinal());
    }

    /**
     * May return null, because getStringValue has no fallback other than null.
     */
    public static String getBirthday(Context context) {
        return getStringValue(context, URI_BIRTHDAY);
    }

    /**
     * Like the other string getters, this yields null when the setting is absent or cannot be
     * read.
     */
    public static String getDebugNpEnv(Context context) {
        return getStringValue(context, URI_DEBUG_NP_ENV);
    }

    public static String getDebugCountry(Context context) {
        return getStringValue(context, URI_DEBUG_COUNTRY);
    }

    /**
     * Defaults to false, so the geo filter stays applied unless the provider holds a non-zero
     * value.
     */
    public static boolean getDebugIgnoreGeoFilter(Context context) {
        return getBooleanValue(context, URI_DEBUG_IGNORE_GEOFILTER, false);
    }

    /**
     * Maps the boolean default to 1 or 0 so that a failed read returns it unchanged; on the way
     * back any non-zero int counts as true, so a stored 2 reads as true.
     */
    private static boolean getBooleanValue(Context context, String uri, boolean defaultValue) {
        final int intValue;
        if (defaultValue) {
            intValue = 1;
        } else {
            intValue = 0;
        }
        final int returnValue = getIntValue(context, uri, intValue);
        return (returnValue == 0) ? false : true;
    }

    /**
     * Any exception from the resolver or the cursor is logged and swallowed, so callers get either
     * the first row's value or defaultValue; the cursor is closed in finally on both paths.
     */
    private static int getIntValue(Context context, String uri, int defaultValue) {
        int ret = defaultValue;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse(uri),
                    PROJECTION,
                    null,
                    null,
                    null);
            // moveToFirst is false for an empty result, which keeps ret at the default; only the
            // first row is read even if more exist.
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(
                        cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            Logger.e("getIntValue", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Uses the same query pattern as getIntValue, but both a missing row and a failure yield null,
     * so callers must handle null.
     */
    private static String getStringValue(Context context, String uri) {
        String ret = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse(uri),
                    PROJECTION,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnId = cursor.getColumnIndex("value");
                ret = cursor.getString(columnId);
            }
        } catch (Exception e) {
            Logger.e("getStringValue", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * The flag is stored as a Boolean ContentValue; how it maps to the 0 or 1 that getBooleanValue
     * reads is left to the provider.
     */
    public static boolean setIsStorageSelectable(Context context, boolean isSelectable) {
        final ContentValues values = new ContentValues();
        values.put("value", isSelectable);
        return updateValues(context,
                "content://com.sonyericsson.video.settings.vusettingsprovider/ask_storage_location", values);
    }

    /**
     * storageType is expected to be a Storage.StorageType ordinal, matching what getDefaultStorage
     * returns.
     */
    public static boolean setDefaultStorage(Context context, int storageType) {
        final ContentValues values = new ContentValues();
        values.put("value", storageType);
        return updateValues(context, "content://com.sonyericsson.video.settings.vusettingsprovider/storage_location",
                values);
    }

    /**
     * Returns true only when the provider reports at least one changed row; unlike the readers,
     * exceptions from update are not caught and reach the caller.
     */
    private static boolean updateValues(Context context, String uri, ContentValues values) {
        final int result = context.getContentResolver().update(
                Uri.parse(uri),
                values,
                null, null);
        return (result > 0) ? true : false;
    }

    /**
     * notifyForDescendants is false, so only these three exact URIs trigger the observer, not
     * paths beneath them; one observer instance serves all three.
     */
    public static void registerDebugObserver(Context context) {
        final ContentObserver contentObserver =
                DebugModeSettings.getInstanceSync(context).getDebugObserver();
        context.getContentResolver().registerContentObserver(
                Uri.parse(URI_DEBUG_NP_ENV), false, contentObserver);
        context.getContentResolver().registerContentObserver(
                Uri.parse(URI_DEBUG_COUNTRY), false, contentObserver);
        context.getContentResolver().registerContentObserver(
                Uri.parse(URI_DEBUG_IGNORE_GEOFILTER), false,
                contentObserver);
    }

    /**
     * A single unregister call detaches the observer from every URI it was registered on, which
     * relies on getDebugObserver returning the instance registered earlier.
     */
    public static void unregisterDebugObserver(Context context) {
        final ContentObserver contentObserver =
                DebugModeSettings.getInstanceSync(context).getDebugObserver();
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * The private constructor keeps this a static-only holder.
     */
    private VUSettingsWrapper() {
    }

    private static final class VUConstants {
        private static final String VU_DEBUG_NP_ENV_PREFS = "vu_debug_np_env_prefs";
        private static final String VU_DEBUG_COUNTRY_PREFS = "vu_debug_country_prefs";
        private static final String VU_DEBUG_IGNORE_GEOFILTER_PREFS = "vu_debug_ignore_geofilter_prefs";
    }
}
