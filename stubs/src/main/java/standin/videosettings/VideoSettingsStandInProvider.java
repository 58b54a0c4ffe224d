/*
 * A stand-in for the settings provider of the device's video app
 * (content://com.sonyericsson.video.settings.vusettingsprovider/), another APK on a device, which
 * cannot be had here. It serves the rows that SolsSettingsMgr, SolsOperatorSettingsMgr,
 * SolsOperatorConfig and VUSettingsWrapper read and write (one row per path, column "value") and
 * keeps in memory what is written, booleans as 1 or 0 as a database column holds them, telling the
 * row's observers of each write. A row not yet written reads as empty, so the callers keep their
 * own defaults; other paths are refused.
 */
package standin.videosettings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSettingsStandInProvider extends ContentProvider {

    /** Where the device's video app serves its settings. */
    public static final String AUTHORITY = "com.sonyericsson.video.settings.vusettingsprovider";

    private static final List<String> ROWS = Arrays.asList("preview", "commercial", "user_preview",
            "user_commercial", "ask_storage_location", "storage_location", "birthday",
            "vu_debug_country_prefs", "vu_debug_ignore_geofilter_prefs", "vu_debug_np_env_prefs");

    private final Map<String, Object> mValues = new HashMap<String, Object>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String row = row(uri);
        MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
        if (mValues.containsKey(row)) {
            cursor.addRow(new Object[] {mValues.get(row)});
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String row = row(uri);
        if (values == null || !values.containsKey("value")) {
            return 0;
        }
        Object value = values.get("value");
        mValues.put(row, value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the settings rows are only updated");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the settings rows are only updated");
    }

    private static String row(Uri uri) {
        String row = uri.getLastPathSegment();
        if (!AUTHORITY.equals(uri.getAuthority()) || !ROWS.contains(row)) {
            throw new IllegalArgumentException("no such setting: " + uri);
        }
        return row;
    }
}
