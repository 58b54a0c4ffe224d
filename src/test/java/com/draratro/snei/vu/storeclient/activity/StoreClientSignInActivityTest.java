/*
 * Signs a guest in and then confirms the password, each time with one wrong attempt first.
 * wrongThenRight starts the sign-in screen and waits for each new dialog through next. It types
 * through enter and ends when the screen finishes with RESULT_OK and the saved sign-in id is the
 * user's. The second run reuses the same intent with SIGNIN_REQUIRE_PASSWORD added, and it depends
 * on the first run having signed in.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A guest signs in after a wrong password, then confirms the password for a protected page. */
@RunWith(RobolectricTestRunner.class)
public class StoreClientSignInActivityTest {

    /** Waits for the next dialog that asks something of the user, and checks the text it shows. */
    private static AlertDialog next(Dialog previous, String shows) throws Exception {
        // The dialog must differ from the one before it, or the same prompt would match again
        // after a refusal. ProgressDialog is excluded by name because it is itself an AlertDialog.
        JobSteps.waitFor(shows, () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows, JobSteps.texts(dialog.getWindow().getDecorView()).contains(shows));
        return dialog;
    }

    /** Types the sign-in id (where asked) and the password, and presses the positive button. */
    private static void enter(Dialog dialog, int field, String text) {
        EditText id = (EditText) dialog.findViewById(R.id.SignInDialogIdForm);
        // The id field is filled only when the dialog has one; the password field is always
        // written.
        if (id != null) {
            id.setText(JobSteps.USER);
        }
        ((EditText) dialog.findViewById(field)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Answers a wrong password, the error, then the right password; the screen ends signed in. */
    private static void wrongThenRight(Intent intent, int field, String shows, int error) throws Exception {
        // Taken before the screen starts, so a dialog left from an earlier run is not mistaken for
        // the new prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity signIn = JobSteps.start(intent);
        AlertDialog asked = next(before, shows);
        enter(asked, field, "wrong-password");
        // The refusal is waited for as a new dialog after the prompt, and must show the error
        // string passed in.
        AlertDialog refused = next(asked, signIn.getString(error));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the error is dismissed the prompt comes back, as a new dialog that must again show
        // the same text.
        AlertDialog again = next(refused, shows);
        enter(again, field, JobSteps.PASSWORD);
        JobSteps.waitFor("the sign-in to end", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(JobSteps.USER, SolsSettingsMgr.getSignInID(signIn));
    }

    @Test
    public void aWrongPasswordIsRefusedThenTheRightOneSignsInAndConfirms() throws Exception {
        JobSteps.startAsGuest();
        Intent intent = new Intent(JobSteps.app(), StoreClientSignInActivity.class);
        // a guest gets the sign-in dialog
        wrongThenRight(intent, R.id.SignInDialogPasswordForm, JobSteps.app().getString(R.string.sols_strings_button_sign_in_txt),
                R.string.sols_strings_error_incorrect_id_passward_txt);

        // the signed-in user is asked for the password once more; the dialog names the account
        wrongThenRight(intent.putExtra("SIGNIN_REQUIRE_PASSWORD", true), R.id.PasswordDialogPasswordForm,
                JobSteps.USER, R.string.sols_strings_error_password_not_correct_txt);
    }
}
