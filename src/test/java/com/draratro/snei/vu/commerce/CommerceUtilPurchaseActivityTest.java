/*
 * Walks one paid purchase through the detail screen, the purchase screen and the password dialog
 * against the NativeStore returned by JobSteps.freshAccount, which is reset after each test. The
 * first attempt meets an empty wallet; the test answers the error and expects to be sent to the
 * billing page. The test then funds the wallet directly in the store and pauses and resumes the
 * screen so it shows the balance. The second attempt must succeed and leave one recorded purchase.
 * A further screen started from the same intent must end with ALREADY_PURCHASED and leave the
 * records unchanged. With the looper paused, every asynchronous step is met through
 * JobSteps.waitFor.
 */
package com.draratro.snei.vu.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.shadows.ShadowInstrumentation;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import standin.server.NativeStore;

/**
 * Buying a SKU from the detail screen with the account's password: an empty wallet leads
 * to adding funds; once funded the purchase completes and is recorded; buying it again is refused
 * as already purchased.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommerceUtilPurchaseActivityTest {

    /**
     * Account records on the server side, used to fund the wallet and to read back the purchases.
     */
    private NativeStore store;

    @Before
    public void setUp() throws Exception {
        store = JobSteps.freshAccount();
    }

    @After
    public void tearDown() {
        // Without this reset, a purchase recorded by one test would be refused as already
        // purchased in the next.
        store.resetAccount(JobSteps.USER);
    }

    /** The purchase that the product's detail screen asks for when its first SKU's button is tapped. */
    private static Intent purchaseIntent(String productId) throws Exception {
        // Tapping the left SKU button only records the started purchase activity in the shadow.
        // The intent is returned instead of run, so the test can start it, and start it again
        // later.
        Activity detail = JobSteps.tapSku(productId, R.id.Sols_sku_left_button);
        JobSteps.waitFor("the purchase screen", () -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the shadow's queue, so later peeks on
        // this activity see only newer starts.
        return Shadows.shadowOf(detail).getNextStartedActivity();
    }

    /** Starts the purchase screen and waits for its price. */
    private static Activity purchaseScreen(Intent purchase) throws Exception {
        Activity screen = JobSteps.start(purchase);
        View button = screen.findViewById(R.id.CommerceUtil_Purchase_Button);
        // The button becomes clickable only once the price has arrived, which is the sign that the
        // screen is ready.
        JobSteps.waitFor("the price", button::isClickable);
        return screen;
    }

    /** Taps purchase and gives the password when the store asks for it. */
    private static void buyWithPassword(Activity purchase) throws InterruptedException {
        purchase.findViewById(R.id.CommerceUtil_Purchase_Button).performClick();
        // A dialog counts only when it holds the password field, so a different dialog shown
        // earlier is not taken by mistake.
        JobSteps.waitFor("the password dialog", () -> JobSteps.dialog() != null
                && JobSteps.dialog().findViewById(R.id.CommerceUtil_Pw_Form) != null);
        AlertDialog password = (AlertDialog) JobSteps.dialog();
        // The remember checkbox must carry the always-require-password text.
        assertEquals(purchase.getString(R.string.sols_strings_always_require_password_txt),
                ((CheckBox) password.findViewById(R.id.CommerceUtil_Pw_Rmbr_ChkBox)).getText().toString());
        ((EditText) password.findViewById(R.id.CommerceUtil_Pw_Form)).setText(JobSteps.PASSWORD);
        // Confirming the dialog is what carries the purchase on with the entered password.
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anEmptyWalletAddsFundsThenThePurchaseCompletesAndASecondIsAlreadyPurchased() throws Exception {
        Intent buy = purchaseIntent("MV0002");
        Activity purchase = purchaseScreen(buy);
        // No balance view exists while the wallet is empty.
        assertNull(purchase.findViewById(R.id.CommerceUtil_WalletBalance_Text));
        buyWithPassword(purchase);
        // The wallet balance error is confirmed with its positive button, which must lead on to
        // the billing page.
        JobSteps.answer(purchase.getString(R.string.sols_strings_error_wallet_balance_error_txt), DialogInterface.BUTTON_POSITIVE);
        JobSteps.waitFor("the billing page", () -> Shadows.shadowOf(purchase).peekNextStartedActivity() != null);
        Intent billing = Shadows.shadowOf(purchase).getNextStartedActivity();
        // billing.toString() is the failure message, so a wrong intent is shown in full.
        assertTrue(billing.toString(), billing.hasCategory("CATEGORY_ENTER_EDIT_BILLING_INFO"));

        // The wallet is funded directly in the store; the billing page itself is never run.
        store.setWalletBalance(JobSteps.USER, 5000);
        // Pause followed by resume is the path the test uses to make the screen read the wallet
        // again, as it would on returning from billing.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(purchase);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(purchase);
        // Waits for both the balance view and a clickable button, so the second attempt starts
        // with the new balance in place.
        JobSteps.waitFor("the funded wallet", () -> purchase.findViewById(R.id.CommerceUtil_WalletBalance_Text) != null
                && purchase.findViewById(R.id.CommerceUtil_Purchase_Button).isClickable());
        buyWithPassword(purchase);
        JobSteps.waitForFinish(purchase);
        assertEquals(CommerceUtil.RESULT_SUCCESS, Shadows.shadowOf(purchase).getResultCode());
        // ids prints the recorded purchase IDs as a list, so exactly one record is expected.
        assertEquals("[MV0002-BUY]", CommerceUtilPurchaseFreeActivityTest.ids(store));

        // The same intent opens a fresh screen. Its button is tapped without the password helper,
        // so the refusal must come before any password dialog.
        Activity again = purchaseScreen(buy);
        again.findViewById(R.id.CommerceUtil_Purchase_Button).performClick();
        JobSteps.waitForFinish(again);
        // The error code is carried in the ERROR_CODE extra of the result intent; 0 is read if the
        // extra is absent.
        assertEquals(CommerceUtil.ALREADY_PURCHASED,
                Shadows.shadowOf(again).getResultIntent().getIntExtra(CommerceUtil.ERROR_CODE, 0));
        // The refused attempt must add no second record.
        assertEquals("[MV0002-BUY]", CommerceUtilPurchaseFreeActivityTest.ids(store));
    }
}
