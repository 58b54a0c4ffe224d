/*
 * Opens the debug settings and the account-page launcher with the build type first set to
 * userdebug and then to user, in a single test so the order of the two build types is fixed. On
 * userdebug, the settings fragment must hold the np_env preference and the legal-terms button must
 * start the show-account intent with CATEGORY_LEGAL_TERMS. On user, both activities must be
 * finishing and show no content.
 */
package com.draratro.snei.vu.common.debugmodesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The debug settings and the account-page launcher open on other builds, never on a user build. */
@RunWith(RobolectricTestRunner.class)
public class DebugModeSettingsActivityTest {

    /**
     * Starts any activity class through an explicit intent and returns it already typed, so
     * callers need no cast.
     */
    private static <T extends Activity> T open(Class<T> type) throws Exception {
        return JobSteps.start(new Intent(JobSteps.app(), type));
    }

    @Test
    public void theDebugScreensAreRefusedOnAUserBuildOnly() throws Exception {
        ShadowBuild.setType("userdebug");
        DebugModeSettingsActivity settings = open(DebugModeSettingsActivity.class);
        DebugModeSettingsFragment fragment = (DebugModeSettingsFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertNotNull(fragment.findPreference("np_env"));
        assertFalse(settings.isFinishing());

        CamClientLauncherActivity launcher = open(CamClientLauncherActivity.class);
        launcher.findViewById(R.id.debug_legal_terms_btn).performClick();
        // The shadow only records this intent, so the account page itself is never opened here.
        Intent cam = shadowOf(launcher).getNextStartedActivity();
        assertEquals("ACTION_SOLS_SHOW_CAM", cam.getAction());
        assertTrue(cam.getCategories().contains("CATEGORY_LEGAL_TERMS"));

        // The new build type is read by activities started after this point, which is why both
        // activities are opened again.
        ShadowBuild.setType("user");
        settings = open(DebugModeSettingsActivity.class);
        assertTrue(settings.isFinishing());
        // A refused settings screen never attaches its fragment.
        assertNull(settings.getFragmentManager().findFragmentById(android.R.id.content));
        launcher = open(CamClientLauncherActivity.class);
        assertTrue(launcher.isFinishing());
        // The refused launcher does not inflate its button either.
        assertNull(launcher.findViewById(R.id.debug_legal_terms_btn));
    }
}
