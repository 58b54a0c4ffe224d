package com.draratro.snei.vu.storeclient.activity.operator;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.appupdate.AppUpdateInfo;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.dialog.SolsPasswordDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.tracker.GASessionManager;

/**
 * This class manages password entry and its confirmation.
 */
public class StoreClientConfirmPasswordOperator extends StoreClientSessionOperator<StoreClientConfirmPasswordOperator.IHandler> {

    /**
     * Construct the class.
     * Perform initialization.
     *
     * @param application - the application
     * @param context   - the access context of the application
     * @param handler   - handler to transmit this operation
     */
    public StoreClientConfirmPasswordOperator(final StoreClientApplication application, final Context context, final IHandler handler) {
        // The session operator gets the application, the context and this handler; the password
        // outcome always comes back through IHandler.onConfirmedPassword.
        super(application, context, handler, 0);
    }

    /**
     * Create the logic layer object to confirm the user.
     */
    protected StoreClientSessionCreator doCreateSessionCreator(final StoreClientApplication application, final int requestCodeBase) {
        // Results of the CAM session arrive at CamSessionListener, which turns them into
        // onConfirmedPassword calls or error dialogs.
        return new StoreClientSessionCreator(application, requestCodeBase, new CamSessionListener(), true);
    }

    /**
     * Start session.
     * Choose to a password input or confirm depending on necessity of confirmation, and perform the process.
     *
     * @return true in every case
     */
    @Override
    public boolean operate() {

        // Guest sessions, and sessions where the application asks for no confirmation, report
        // success at once from inside operate() and never show a dialog.
        if (getApp().getNpDealer().isGuestSession() || !getApp().isNeedToConfirmPassword()) {
            getHandler().onConfirmedPassword(true);
        } else {
            // This goes through the showDialog(int, Bundle) override below, which builds the
            // password fragment here instead of passing a Bundle to the handler.
            showDialog(DialogId.PASSWORD.id());
        }

        return true;
    }

    /**
     * Show the password input dialog as a dialog fragment; other dialogs are delegated to the super class.
     *
     * @param dialogId - dialog ID received from Android
     * @param args     setting if any
     */
    @Override
    protected void showDialog(int dialogId, Bundle args) {
        // The password input dialog is created here and passed to the handler directly.
        if (dialogId == DialogId.PASSWORD.id() && !mIsReleased) {
            // The password dialog is handed over as a ready fragment because it carries its own
            // listener. The mIsReleased check keeps the base-class rule that nothing is shown
            // after release.
            getHandler().doShowDialog(dialogId, createPasswordDialog(dialogId));
        } else {
            super.showDialog(dialogId, args);
        }
    }

    /**
     * Create a dialog that instructed matching dialog ID.
     *
     * @param dialogId           - dialog ID received from Android
     * @param args               setting if any
     * @param solsDialogFragment dialog fragment
     */
    public Dialog onCreateDialogFragment(final int dialogId, final Bundle args, SolsDialogFragment solsDialogFragment) {

        // Returns null for any ID outside 16384..16387, and those IDs fall through to the
        // base-class chain.
        final DialogId id = DialogId.get(dialogId);
        if (id != null) {
            // PASSWORD has no case in onCreateDialog, so it yields null here; that dialog is built
            // by createPasswordDialog instead.
            return onCreateDialog(id, args, solsDialogFragment);
        }

        return super.onCreateDialogFragment(dialogId, args, solsDialogFragment);
    }

    /**
     * Create an unique dialog necessary for the activity.
     *
     * @param dialogId           dialog ID received from Android
     * @param args               setting if any
     * @param solsDialogFragment dialog fragment
     * @return created dialog
     */
    private Dialog onCreateDialog(DialogId dialogId, final Bundle args, SolsDialogFragment solsDialogFragment) {

        Dialog ret = null;

        switch (dialogId) {
            case PASSWORD_CHECK_ONGOING:
                // createProgressDialog makes the fragment non-cancelable, so the user cannot
                // dismiss it while authentication runs. onHideProgressIndicator removes it.
                ret = createProgressDialog(R.string.sols_strings_authenticating_password_txt, solsDialogFragment);
                break;

            case EMPTY_PASSWORD:
                // An empty entry reuses the incorrect-password dialog, with the same title and
                // retry button but a different message.
                ret = createIncorrectPasswordDialog(R.string.sols_strings_error_need_to_input_password_txt, solsDialogFragment);
                break;

            case INCORRECT_PASSWORD:
                // The analytics event is sent each time this dialog is built, not when the server
                // reply arrives.
                GASessionManager.getInstance().trackEvent("result of password dialog", "Input incorrect password");
                ret = createIncorrectPasswordDialog(R.string.sols_strings_error_password_not_correct_txt, solsDialogFragment);
                break;
        }

        return ret;
    }


    /**
     * Remove an authentication ongoing dialog when authentication is completed.
     */
    protected void onHideProgressIndicator() {
        super.onHideProgressIndicator();

        // The base class hides its own indicator first, then the authenticating dialog is removed.
        removeDialog(DialogId.PASSWORD_CHECK_ONGOING.id());
    }

    /**
     * Close all dialogs.
     */
    protected void onCloseAllDialogs() {
        super.onCloseAllDialogs();

        // Every ID in this enum is removed, whether or not it is showing.
        for (DialogId cur : DialogId.values()) {
            removeDialog(cur.id());
        }
    }

    /**
     * Create a password dialog.
     *
     * @param dialogId - dialog ID received from Android.
     * @return - a password dialog
     */
    private DialogFragment createPasswordDialog(final int dialogId) {

        SolsPasswordDialogFragment.IListener iListener = new SolsPasswordDialogFragment.IListener() {
            @Override
            public void onAuthenticate(final String password) {
                // Start authentication processing and show the dialog of authentication ongoing
                if (password != null && !password.isEmpty()) {
                    // The progress dialog is requested before the session starts, so it is already
                    // up when a result callback removes it.
                    showDialog(DialogId.PASSWORD_CHECK_ONGOING.id());
                    createCamSession(password);
                } else {
                    // A null or empty password never reaches the session creator. OK on the
                    // resulting dialog brings back the password input.
                    showDialog(DialogId.EMPTY_PASSWORD.id());
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the input ends the flow as not confirmed.
                getHandler().onConfirmedPassword(false);
            }
        };

        return SolsPasswordDialogFragment.newInstance(dialogId, iListener);
    }

    /**
     * Create an error dialog when an incorrect password is input.
     *
     * @param message            - a message ID indicating a reason of error
     * @param solsDialogFragment delivered dialog fragment
     * @return - an error dialog
     */
    private Dialog createIncorrectPasswordDialog(int message, SolsDialogFragment solsDialogFragment) {

        final int title = R.string.sols_strings_error_incorrect_password_dialog_title_txt;

        DialogInterface.OnClickListener bttnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Re-show password input dialog
                showDialog(DialogId.PASSWORD.id());
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Cancelling the error dialog, rather than pressing OK, ends the flow as not
                // confirmed.
                getHandler().onConfirmedPassword(false);
            }
        };

        return createAlertDialog(title, message, bttnListener, cancelListener, solsDialogFragment);
    }

    /**
     * With the password entered by the user, start creating CAM session.
     *
     * @param password - a password entered by the user
     */
    private void createCamSession(final String password) {
        // Only the password comes from the user; the sign-in ID is read from stored settings.
        String id = SolsSettingsMgr.getSignInID(this.getApp());
        getCreator().createCamSession(id, password);
    }

    /**
     * Listener class when confirming the user.
     */
    private class CamSessionListener implements StoreClientSessionCreator.IListener {

        public void onHandleSucceeded() {
            // The confirmation time is recorded before the handler hears of success, so it is
            // already set when the handler reacts.
            getApp().updatePasswordConfirmationTime();

            onHideProgressIndicator();
            getHandler().onConfirmedPassword(true);
        }

        public void onHandleCancelled() {
            onHideProgressIndicator();
            getHandler().onConfirmedPassword(false);
        }

        /**
         * App update information plays no part in password confirmation.
         */
        public void onHandleAppUpdateCheck(AppUpdateInfo appUpdateInfo) {
            // Ignored
        }

        public void onHandleError(StoreClientSessionCreator.IListener.Error errorId) {
            // The progress dialog is always hidden before any error dialog is shown.
            onHideProgressIndicator();

            switch (errorId) {
                case INVALID_ACCOUNT_BY_CAM:
                    // This is the only error that leads back to password entry, through the OK
                    // button of the incorrect-password dialog.
                    showDialog(DialogId.INCORRECT_PASSWORD.id());
                    break;

                case EULA_REAPPROVAL_REQUIRED:
                    showDialog(StoreClientSessionOperator.DialogId.EULA_REAPPROVAL);
                    break;

                case DIFFERENT_ACCOUNT_AGE:
                    // An age mismatch restarts the app instead of showing a dialog.
                    getHandler().doRestartApp(IHandler.RestartReason.ACCOUNT_AGE_DIFFERED);
                    break;

                case DIFFERENT_ACCOUNT_COUNTRY:
                    showDialog(StoreClientSessionOperator.DialogId.ACCOUNT_COUNTRY_DIFFERED);
                    break;

                case INVALID_COUNTRY:
                    // An invalid country shares the generic unknown-error dialog.
                    showDialog(StoreClientSessionOperator.DialogId.UNKNOWN_ERROR);
                    break;

                case INACTIVE_DEVICE:
                    showDialog(StoreClientSessionOperator.DialogId.INACTIVE_DEVICE_ERROR);
                    break;

                case MASTER_EULA_REAPPROVAL_REQUIRED:
                    showDialog(StoreClientSessionOperator.DialogId.MASTER_EULA_REAPPROVAL_ERROR);
                    break;

                case INVALID_ACCOUNT:
                    showDialog(StoreClientSessionOperator.DialogId.INVALID_ACCOUNT_ERROR);
                    break;

                case INACTIVE_ACCOUNT:
                    showDialog(StoreClientSessionOperator.DialogId.INACTIVE_ACCOUNT_ERROR);
                    break;

                case PASSWORD_RESET_REQUIRED:
                    showDialog(StoreClientSessionOperator.DialogId.PASSWORD_RESET_REQUIRED);
                    break;

                default:
                    showDialog(StoreClientSessionOperator.DialogId.UNKNOWN_ERROR);
                    break;
            }
        }
    }

    /**
     * Enumeration concerning dialog ID of this class.
     */
    enum DialogId {
        /**
         * IDs come from the ordinal, so inserting or reordering constants changes every later ID.
         */
        PASSWORD,

        PASSWORD_CHECK_ONGOING,

        INCORRECT_PASSWORD,

        EMPTY_PASSWORD;

        /**
         * Returns an ID based on the ordinal number.
         */
        public int id() {
            // For example, PASSWORD is 0 + 16384 = 16384 and EMPTY_PASSWORD is 3 + 16384 = 16387.
            return this.ordinal() + 16384;
        }

        /**
         * Get the dialog ID matching the given numeric ID.
         *
         * @param iD finding ID
         * @return matching dialog ID, or null if none matches
         */
        public static DialogId get(final int iD) {
            DialogId ret = null;

            DialogId[] ids = DialogId.values();
            // A linear scan over the four values; the first match wins.
            for (DialogId id : ids) {
                if (id.id() == iD) {
                    ret = id;
                    break;
                }
            }

            return ret;
        }
    }

    /**
     * Interface to represent the final result of this class.
     */
    public interface IHandler extends StoreClientSessionOperator.IHandler {

        /**
         * Receiver of password confirmation results.
         *
         * @param confirmed - True if the confirmation has succeeded
         */
        void onConfirmedPassword(final boolean confirmed);
    }
}
