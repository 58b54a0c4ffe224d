/*
 * Exercises the welcome screen's ways out. Starting as a guest ends with RESULT_OK and a country
 * and language, taken from the device locale or from a picker. Signing in hands the typed
 * credentials back with RESULT_FIRST_USER, and backing out pages back first, then ends with result
 * code 3. Before each test the stored guest account and sign-in ID are deleted; then the activity
 * is built and its two-page pager is moved to the second page. Waits idle the main looper and
 * sleep 10 ms, for up to 500 rounds.
 */
package com.draratro.snei.vu.common.settingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsColumns;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import standin.server.StandInServers;

/** The welcome screen: its two pages, then start now as a guest or sign in. */
@RunWith(RobolectricTestRunner.class)
public class SolsWelcomeActivityTest {

    /** The account provider outlives a test, so each starts with no guest and no sign-in stored. */
    @Before
    public void noAccountStored() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the guest row, deleted through the content resolver, and the sign-in ID are
        // removed. This leaves the second page in the no-account layout that the first test
        // checks.
        app.getContentResolver().delete(SolsSettingsColumns.CONTENT_URI_GUEST_ACCOUNT, null, null);
        SolsSettingsMgr.deleteSignInID(app);
    }

    private static SolsWelcomeActivity openSecondPage() {
        SolsWelcomeActivity activity = Robolectric.buildActivity(SolsWelcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.welcome_base_viewpager);
        // The pager must hold exactly two pages. Clicking next and idling the looper must land on
        // index 1, the second page.
        assertEquals(2, pager.getAdapter().getCount());
        activity.findViewById(R.id.welcome_entry_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        return activity;
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        // The loop ends early once the activity finishes, or else after about five seconds; the
        // assertion then decides the result.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startNowAsAGuestTakesTheDeviceCountryOnceTheStoreAndGeoFilterAllowIt() throws Exception {
        // Starting as a guest talks to the store, so the test servers start first; the sign-in and
        // back tests do not start them.
        StandInServers.start();
        SolsWelcomeActivity activity = openSecondPage();
        // no sign-in is saved: sign in and start now, no continue
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_multidevice_continue_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_multidevice_signin_button).getVisibility());

        activity.findViewById(R.id.welcome_multidevice_start_now_button).performClick();
        waitUntilFinishing(activity);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        // Robolectric's default locale yields US and en, and USE_DEFAULT_COUNTRY true records that
        // the device country was taken as is.
        assertEquals("US", data.getStringExtra("COUNTRY"));
        assertEquals("en", data.getStringExtra("LANGUAGE"));
        assertTrue(data.getBooleanExtra("USE_DEFAULT_COUNTRY", false));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void aDeviceCountryOutsideTheStoreAsksForTheLocation() throws Exception {
        // The ja-rJP qualifier sets a Japanese device locale in Japan, a country outside the
        // store, so start now shows a country picker instead of finishing.
        StandInServers.start();
        SolsWelcomeActivity activity = openSecondPage();
        activity.findViewById(R.id.welcome_multidevice_start_now_button).performClick();
        AlertDialog picker = null;
        // The first AlertDialog that is not a ProgressDialog is taken. If none comes within the
        // 500 rounds, picker stays null and the lookup below fails.
        for (int i = 0; i < 500 && picker == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
                picker = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(10);
        }

        // one row a country and language of the store, named in Japanese; the user picks France
        ListView rows = JobSteps.findList(picker.getWindow().getDecorView());
        // Rows are named in Japanese, so France's name is rendered with Locale.JAPANESE and
        // matched as a row prefix; if several rows match, the last one wins.
        String france = new Locale("fr", "FR").getDisplayCountry(Locale.JAPANESE);
        int row = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            if (String.valueOf(rows.getItemAtPosition(i)).startsWith(france)) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // The row is checked directly and then confirmed. The result is FR and fr, with
        // USE_DEFAULT_COUNTRY false because the country was picked.
        rows.setItemChecked(row, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("FR", shadow.getResultIntent().getStringExtra("COUNTRY"));
        assertEquals("fr", shadow.getResultIntent().getStringExtra("LANGUAGE"));
        assertEquals(false, shadow.getResultIntent().getBooleanExtra("USE_DEFAULT_COUNTRY", true));
    }

    @Test
    public void signInHandsTheCredentialsBack() {
        SolsWelcomeActivity activity = openSecondPage();
        activity.findViewById(R.id.welcome_multidevice_signin_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog's ID and password fields are filled and confirmed; the same values come back
        // unchanged as the SIGNIN_ID and PASSWORD extras.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.SignInDialogIdForm)).setText("ada@example.com");
        ((EditText) dialog.findViewById(R.id.SignInDialogPasswordForm)).setText("harbour-2012");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadow.getResultCode());
        assertEquals("ada@example.com", shadow.getResultIntent().getStringExtra("SIGNIN_ID"));
        assertEquals("harbour-2012", shadow.getResultIntent().getStringExtra("PASSWORD"));
    }

    @Test
    public void backReturnsToTheFirstPageThenLeavesWithResult3() {
        SolsWelcomeActivity activity = openSecondPage();
        ViewPager pager = activity.findViewById(R.id.welcome_base_viewpager);
        // The first back press only moves the pager from index 1 to 0; the second finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
    }
}
