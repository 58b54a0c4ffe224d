/*
 * Starts the store entry activity as a guest with each action and checks, by resolving the intent
 * it starts, which screen it opens. Category and legal-terms actions go straight to their screens.
 * The voucher and settings actions first open sign-in, whose result decides the next step. route
 * only peeks at the started intent, leaving it for the caller or afterSignIn to take. A purchase
 * from an unknown caller starts nothing unless it was launched from history.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.camclient.CamClientBrowserActivity;
import com.draratro.snei.vu.common.settingui.SolsAccountEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The entry activity sends each of its actions to its screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreClientEntryActivityTest {

    /**
     * The shared prefix of the entry's actions; each call appends a screen name such as
     * SHOW_CATEGORY.
     */
    private static final String ACTION = "com.draratro.snei.vu.storeclient.ACTION_SOLS_";

    private static Intent action(String name) {
        // Every intent carries the same CATEGORY_ID and SKU_ID extras, whatever its action.
        return new Intent(name).putExtra("CATEGORY_ID", "ACTION").putExtra("SKU_ID", "MV0001-BUY");
    }

    /** Starts the entry for the action and returns it with the screen it opened. */
    private static Activity route(Intent intent, String screen) throws Exception {
        Activity entry = JobSteps.start(intent);
        Intent next = shadowOf(entry).peekNextStartedActivity();
        // The action is the failure message. The started intent is resolved through the package
        // manager, so an implicit intent also yields its target class.
        assertEquals(intent.getAction(), screen, JobSteps.app().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        // The entry must still be open after starting its screen.
        assertFalse(entry.isFinishing());
        return entry;
    }

    /** Answers the sign-in screen that the entry opened, and returns what the entry opens next. */
    private static Intent afterSignIn(Activity entry, boolean requirePassword, int result) {
        Intent signIn = shadowOf(entry).getNextStartedActivity();
        // The extra defaults to false when absent, so only the voucher path must set it to true.
        assertEquals(requirePassword, signIn.getBooleanExtra("SIGNIN_REQUIRE_PASSWORD", false));
        // receiveResult delivers the code to the entry as if the sign-in screen had finished, and
        // the entry's next start is read after it.
        shadowOf(entry).receiveResult(signIn, result, null);
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void eachActionOpensItsScreenAndAnUnknownCallerCannotPurchase() throws Exception {
        JobSteps.startAsGuest();
        String signIn = StoreClientSignInActivity.class.getName();

        Activity category = route(action(ACTION + "SHOW_CATEGORY"), StoreClientCategoryActivity.class.getName());
        // Because route only peeked, this takes that same started intent and checks that
        // CATEGORY_ID was passed on.
        assertEquals("ACTION", shadowOf(category).getNextStartedActivity().getStringExtra("CATEGORY_ID"));
        Activity legal = route(action(ACTION + "SHOW_CAM_LEGAL_TERMS"), CamClientBrowserActivity.class.getName());
        assertTrue(shadowOf(legal).getNextStartedActivity().getCategories().contains("CATEGORY_LEGAL_TERMS"));

        Activity voucher = route(action(ACTION + "SHOW_CAM_REDEMPTION_VOUCHER_CODE"), signIn);
        // the voucher page asks for the password first
        Intent cam = afterSignIn(voucher, true, Activity.RESULT_OK);
        assertTrue(cam.getCategories().contains("CATEGORY_REDEMPTION_VOUCHER_CODE"));

        Activity settings = route(action(ACTION + "SHOW_SETTINGS"), signIn);
        assertEquals(SolsAccountEntryActivity.class.getName(),
                afterSignIn(settings, false, Activity.RESULT_OK).getComponent().getClassName());
        // a sign-in given up ends the entry
        Activity cancelled = route(action(ACTION + "SHOW_SETTINGS"), signIn);
        // A cancelled sign-in starts nothing further and finishes the entry.
        assertNull(afterSignIn(cancelled, false, Activity.RESULT_CANCELED));
        assertTrue(cancelled.isFinishing());

        // the purchase is for the maker's signed apps: an unknown caller gets nothing, or the home from history
        Activity purchase = JobSteps.start(action("com.draratro.snei.vu.action.PURCHASE"));
        assertNull(shadowOf(purchase).getNextStartedActivity());
        assertTrue(purchase.isFinishing());
        // With FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, the refused purchase starts the home action
        // instead of nothing.
        purchase = JobSteps.start(action("com.draratro.snei.vu.action.PURCHASE")
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertEquals(ACTION + "SHOW_HOME", shadowOf(purchase).getNextStartedActivity().getAction());
    }
}
