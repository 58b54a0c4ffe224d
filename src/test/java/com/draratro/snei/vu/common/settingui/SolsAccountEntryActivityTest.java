/*
 * Stores a sign-in ID and password, checks that the account entry forwards at once to the common
 * settings screen, then builds that screen from the forwarded intent and changes the
 * require-password choice. The helpers poll by idling the main looper and sleeping 10 ms between
 * rounds, so work finishing on other threads can post its results. They wait either for a new
 * choice dialog or for the progress dialog to close. The choice dialog is opened twice, and the
 * second wait is given the first dialog so the old one cannot count as the answer.
 */
package com.draratro.snei.vu.common.settingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.common.config.SolsOperatorConfig;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.common.settingui.fragment.SolsCommonSettingsFragment;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServers;

/** The account entry with a saved sign-in, and the settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class SolsAccountEntryActivityTest {

    /** Waits for the "require password" choice, which comes once the store has answered. */
    private static AlertDialog waitForChoice(Dialog previous) throws InterruptedException {
        // Up to 500 rounds of idle plus a 10 ms sleep, about five seconds in all, before the
        // assertion fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is excluded by name. With previous null,
            // any list-bearing AlertDialog qualifies; otherwise it must be a different object.
            if (latest != previous && latest instanceof AlertDialog && !(latest instanceof ProgressDialog)
                    && JobSteps.findList(latest.getWindow().getDecorView()) != null) {
                return (AlertDialog) latest;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no choice shown");
    }

    private static void waitForProgressToClose() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // If a newer dialog replaces the progress dialog before this check sees it closed, the
            // loop keeps waiting and fails after about five seconds.
            if (latest instanceof ProgressDialog && !latest.isShowing()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the progress stayed");
    }

    private static AlertDialog tapRequirePassword(SolsCommonSettingsFragment fragment, Dialog previous)
            throws InterruptedException {
        // Calls the fragment's click handler directly with the preference keyed
        // setting_passwd_remember rather than clicking a view.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(),
                fragment.findPreference("setting_passwd_remember"));
        return waitForChoice(previous);
    }

    @Test
    public void aSavedSignInOpensTheSettingsWhereTheWalletStopsAskingForThePassword() throws Exception {
        StandInServers.start();
        StoreClientApplication app = (StoreClientApplication) RuntimeEnvironment.getApplication();
        SolsSettingsMgr.setSignInID(app, "ada@example.com");
        SolsSettingsMgr.setSignInPasswd(app, "harbour-2012");

        // setup() runs create through resume, and the entry has already started the settings
        // screen; that intent is captured for the next step.
        SolsAccountEntryActivity entry = Robolectric.buildActivity(SolsAccountEntryActivity.class).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(SolsCommonSettingsActivity.class.getName(), next.getComponent().getClassName());

        // the store's start-up has read the operator settings; the password was confirmed a
        // moment ago, and the note about all devices is off
        SolsOperatorConfig.initialize(app);
        app.updatePasswordConfirmationTime();
        SolsSettingsMgr.setShowRequirePasswdWarningSetting(app, false);
        // Built from the captured intent, so the settings screen receives exactly the extras the
        // entry sent.
        SolsCommonSettingsActivity settings = Robolectric.buildActivity(SolsCommonSettingsActivity.class, next).setup().get();
        SolsCommonSettingsFragment fragment = (SolsCommonSettingsFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertNotNull(fragment);

        // the store's wallet starts with "always require a password"
        AlertDialog choice = tapRequirePassword(fragment, null);
        ListView rows = JobSteps.findList(choice.getWindow().getDecorView());
        // Row 0 is the wallet's starting choice. Row 1 is then clicked and confirmed, and the
        // progress dialog closing marks the store's answer.
        assertTrue(rows.isItemChecked(0));
        rows.performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForProgressToClose();

        // read back from the store
        AlertDialog again = tapRequirePassword(fragment, choice);
        // Because the first dialog is passed as previous, this check reads a newly built dialog,
        // whose checked row comes from the stored setting.
        assertTrue(JobSteps.findList(again.getWindow().getDecorView()).isItemChecked(1));
    }
}
