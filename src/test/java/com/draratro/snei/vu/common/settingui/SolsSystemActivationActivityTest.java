/*
 * Signs in, reports a connected Wi-Fi network and refreshes the password confirmation, then opens
 * the activation screen once per round. The first round taps the first preference and the second
 * round taps the second. Each tap must raise a question dialog whose positive button sends the
 * request to MarlinServer. The server's refused counter must then rise by exactly one, and a
 * dialog that is not a progress dialog and shows the app's network-error text must appear.
 */
package com.draratro.snei.vu.common.settingui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.MarlinServer;
import standin.server.StandInServers;

/** Device activation, register and deregister, on Wi-Fi as the screen asks. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SolsSystemActivationActivityTest {

    /**
     * A dismissed dialog reads as null, so the waits below never match a dialog that has already
     * closed.
     */
    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void registerAndDeregisterReachTheMarlinServerWhoseRefusalIsShown() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) JobSteps.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network has both its detailed and plain states set to CONNECTED, type TYPE_WIFI,
        // subtype 0 and available, so every state a caller may query agrees.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the password was confirmed a moment ago
        JobSteps.app().updatePasswordConfirmationTime();
        MarlinServer marlin = StandInServers.start().marlin;
        // The expected text is taken from the app's resources, so the check follows whatever
        // string the app shows.
        String refusal = JobSteps.app().getString(R.string.sols_strings_error_network_error_txt);

        // the first item registers the device, the second deregisters it
        for (int item = 0; item < 2; item++) {
            // Read before each round, so the assertion counts only the refusal this round caused:
            // 0 becomes 1, then 1 becomes 2.
            int refused = marlin.refused.get();
            // A fresh activity each round, so the second preference is tapped on a screen in its
            // initial state.
            SolsSystemActivationActivity activity = JobSteps.start(
                    new Intent(JobSteps.app(), SolsSystemActivationActivity.class));
            PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                    .findFragmentById(android.R.id.content);
            PreferenceScreen screen = fragment.getPreferenceScreen();
            fragment.onPreferenceTreeClick(screen, screen.getPreference(item));
            JobSteps.waitFor("the question", () -> shown() instanceof AlertDialog);
            ((AlertDialog) shown()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Progress dialogs are skipped; the wait ends only on a showing dialog whose view
            // texts include the refusal string.
            JobSteps.waitFor("the refusal", () -> shown() != null && !(shown() instanceof ProgressDialog)
                    && JobSteps.texts(shown().getWindow().getDecorView()).contains(refusal));
            assertEquals(refused + 1, marlin.refused.get());
        }
    }
}
