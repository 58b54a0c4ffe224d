/*
 * Goes through the two settings providers both with a ContentResolver and with SolsSettingsMgr,
 * and checks that both routes see the same stored values. The app-settings provider is updated and
 * queried through one URI for the download Wi-Fi alert. The account provider keeps the sign-in ID,
 * the password and the country code; deleting the ID also clears the password.
 */
package com.draratro.snei.vu.common.settingmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolsSettingsProvidersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Reads column 1 of the first row, where this URI returns the setting's value. An empty cursor
     * fails the test rather than giving a default.
     */
    private int readInt(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(1);
        }
    }

    @Test
    public void settingsProviderReadsAndWritesTheAppSettings() {
        ContentValues off = new ContentValues();
        off.put(SolsSettingsColumns.DL_WIFIONLY_ALERT, 0);
        // One row is changed, and the manager reads 0 as the alert being off.
        assertEquals(1, resolver.update(SolsSettingsColumns.CONTENT_URI_DL_WIFIONLY_ALERT, off, null, null));
        assertFalse(SolsSettingsMgr.getDlWiFiOnlyAlertSetting(app));
        assertEquals(0, readInt(SolsSettingsColumns.CONTENT_URI_DL_WIFIONLY_ALERT));

        ContentValues on = new ContentValues();
        on.put(SolsSettingsColumns.DL_WIFIONLY_ALERT, 1);
        resolver.update(SolsSettingsColumns.CONTENT_URI_DL_WIFIONLY_ALERT, on, null, null);
        // The update count is not checked here; the read shows that 1 was stored.
        assertEquals(1, readInt(SolsSettingsColumns.CONTENT_URI_DL_WIFIONLY_ALERT));
        // an update without values changes nothing
        assertEquals(0, resolver.update(SolsSettingsColumns.CONTENT_URI_DL_WIFIONLY_ALERT, new ContentValues(), null, null));
    }

    @Test
    public void accountProviderKeepsTheSignInInItsDatabase() {
        assertTrue(SolsSettingsMgr.setSignInID(app, "ada@example.com"));
        assertTrue(SolsSettingsMgr.setSignInPasswd(app, "harbour-2012"));
        assertTrue(SolsSettingsMgr.setCountryCode(app, "US"));
        assertEquals("ada@example.com", SolsSettingsMgr.getSignInID(app));
        assertEquals("harbour-2012", SolsSettingsMgr.getSignInPasswd(app));
        assertEquals("US", SolsSettingsMgr.getCountryCode(app));

        // deleting the sign-in ID takes the password with it
        assertTrue(SolsSettingsMgr.deleteSignInID(app));
        // A deleted value reads back as an empty string, not null.
        assertEquals("", SolsSettingsMgr.getSignInID(app));
        assertEquals("", SolsSettingsMgr.getSignInPasswd(app));
        try {
            // The account provider rejects a path it does not know with IllegalArgumentException;
            // fail() is reached only if delete returns normally.
            resolver.delete(Uri.parse("content://" + SolsSettingsColumns.CM_AUTHORITY + "/nothing"), null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
