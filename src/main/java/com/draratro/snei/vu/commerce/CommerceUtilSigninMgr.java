/*
 * Signs the user in to a store or CAM session and reports the outcome to a
 * CommerceUtilSigninNotifier as an int status. Each attempt runs NativeSessionMgr on an AsyncTask
 * worker thread. Its SessionError then comes back on onPostExecute and goes to one of several
 * handlers, picked by mProcess, which show error, EULA or sign-in dialogs through
 * CommerceUtilDialogMgr and may start a further attempt. mSessionType, mProcess, mObserver and
 * mPreAccountId are set by the entry points and read later by these callbacks. mPreAccountId is
 * captured before each attempt so that a success can report -2 when the signed-in account changed.
 * cancel() must run before a new task replaces mAsyncTask, and it records tasks it could not stop
 * in mCancelTasks so that their late results are dropped.
 */
package com.draratro.snei.vu.commerce;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.dialog.EULACertDialogUtility;
import com.draratro.snei.vu.common.dialog.SolsSigninDialogFragment;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.sessionmanager.SessionError;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

import java.util.Vector;

/**
 * Only mCancelTasks is guarded by a lock; the other fields are read in onPostExecute and dialog
 * callbacks on the UI thread, while doCreateSession and doAcceptEula read mSessionType and
 * mActivity from the AsyncTask worker thread.
 */
class CommerceUtilSigninMgr {

    final static int SESSION_TYPE_STORE = 0;        // Specifies VU STORE session type
    final static int SESSION_TYPE_CAM = 1;          // Specifies CAM session type

    final static int PROCESS_CREATESESSION_FOR_PURCHASE = 0;    // Specifies session creation for purchase
    final static int PROCESS_CREATESESSION_FOR_CAM = 1;         // Specifies session creation for CAM
    final static int PROCESS_ACCEPTEULA = 2;        // Specifies EULA re-acceptance

    final static long MASTERACCOUNT = 1;
    final static long SUBACCOUNT = 2;

    private SolsBaseActivity mActivity = null;
    /**
     * Holds the one session or EULA task started by this object. Every entry point calls cancel()
     * before storing a new task here, and a handler sets it back to null once it has taken that
     * task's result.
     */
    private AsyncTask<Void, Void, SessionError> mAsyncTask = null;
    /**
     * Receives every final status through notifySigninResult; cleanup sets it to null, so later
     * reports guarded by a null check are skipped.
     */
    private CommerceUtilSigninNotifier mObserver = null;
    /**
     * Kept so that cancel() can dismiss the EULA dialog when a new attempt starts or the manager
     * is cleaned up.
     */
    private AlertDialog mEulaInDlg = null;

    private int mSessionType = SESSION_TYPE_STORE;  // Either VU STORE or CAM
    /**
     * Read when a task finishes, to choose its result handler: PURCHASE goes to doPostExecute or
     * doPostExecuteHandleAccountErr, and any other value goes to doHandleSigninError or
     * doHandleSessionError. showSignInDialog also reads it to switch a CAM process over to the
     * STORE session type.
     */
    private int mProcess = PROCESS_CREATESESSION_FOR_PURCHASE ;
    private CommerceUtilDialogMgr mDlgmgr = null;
    /**
     * The account id taken just before an attempt (0 when no account info exists). SUCCESS
     * handlers compare it with the id read afterwards and then reset it to 0.
     */
    private long mPreAccountId = 0;

    // Temporary Vector to manage cancelled process
    // If it is not empty and contains the hash value of a process when the process is finished, drop it
    private Vector<Integer> mCancelTasks = null;

    // ----------------------------------------------------
    // Constructors
    // ----------------------------------------------------
    public CommerceUtilSigninMgr() {
        // Do nothing here
    }

    // ----------------------------------------------------
    // Factory method
    // ----------------------------------------------------
    public static CommerceUtilSigninMgr newInstance(SolsBaseActivity activity, CommerceUtilDialogMgr dlgmgr) {
        // The factory supplies the instance and construct wires it up. construct must run before
        // any other method, because cancel and isCancelledTask synchronize on mCancelTasks, which
        // stays null until then.
        CommerceUtilSigninMgr self = CommerceUtilFactory.getInstance()
                .create(CommerceUtilSigninMgr.class);
        self.construct(activity, dlgmgr);
        return self;
    }

    protected void construct(SolsBaseActivity activity, CommerceUtilDialogMgr dlgmgr) {
        mActivity = activity;
        mDlgmgr = dlgmgr;

        // Starts with an empty list, so no task is treated as cancelled until cancel() records
        // one.
        mCancelTasks = new Vector<Integer>();
    }

    // ----------------------------------------------------
    // Object management
    // ----------------------------------------------------
    @Override
    protected void finalize() {
        String className = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "finalize");

        // Cleanup also runs when the object is finalized, so a pending task is cancelled or
        // recorded and the sign-in dialog is closed, even if no caller invoked cleanup.
        cleanup();

        try {
            // A Throwable from the superclass finalizer is only logged as a warning and not
            // rethrown.
            super.finalize();
        }
        catch(Throwable e) {
            CommerceUtilLog.printLog(Log.WARN, className, e.getMessage());
        }
    }

    void cleanup() {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "cleanup");

        // cancel() runs before the references are dropped. A task that cannot be stopped has its
        // hash recorded, so its late onPostExecute is discarded by isCancelledTask before it could
        // reach the nulled fields.
        cancel();

        // The guard makes a second cleanup call, such as the one from finalize after an explicit
        // cleanup, skip the dialog close and the field reset.
        if (mActivity != null) {
            mActivity.closeDialog(CommerceUtil.DialogId.SIGNIN.ordinal());
            mDlgmgr = null;
            mActivity = null;
            mObserver = null;
        }
    }

    /**
     * Signs in again with the stored credentials. It always sets mProcess to PURCHASE, so the
     * result goes to doPostExecute, which offers a retry on network errors and an
     * error-then-sign-in dialog for a wrong id or password.
     */
    void reconnectSession(int sessionType, CommerceUtilSigninNotifier notifer) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "reconnectSession(%d)", sessionType );

        mSessionType = sessionType;
        mProcess = PROCESS_CREATESESSION_FOR_PURCHASE;
        mObserver = notifer;

        String signinId = SolsSettingsMgr.getSignInID(mActivity);
        // The boolean picks which stored password is read: true for a CAM session, false for a
        // store session.
        String password = SolsSettingsMgr.getSignInPasswd(mActivity, sessionType == SESSION_TYPE_CAM);

        connectSession(signinId, password);
    }

    /**
     * Sign-in with credentials from the caller and a process code from the caller. With PURCHASE
     * the result goes through doPostExecuteHandleAccountErr, which reports a wrong id or password
     * as -4 without a dialog; other processes go to doHandleSessionError.
     */
    void createSession(int sessionType, final int proc, final String signinId, final String password, CommerceUtilSigninNotifier notifer) {
        String className = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "createSession(%d, %s, len:%d)", sessionType, signinId, (password == null ? -1 : password.length()));

        mSessionType = sessionType;
        mProcess = proc;
        mObserver = notifer;

        // The fields are updated first and then the previous task is cancelled. Without this call
        // the old task would keep running unrecorded, and its result would also be handled.
        cancel();

        // Captured before the new session is created, so a SUCCESS handler can tell whether the
        // account changed; it is 0 when getAccountInfo finds nothing.
        mPreAccountId = getAccountId(mSessionType);
        if( mPreAccountId == 0 ) CommerceUtilLog.printLog(className, "Current Account Id is null:"+mSessionType);

        mAsyncTask = new AsyncTask<Void, Void, SessionError>() {

            @Override
            protected SessionError doInBackground(Void... params) {
                // All flags are false, so a store session is created through the four-argument
                // createUserSession.
                return doCreateSession(signinId, password, false, false, false);
            }

            @Override
            protected void onPostExecute(SessionError result) {
                if (result == null) {
                    // Handle this situation as SessionError.UNKNOWN_ERROR
                    CommerceUtilLog.printLog(Log.ERROR, CommerceUtilSigninMgr.class.getSimpleName(), "createSession: result is null, set unknown");
                    result = SessionError.UNKNOWN_ERROR;
                }

                if(mProcess == PROCESS_CREATESESSION_FOR_PURCHASE) {
                    // hashCode() here belongs to this anonymous AsyncTask, the same value cancel()
                    // stores, so isCancelledTask can match a cancelled task to its result.
                    doPostExecuteHandleAccountErr(PROCESS_CREATESESSION_FOR_PURCHASE, hashCode(), result, signinId, password);
                }else {
                    doHandleSessionError(hashCode(), result, signinId, password);
                }
            }
        };
        mAsyncTask.execute();
    }

    /**
     * Only INVALID_ACCOUNT_ERROR is handled here, reported directly as -4. Every other result goes
     * to doPostExecute, which repeats the cancel check, but that check passes because a matching
     * entry would already have been removed and would have stopped this method.
     */
    private void doPostExecuteHandleAccountErr(Integer proc, Integer hachCode, SessionError result, final String signinId,
            final String password) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "doPostExecuteHandleAccountErr(%d, 0x%x, %s, %s, len:%d)", proc, hachCode,
                result, signinId, (password == null ? -1 : password.length()));

        if (!isCancelledTask(hachCode)) {
            // mAsyncTask is cleared only for a task that was not cancelled. cancel() has already
            // cleared the field for cancelled ones, and a newer task may be stored there by then.
            mAsyncTask = null;

            switch (result) {
            case INVALID_ACCOUNT_ERROR:
                if(mObserver != null) mObserver.notifySigninResult(-4, mSessionType);
                break;
            default:
                doPostExecute(proc, hachCode, result, signinId, password);
                break;
            }
        }
    }

    /**
     * Result handler for connectSession and startEulaAuth when mProcess is not PURCHASE. A wrong
     * id or password shows an error dialog and then reopens the sign-in dialog with the same
     * values. SUCCESS also closes the wait dialog. Other results go to doHandleSessionError.
     */
    private void doHandleSigninError(Integer hashCode, SessionError result, final String signinId, final String password) {
        String className = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "doHandleSigninError(0x%x, %s, %s, len:%d)", hashCode, result, signinId,
                (password == null ? -1 : password.length()));

        if (!isCancelledTask(hashCode)) {
            mAsyncTask = null;

            switch (result) {
            case INVALID_ACCOUNT_ERROR:
                mDlgmgr.showErrorDialog(
                        mActivity.getString(R.string.sols_strings_error_incorrect_id_passward_dialog_title_txt),
                        mActivity.getString(R.string.sols_strings_error_incorrect_id_passward_txt),
                        new CommerceUtilErrDlgCloseObserver() {
                            public void errorDialogClosed(int reason) {
                                showSignInDialog(signinId, password);
                            }
                        });
                break;
            case SUCCESS:
                long accountId = getAccountId(mSessionType);
                if( accountId == 0 ) CommerceUtilLog.printLog(className, "New Account Id is null:"+mSessionType);
                // On success a switched account is reported as -2 and the same account as 0, and
                // mPreAccountId is reset, as in the other success paths.
                int status = (mPreAccountId != accountId) ? -2 : 0;
                mPreAccountId = 0;
                mDlgmgr.closeWaitDialog();
                if( mObserver != null ) mObserver.notifySigninResult(status, mSessionType);
                break;
            default:
                // mAsyncTask is already null and the cancel entry has already been checked, so
                // doHandleSessionError acts directly on the result.
                doHandleSessionError(hashCode, result, signinId, password);
                break;
            }
        }
    }

    /**
     * Maps a result to a dialog or a status when the process is not PURCHASE. Unlike
     * doPostExecute, it offers no retry: a network or other unlisted error shows a one-button
     * network error dialog and reports -1 once that dialog closes.
     */
    private void doHandleSessionError(Integer hashCode, SessionError result, final String signinId, final String password) {
        String className = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "doHandleSessionError(0x%x, %s, %s, len:%d)", hashCode, result, signinId,
                (password == null ? -1 : password.length()));

        if (!isCancelledTask(hashCode)) {
            mAsyncTask = null;

            switch (result) {
            case INVALID_ACCOUNT_ERROR:
                if(mObserver != null) mObserver.notifySigninResult(-4, mSessionType);
                break;
            case SUCCESS:
                int status = 0;
                long accountId = getAccountId(mSessionType);
                if( accountId == 0 ) CommerceUtilLog.printLog(className, "New Account Id is null:"+mSessionType);
                // Example: mPreAccountId was 0 because no one was signed in, and the new id is 42,
                // so the status is -2. If the same id 42 was captured before and after, the status
                // stays 0.
                if( mPreAccountId != accountId ) status = -2;
                mPreAccountId = 0;

                if(mObserver != null) mObserver.notifySigninResult(status, mSessionType);
                break;
            case EULA_REAPPROVAL_REQUIRED:
                // Only the ordinary EULA case closes the wait dialog here, but showEulaDialog
                // closes it again, so both EULA branches end with the wait dialog gone.
                mDlgmgr.closeWaitDialog();
                showEulaDialog(0, signinId, password);
                break;
            case MASTER_EULA_REAPPROVAL_REQUIRED:
                // Usage 1 builds the master EULA dialog, whose positive button only returns to
                // sign-in.
                showEulaDialog(1, signinId, password);
                break;
            case INACTIVE_ACCOUNT_ERROR:
                mDlgmgr.showErrorDialog(
                        mActivity.getString(R.string.sols_strings_error_suspended_account_dialog_title_txt),
                        mActivity.getString(R.string.sols_strings_error_suspended_account_txt),
                        new CommerceUtilErrDlgCloseObserver() {
                            public void errorDialogClosed(int reason) {
                                // Closing the suspended-account dialog for any reason reopens the
                                // sign-in dialog, filled with the id and password that failed.
                                showSignInDialog(signinId, password);
                            }
                        });
                break;
            case INACTIVE_DEVICE_ERROR:
                mDlgmgr.showErrorDialog(mActivity.getString(R.string.sols_strings_error_suspended_device_dialog_title_txt),
                        mActivity.getString(R.string.sols_strings_error_suspended_device_txt),
                        new CommerceUtilErrDlgCloseObserver() {
                            public void errorDialogClosed(int reason) {
                                // Reports -3 whatever the close reason, so a suspended device ends
                                // the flow.
                                mObserver.notifySigninResult(-3, mSessionType);
                            }
                        });
                break;
            default:
                CommerceUtilLog.printLog(Log.WARN, className, "SigninMgr Process:" + mProcess + " error=" + result);

                mDlgmgr.showErrorDialog(
                        mActivity.getString(R.string.sols_strings_error_network_error_dialog_title_txt),
                        mActivity.getString(R.string.sols_strings_error_network_error_nt_txt),
                        new CommerceUtilErrDlgCloseObserver() {
                            public void errorDialogClosed(int reason) {
                                // Any unlisted result, including UNKNOWN_ERROR used for a null
                                // task result, ends here and reports -1 after the dialog closes.
                                mObserver.notifySigninResult(-1, mSessionType);
                            }
                        });
                break;
            }
        }
    }

    /**
     * AsyncTask.cancel(true) returns false when the task has already finished or cannot be
     * cancelled. In that case onPostExecute may still run, so the task's hash is stored for
     * isCancelledTask to drop. When it returns true, Android calls onCancelled instead of
     * onPostExecute, and nothing needs recording.
     */
    void cancel() {
        String className = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "cancel()");

        if (mAsyncTask != null) {
            int hashCode = 0;
            boolean cancel = mAsyncTask.cancel(true);
            if (cancel == false) {
                // The list is locked because isCancelledTask scans it and removes entries.
                synchronized (mCancelTasks) {
                    hashCode = mAsyncTask.hashCode();
                    mCancelTasks.add(hashCode);
                }
            }
            // The logged hash stays 0 when cancellation succeeded, since nothing was recorded.
            CommerceUtilLog.printLog(className, "cancel() cancel:%s hash:0x%x count:%d", cancel, hashCode, mCancelTasks.size());

            mAsyncTask = null;
        }

        if (mEulaInDlg != null) {
            // dismiss(), unlike cancel(), does not fire the OnCancelListener set in
            // showEulaDialog, so clearing the EULA dialog here does not reopen the sign-in dialog.
            mEulaInDlg.dismiss();
            mEulaInDlg = null;
        }
    }

    /**
     * Used by reconnectSession and retryProcess; auto sign-in, password saving and account
     * registration are all off.
     */
    private void connectSession(final String signinId, final String password) {
        connectSession(signinId, password, false, false, false);
    }

    /**
     * The flags only reach doCreateSession. With PURCHASE the result goes to doPostExecute, with
     * any other process to doHandleSigninError. The sign-in dialog calls this with registAcct true
     * so that the user's auto sign-in and save-password choices are passed on.
     */
    private void connectSession(final String signinId, final String password, final boolean autoSignin,
            final boolean savePasswd, final boolean registAcct) {
        String className = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "connectSession(%s, len:%d)", signinId, (password == null ? -1 : password.length()));

        cancel();

        mPreAccountId = getAccountId(mSessionType);
        if( mPreAccountId == 0 ) CommerceUtilLog.printLog(className, "Current Account Id is null:"+mSessionType);

        mAsyncTask = new AsyncTask<Void, Void, SessionError>() {
            @Override
            protected SessionError doInBackground(Void... params) {
                return doCreateSession(signinId, password, autoSignin, savePasswd, registAcct);
            }

            @Override
            protected void onPostExecute(SessionError result) {
                if (result == null) {
                    // Handle this situation as SessionError.UNKNOWN_ERROR
                    CommerceUtilLog.printLog(Log.ERROR, CommerceUtilSigninMgr.class.getSimpleName(), "connectSession: result is null, set unknown");
                    result = SessionError.UNKNOWN_ERROR;
                }

                if(mProcess == PROCESS_CREATESESSION_FOR_PURCHASE) {
                    doPostExecute(PROCESS_CREATESESSION_FOR_PURCHASE, hashCode(), result, signinId, password);
                }else {
                    doHandleSigninError(hashCode(), result, signinId, password);
                }
            }
        };
        mAsyncTask.execute();
    }

    /**
     * Runs the native call on the caller's thread; the asynchronous paths in this class call the
     * five-argument form from doInBackground.
     */
    SessionError doCreateSession(String signinId, String password) {
        return doCreateSession(signinId, password, false, false, false);
    }

    /**
     * STORE with registAcct uses the six-argument createUserSession with the user's flags. STORE
     * without it uses the four-argument form with false. CAM uses createCamSession and ignores all
     * three flags. Any other session type makes no call and returns UNKNOWN_ERROR.
     */
    SessionError doCreateSession(String signinId, String password, boolean autoSignin, boolean savePasswd, boolean registAcct) {

        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "doCreateSession(%s, len:%d) SessionType=%d", signinId, (password == null ? -1 : password.length()), mSessionType);

        SessionError result = SessionError.UNKNOWN_ERROR;

        if (mSessionType == SESSION_TYPE_STORE) {
            if (registAcct) {
                result = NativeSessionMgr.getInstance().createUserSession(mActivity, signinId, password, autoSignin, savePasswd, true);
            } else {
                result = NativeSessionMgr.getInstance().createUserSession(mActivity, signinId, password, false);
            }
        } else if (mSessionType == SESSION_TYPE_CAM) {
            result = NativeSessionMgr.getInstance().createCamSession(mActivity, signinId, password);
        }

        return result;
    }

    /**
     * Result handler for purchase flows. proc is either PURCHASE (a session attempt) or ACCEPTEULA
     * (EULA acceptance) and is passed to retryProcess, so a network error retries the same step
     * that failed.
     */
    private void doPostExecute(Integer proc, Integer  hashCode, SessionError result, final String signinId, final String password) {
        String className = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "doPostExecute(%d, 0x%x, %s, %s, len:%d)",
                proc, hashCode, result, signinId, (password == null ? -1 : password.length()));

        if (!isCancelledTask(hashCode)) {
            mAsyncTask = null;
            switch (result) {
            case INVALID_ACCOUNT_ERROR:
                showSignInDlgAfterErrDlg(mActivity.getString(R.string.sols_strings_error_incorrect_id_passward_dialog_title_txt),
                        mActivity.getString(R.string.sols_strings_error_incorrect_id_passward_txt), signinId, password);
                break;
            case SUCCESS:
                int status = 0;
                long accountId = getAccountId(mSessionType);
                if( accountId == 0 ) CommerceUtilLog.printLog(className, "New Account Id is null:"+mSessionType);
                if( mPreAccountId != accountId ) {
                	status = -2;
                }
                mPreAccountId = 0;

                if(mObserver != null) mObserver.notifySigninResult(status, mSessionType);
                break;
            case EULA_REAPPROVAL_REQUIRED:
                mDlgmgr.closeWaitDialog();
                showEulaDialog(0, signinId, password);
                break;
            case MASTER_EULA_REAPPROVAL_REQUIRED:
                showEulaDialog(1, signinId, password);
                break;
            case INACTIVE_ACCOUNT_ERROR:
                showSignInDlgAfterErrDlg(mActivity.getString(R.string.sols_strings_error_suspended_account_dialog_title_txt),
                        mActivity.getString(R.string.sols_strings_error_suspended_account_txt), signinId, password);
                break;
            case INACTIVE_DEVICE_ERROR:
                mDlgmgr.showErrorDialog(mActivity.getString(R.string.sols_strings_error_suspended_device_dialog_title_txt),
                        mActivity.getString(R.string.sols_strings_error_suspended_device_txt),
                        new CommerceUtilErrDlgCloseObserver() {
                            public void errorDialogClosed(int reason) {
                                if(mObserver != null) mObserver.notifySigninResult(-3, mSessionType);
                            }
                        });
                break;
            case NETWORK_OUT_OF_RANGE:
            case NETWORK_ERROR:
                // proc is not declared final, so it is copied into a final local that the
                // anonymous observer can capture.
                final int process = proc;
                final String sId = signinId;
                final String pass = password;

                mDlgmgr.showErrorDialog(
                        mActivity.getString(R.string.sols_strings_error_network_error_dialog_title_txt),
                        mActivity.getString(R.string.sols_strings_error_network_error_txt),
                        mActivity.getString(R.string.sols_strings_button_retry_txt),
                        mActivity.getString(R.string.sols_strings_button_cancel_txt),
                        new CommerceUtilErrDlgCloseObserver() {

                            @Override
                            public void errorDialogClosed(int reason) {
                                // Reason 0 retries and reason -1 reports -1. Any other reason does
                                // nothing, leaving the flow without a report.
                                if (reason == 0) {
                                    retryProcess(process, sId, pass, mObserver);
                                } else if (reason == -1) {
                                	mObserver.notifySigninResult(-1, mSessionType);
                                }
                            }
                        });
                break;
            case UNKNOWN_ERROR:
            // These two errors show the network error text but reopen the sign-in dialog instead
            // of offering a retry.
            case SW_UPDATE_REQUIRED:
                showSignInDlgAfterErrDlg(mActivity.getString(R.string.sols_strings_error_network_error_dialog_title_txt),
                        mActivity.getString(R.string.sols_strings_error_network_error_txt), signinId, password);
                break;
            case MANUAL_SIGN_IN_REQUIRED:
                // No error dialog first; the sign-in dialog opens directly, filled with the last
                // id and password.
                showSignInDialog(signinId, password);
                break;
            default:
                CommerceUtilLog.printLog(Log.WARN, className, "SigninMgr Process:"+proc+" error="+result);
                // Results with no case of their own are logged with the process code and reported
                // as -5.
                if(mObserver != null) mObserver.notifySigninResult(-5, mSessionType);
                break;
            }
        }
    }

    /**
     * Shows a one-button error dialog. Its close callback ignores the reason and always reopens
     * the sign-in dialog with the given id and password.
     */
    private void showSignInDlgAfterErrDlg(String dlgTitle, String dlgMessage, final String signinId, final String password) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "showSignInDlgAfterErrDlg(%s, len:%d)", signinId, (password == null ? -1 : password.length()));
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "  title="+dlgTitle);
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "  message="+dlgMessage);

        //  Cancel has the same effect as if id/password check has failed.
        mDlgmgr.showErrorDialog(dlgTitle, dlgMessage,
                new CommerceUtilErrDlgCloseObserver() {
            public void errorDialogClosed(int reason) {
                showSignInDialog(signinId, password);
            }
        });
    }

    /**
     * Opens the sign-in dialog fragment. A submitted sign-in starts connectSession with account
     * registration on, and cancelling reports -1.
     */
    private void showSignInDialog(final String signinId, final String password) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "showSignInDialog(%s, len:%d)", signinId, (password == null ? -1 : password.length()));

        SolsSigninDialogFragment.IListener listener = new SolsSigninDialogFragment.IListener() {

            @Override
            public void onSignIn(String signInId, String password, boolean autoSignIn, boolean savePassword) {
                // Null inputs become empty strings, so the session manager always receives
                // non-null credentials.
                signInId = (signInId != null ? signInId : "");
                password = (password != null ? password : "");

                mDlgmgr.showWaitDialog();
                // Example: with mProcess CAM and mSessionType CAM, the type becomes STORE, so
                // doCreateSession calls the six-argument createUserSession. The result then goes
                // to doHandleSigninError, because mProcess is not PURCHASE.
                if(mProcess == PROCESS_CREATESESSION_FOR_CAM) mSessionType = SESSION_TYPE_STORE;
                connectSession(signInId, password, autoSignIn, savePassword, true);
            }

            @Override
            public void onCancel() {
                if(mObserver != null) mObserver.notifySigninResult(-1, mSessionType);
            }
        };

        // The wait dialog is closed so that it does not cover the sign-in dialog.
        mDlgmgr.closeWaitDialog();
        int requestId = 1;
        // requestId is 2 when the activity's intent action equals this string and 1 otherwise; the
        // fragment receives it unchanged.
        if (mActivity.getIntent().getAction().equals("com.draratro.snei.vu.commerce.action.SOLS_PURCHASE_FOR_FREE") == true) {
            requestId = 2;
        }
        SolsSigninDialogFragment fragment = SolsSigninDialogFragment.newInstance(
                                                    CommerceUtil.DialogId.SIGNIN.ordinal(),
                                                    requestId,
                                                    SolsSigninDialogFragment.UsageType.USAGE_SIGNIN,
                                                    signinId, password,
                                                    false, listener);
        // Shown under the same DialogId that cleanup closes.
        mActivity.showDialogIfPossible(CommerceUtil.DialogId.SIGNIN.ordinal(), fragment);
    }

    /**
     * usage is 0 for ordinary EULA re-approval and 1 for the master EULA. Only the positive button
     * with usage 0 moves on to accept the EULA; the negative button, the back key and positive
     * with usage 1 all reopen the sign-in dialog.
     */
    private void showEulaDialog(final int usage, final String signinId, final String password) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "showEulaDialog(%s, len:%d)", signinId, (password == null ? -1 : password.length()));

        DialogInterface.OnClickListener dlgClkListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String className = CommerceUtilSigninMgr.class.getSimpleName();

                switch(which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Master EULA cannot be accepted here, so go back to sign-in
                    if(usage == 1) {
                        showSignInDialog(signinId, password);
                    }
                    else {
                        mDlgmgr.showWaitDialog();
                        startEulaAuth(signinId, password);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    showSignInDialog(signinId, password);
                    break;
                default:
                    CommerceUtilLog.printLog(Log.ERROR, className, "illegal button id:%d", which);
                }
            }
        };

        mDlgmgr.closeWaitDialog();
        // Stored so cancel() can dismiss it. If creation returns null, the flow reports -1 and no
        // dialog is shown.
        mEulaInDlg = EULACertDialogUtility.createEULACertDialog(usage, mActivity, dlgClkListener);
        if(mEulaInDlg == null) {
            CommerceUtilLog.printLog(Log.ERROR, CommerceUtilSigninMgr.class.getSimpleName(), "createEULACertDialog failed");
            if(mObserver != null) mObserver.notifySigninResult(-1, mSessionType);
        }
        else {
            mEulaInDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    showSignInDialog(signinId, password);
                }
            });

            mEulaInDlg.show();
        }
    }

    /**
     * Accepts the EULA on a worker thread after the user agrees. With PURCHASE the result goes to
     * doPostExecute as PROCESS_ACCEPTEULA, so a network error retries acceptance rather than
     * sign-in; other processes go to doHandleSigninError.
     */
    private void startEulaAuth(final String signinId, final String password)
    {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "startEulaAuth(%s, len:%d)", signinId, (password == null ? -1 : password.length()));

        // Besides any running task, this also dismisses mEulaInDlg, the dialog whose button led
        // here, and clears that field.
        cancel();

        mAsyncTask = new AsyncTask<Void, Void, SessionError>() {

            @Override
            protected SessionError doInBackground(Void... params) {
                return doAcceptEula();
            }

            @Override
            protected void onPostExecute(SessionError result) {
                if (result == null) {
                    // Handle this situation as SessionError.UNKNOWN_ERROR
                    CommerceUtilLog.printLog(Log.ERROR, CommerceUtilSigninMgr.class.getSimpleName(), "startEulaAuth: result is null, set unknown");
                    result = SessionError.UNKNOWN_ERROR;
                }

                if(mProcess == PROCESS_CREATESESSION_FOR_PURCHASE) {
                    doPostExecute(PROCESS_ACCEPTEULA, hashCode(), result, signinId, password );
                }else {
                    doHandleSigninError(hashCode(), result, signinId, password );
                }
            }
        };
        mAsyncTask.execute();
    }

    SessionError doAcceptEula() {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "doAcceptEula");

        // The API type follows the current mSessionType, so acceptance targets the store or CAM
        // session that asked for re-approval.
        SessionError result = NativeSessionMgr.getInstance().acceptEula(mActivity, getApiType(mSessionType) );

        return result;
    }

    /**
     * Returns API type of Native-Client 
     * @param sessionType Either SESSION_TYPE_STORE or SESSION_TYPE_CAM
     * @return STORE/CAM for Native-Client 
     */
    private NativeClient.ApiType getApiType(final int sessionType) {
        // Any value other than SESSION_TYPE_CAM maps to STORE.
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "getApiType(%d)", sessionType);

        NativeClient.ApiType type = NativeClient.ApiType.STORE;
        if (sessionType == SESSION_TYPE_CAM) {
            type = NativeClient.ApiType.CAM;
        }
        return type;
    }

    // Get account level of currently logged-on user
    long getAccountLevel() {
        return getAccountLevel(SESSION_TYPE_STORE);
    }

    // Get country code of currently logged-on user
    String getAccountCountryCode() {
        return getAccountCountryCode(SESSION_TYPE_STORE);
    }

    /**
     * Returns 0 when no account info is available for the session or its fallback.
     */
    long getAccountLevel(final int sessionType) {
        long accountlevel = 0;
        AccountInfoTLV accinfo = getAccountInfo(sessionType);
        if (accinfo != null) {
            accountlevel = accinfo.getAccountLevel();
        }
        return accountlevel;
    }

    long getAccountId() {
        return getAccountId(SESSION_TYPE_STORE);
    }

    /**
     * Returns 0 when no account info exists, which is why the sign-in paths log 0 as a missing id
     * and still compare it as a value.
     */
    long getAccountId(final int sessionType) {
        long accountId = 0;
        AccountInfoTLV accinfo = getAccountInfo(sessionType);
        if (accinfo != null) {
            accountId = accinfo.getAccountId();
        }
        return accountId;
    }

    /**
     * Returns an empty string rather than null when no account info exists.
     */
    String getAccountCountryCode(final int sessionType) {
        String accountCC = "";
        AccountInfoTLV accinfo = getAccountInfo(sessionType);
        if (accinfo != null) {
            accountCC = accinfo.getCountryCode();
        }
        return accountCC;
    }

    /**
     * A CAM request that yields null account info is retried against the STORE session; a STORE
     * request has no fallback and may return null.
     */
    AccountInfoTLV getAccountInfo(final int sessionType) {
        NativeClient.ApiType type = getApiType(sessionType);
        AccountInfoTLV accountInfo = NativeSessionMgr.getInstance().currentSession(type).getAccountInfo();

        // if receive null data, change type option.
        if ((accountInfo == null) && (type == NativeClient.ApiType.CAM)) {

            CommerceUtilLog.printLog(this.getClass().getSimpleName(), "getAccountInfo() STORE used");

            accountInfo = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE).getAccountInfo();
        }

        return accountInfo;
    }

    /**
     * Scans linearly and removes only the first matching entry, so each recorded hash drops
     * exactly one result. Example: with [0x1a2b] recorded, a call with 0x1a2b returns true and
     * empties the list, and a second call with 0x1a2b returns false.
     */
    private boolean isCancelledTask(Integer hashCode) {
        boolean cancelled = false;

        synchronized (mCancelTasks) {
            for (int i = 0; i < mCancelTasks.size(); i++) {
                if( hashCode.intValue() == mCancelTasks.elementAt(i).intValue()) {
                    cancelled = true;
                    // Removing shifts later elements down, so the loop stops right away instead of
                    // continuing with a shifted index.
                    mCancelTasks.remove(i);
                    break;
                }
            }
        }

        // The size is read outside the lock and only for logging.
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "isCancelledTask(0x%x)=%s count:%d", hashCode, cancelled, mCancelTasks.size());

        return cancelled;
    }

    /**
     * Shows the authenticating wait dialog and then repeats the step in proc. doPostExecute only
     * passes PURCHASE or ACCEPTEULA, so one branch always runs. A PURCHASE retry reuses the
     * current mSessionType and mProcess.
     */
    private void retryProcess(int proc, String signinId, String password, CommerceUtilSigninNotifier notifer) {
        String msg = mActivity.getString(R.string.sols_strings_authenticating_password_txt);
        mDlgmgr.showWaitDialog(msg);

        if (proc == PROCESS_CREATESESSION_FOR_PURCHASE) {
            connectSession(signinId, password);
        } else if (proc == PROCESS_ACCEPTEULA) {
            startEulaAuth(signinId, password);
        }
    }
}
