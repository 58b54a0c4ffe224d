/*
 * Runs a startup check and then ends with a result code for the caller: RESULT_OK, RESULT_CANCELED
 * or RESULT_RESTART_APP_REQUIRED. A guest session is switched to a user session; an existing user
 * session either finishes at once or, when the intent asks for it, goes through a password
 * confirmation operator. A SignInDlgStatus object is shared between the custom startup operator
 * and the activity. It records whether the sign-in dialog was shown during startup, and if so the
 * extra password prompt is skipped.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.content.Context;
import android.os.Bundle;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsSigninDialogFragment;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientConfirmPasswordOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSessionOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientStartupOperator;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

/**
 * This class is to do sign in act.
 * 
 */
public class StoreClientSignInActivity extends StoreClientBaseActivity {

    /**
     * Result code telling the caller that the application has to be restarted.
     */
    public static final int RESULT_RESTART_APP_REQUIRED = 1;

    /**
     * Set in onCreateStartupOperator, which must run before onStartupSuccessful reads it.
     */
    private SignInDlgStatus signInDlgStatus;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // Default result, so any exit that does not set one reports cancellation.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.storeclient_signin_screen);

        // check flags: sign-in ID and password
        doStartupCheck(3);
    }

    @Override
    protected void onStartupSuccessful() {

        // A guest session is converted through the switch handler, whose restart path finishes
        // with RESULT_RESTART_APP_REQUIRED.
        if (isGuestSession()) {
            hideLoadingIndicator();
            switchFromGuestToUserSession(new SwitchHandlerForSignIn());
        } else {
            // If this screen is signIn, screen gets finished instantly because we already have user session.
            // But if this screen is password check, we do password confirmation only to make sure.
            final boolean bShowConfirmPwd =
                    this.getIntent().getBooleanExtra("SIGNIN_REQUIRE_PASSWORD",
                            false);
            if (bShowConfirmPwd) {
                // If the sign-in dialog appeared during this startup, the user has just entered
                // credentials, so no second password prompt is shown.
                if (signInDlgStatus.isShown()) {
                    // If SignIn complete Dialog is displayed, finish the activity
                    finish(RESULT_OK);
                } else {
                    hideLoadingIndicator();
                    passwordConfirmation();
                }
            } else {
                finish(RESULT_OK);
            }
        }
    }


    private void passwordConfirmation() {
        // Operator id 4097 guards against starting a second confirmation while one is registered;
        // both handler callbacks remove it again.
        if (!isAddedOperator(4097)) {
            StoreClientOperator<?> operator = new StoreClientConfirmPasswordOperator(
                    getStoreApplication(), this, new PasswordHandler());
            addOperator(4097, operator);
            operator.operate();
        }
    }

    private class PasswordHandler extends OperatorHandler
            implements StoreClientConfirmPasswordOperator.IHandler {

        @Override
        public void doRestartApp(StoreClientSessionOperator.IHandler.RestartReason reason) {
            StoreClientSignInActivity.this.removeOperator(4097);
            StoreClientSignInActivity.this.finish(RESULT_RESTART_APP_REQUIRED);
        }

        @Override
        public void onConfirmedPassword(boolean isSucceeded) {
            // The operator is removed before finishing so the id can be reused.
            StoreClientSignInActivity.this.removeOperator(4097);

            if (isSucceeded) {
                StoreClientSignInActivity.this.finish(RESULT_OK);
            } else {
                StoreClientSignInActivity.this.finish(RESULT_CANCELED);
            }
        }
    }

    @Override
    protected void onStartupFailed(boolean isCanceled) {
        // Both a canceled and a failed startup report RESULT_CANCELED.
        finish(RESULT_CANCELED);
    }

    @Override
    protected void onCreateUserSessionComplete(boolean isSuccess) {
        if (isSuccess) {
            finish(RESULT_OK);
        } else {
            finish(RESULT_CANCELED);
        }
    }

    /**
     * Sets the result and hides the loading indicator before the activity closes.
     */
    private void finish(int result) {
        setResult(result);
        hideLoadingIndicator();
        finish();
    }


    private class SwitchHandlerForSignIn extends SwitchHandler {

        @Override
        public boolean canShowErrorBeforeRestart(StoreClientSessionOperator.IHandler.RestartReason reason) {
            // No error is shown before a restart; the caller is told through the result code
            // instead.
            return false;
        }

        @Override
        public void doRestartApp(StoreClientSessionOperator.IHandler.RestartReason reason) {
            // Removes operator 4097 as well, matching PasswordHandler's restart path.
            StoreClientSignInActivity.this.removeOperator(4097);
            StoreClientSignInActivity.this.finish(RESULT_RESTART_APP_REQUIRED);
        }
    }


    private static class StartupOperator extends StoreClientStartupOperator {
        private SignInDlgStatus status = null;

        public StartupOperator(StoreClientApplication application,
                Context context, StoreClientStartupOperator.IHandler handler, int countFlag,
                SignInDlgStatus signInDlgStatus) {
            super(application, context, handler, countFlag);
            this.status = signInDlgStatus;
        }

        @Override
        public void onCompleted() {
            // When startup completes, it asks the creator for a user session with empty ID and
            // password and false.
            getCreator().createUserSession("", "", false);
        }

        @Override
        protected SolsSigninDialogFragment createSignInDialog(int dialogType) {
            // Marks the shared status so the activity can tell that the sign-in dialog was shown.
            status.setShown(true);
            return super.createSignInDialog(dialogType);
        }

        @Override
        protected boolean canShowOldAppFoundWarning() {
            // The old-app warning is suppressed during sign-in startup.
            return false;
        }
    }


    @Override
    protected StoreClientStartupOperator onCreateStartupOperator(
            StoreClientApplication application, Context context,
            StoreClientStartupOperator.IHandler handler, int countFlag) {
        // A fresh status per operator makes the flag reflect only the current startup run.
        signInDlgStatus = new SignInDlgStatus();
        StartupOperator ret = new StartupOperator(application, context, handler,
                countFlag, signInDlgStatus);
        return ret;
    }

    private static class SignInDlgStatus {
        /**
         * Starts false and is only set true by StartupOperator.createSignInDialog.
         */
        private boolean isSignInDlgShown = false;

        public boolean isShown() {
            return isSignInDlgShown;
        }

        public void setShown(boolean isSignInDlgShown) {
            this.isSignInDlgShown = isSignInDlgShown;
        }
    }
}
