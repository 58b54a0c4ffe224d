/*
 * Checks NetworkStatus on mobile data against the settings rows commercial and user_commercial. A
 * first status with no user choice reports a Wi-Fi pause. Writing user_commercial 0 fires its
 * update callback once, after which the same status reports success. A new status made after
 * commercial is set to 1 reports the pause again, and both statuses are destroyed at the end.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.vuplugin.VUError;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download's network check follows the video app's Wi-Fi-only settings as they change. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NetworkStatusTest {

    /**
     * Settings rows are addressed by appending the row name to this base URI.
     */
    private static final Uri SETTINGS = Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/");

    @Test
    public void onMobileDataTheUsersWifiOnlyChangeCountsUnlessTheOperatorRestricts() throws Exception {
        JobSteps.installDeviceApps();
        Shadows.shadowOf(JobSteps.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        set("commercial", 0);
        AtomicInteger updates = new AtomicInteger();
        // The callback counts the updates NetworkStatus reports, which the wait below checks.
        NetworkStatus status = new NetworkStatus(JobSteps.app(), updates::incrementAndGet);
        // no user choice yet: restricted to Wi-Fi
        assertEquals(VUError.PAUSED_WIFI_DISCONNECT, status.getNetworkStatus());
        set("user_commercial", 0);
        // Exactly one update, for the single settings change.
        JobSteps.waitFor("the change to reach the download", () -> updates.get() == 1);
        assertEquals(VUError.SUCCESS, status.getNetworkStatus());

        set("commercial", 1);
        // Made after the change, so it sees commercial 1 from the start.
        NetworkStatus restricted = new NetworkStatus(JobSteps.app(), updates::incrementAndGet);
        assertEquals(VUError.PAUSED_WIFI_DISCONNECT, restricted.getNetworkStatus());
        status.destroy();
        restricted.destroy();
    }

    private static void set(String row, int value) {
        // Each row keeps its setting in a column named value, updated with no selection.
        ContentValues values = new ContentValues();
        values.put("value", value);
        JobSteps.app().getContentResolver().update(Uri.withAppendedPath(SETTINGS, row), values, null, null);
    }
}
