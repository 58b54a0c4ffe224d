/*
 * Shows and tracks the commerce dialogs on a SolsBaseActivity: a reusable progress dialog that can
 * appear at once or after a delay, two kinds of password dialog, a one-time-built warning dialog,
 * and error dialogs. Callers get instances from newInstance, which binds the activity, and every
 * show method relies on that activity until cleanup clears it. A delayed wait dialog runs through
 * an AsyncTask that sleeps and then shows the dialog on the UI thread. If cancelling that task
 * fails, its hash code goes into mCancelTasks, so its onPostExecute skips the show. Password and
 * warning results go to CommerceUtilPwDlgCloseObserver as 0 with the password, or -1 with an empty
 * string on cancel.
 */
package com.draratro.snei.vu.commerce;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogCreator;
import com.draratro.snei.vu.common.dialog.SolsPasswordDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

import java.util.Vector;

/**
 * Class that manage Commerce dialogs.
 */
class CommerceUtilDialogMgr {

    /**
     * Created lazily by the first immediate show and then reused, because closeWaitDialog only
     * hides it; only cleanup dismisses and drops it.
     */
    private ProgressDialog mWaitDialog = null;
    /**
     * Points at the most recent error dialog only, since each showErrorDialog call builds a new
     * one; cleanup dismisses whichever one is referenced.
     */
    private AlertDialog mErrDialog = null;
    private AlertDialog mWarnDialog = null;

    private SolsBaseActivity mActivity = null;

    /**
     * Pending delayed-show task, or null when no delay is pending or the task has already shown
     * the dialog.
     */
    private AsyncTask<Integer, Void, Boolean> mDelayTask = null;
    /**
     * Hash codes of delay tasks whose cancel(true) returned false, guarded by synchronizing on the
     * vector itself; each entry is consumed by isCancelledTask.
     */
    private Vector<Integer> mCancelTasks = null;

    /**
     * Mirrors the warning dialog's "never show again" box and is passed as the fourth observer
     * argument when OK is pressed.
     */
    private boolean mWarningNeverShow = false;
    /**
     * Holds the entered password while the warning dialog is up; every warning button and
     * back-cancel clears it.
     */
    private String mPassword = null;
    private CommerceUtilPwDlgCloseObserver mPwObserver = null;

    public CommerceUtilDialogMgr() {}

    /**
     * Obtains the object from CommerceUtilFactory rather than the constructor, then binds the
     * activity; construct must run before any other method because mActivity and mCancelTasks
     * start as null.
     */
    public static CommerceUtilDialogMgr newInstance(SolsBaseActivity activity) {
        CommerceUtilDialogMgr self = CommerceUtilFactory.getInstance().create(
                CommerceUtilDialogMgr.class);
        self.construct(activity);
        return self;
    }

    private void construct(SolsBaseActivity activity) {
        mActivity = activity;
        mCancelTasks = new Vector<Integer>();
    }

    /**
     * Runs cleanup when the object is garbage-collected; a Throwable from super.finalize is only
     * logged as a warning.
     */
    @Override
    protected void finalize() {
        cleanup();
        try {
            super.finalize();
        } catch (Throwable e) {
            CommerceUtilLog.printLog(Log.WARN, getClass().getSimpleName(),
                    e.getMessage());
        }
    }

    /**
     * Cancels the delay task before dismissing the wait dialog, so a pending show cannot bring the
     * dialog back. Each field is nulled after release, so a second call does nothing.
     */
    void cleanup() {

        CommerceUtilLog.printLog(getClass().getSimpleName(), "cleanup");

        // ---------- mDelayTask ----------
        if (mDelayTask != null) {
            cancelDelayTask();
            mDelayTask = null;
        }

        // ---------- mWaitDialog ----------
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }

        // ---------- mWarnDialog ----------
        if (mWarnDialog != null) {
            mWarnDialog.dismiss();
            mWarnDialog = null;
        }

        // ---------- mErrDialog ----------
        if (mErrDialog != null) {
            mErrDialog.dismiss();
            mErrDialog = null;
        }

        if (mActivity != null) {
            // ---------- password dialog ----------
            mActivity.closeDialog(CommerceUtil.DialogId.PASSWORD.ordinal());
            mActivity = null;
        }
    }

    void showWaitDialog() {
        showWaitDialog(null);
    }

    void showWaitDialog(String message) {

        String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "showWaitDialog()");
        CommerceUtilLog.printLog(className, "  message=" + message);

        // A null or empty message falls back to the "please wait" string resource.
        if (message == null || message.length() == 0) {
            message = mActivity
                    .getString(R.string.sols_strings_sys_please_wait_txt);
        }

        if (mWaitDialog == null) {
            mWaitDialog = SolsDialogCreator.createProgressDialog(mActivity);
            mWaitDialog.setIndeterminate(true);
            // Not cancelable, so the back key cannot remove it; only closeWaitDialog or cleanup
            // does.
            mWaitDialog.setCancelable(false);
        }

        // The message is set on every call so that a reused dialog shows the new text.
        mWaitDialog.setMessage(message);
        mWaitDialog.show();
    }

    void showWaitDialog(final int delay) {
        showWaitDialog(delay, null);
    }

    /**
     * Returns at once if the dialog is already visible, and otherwise replaces any pending delay
     * task. For example, with delay 500 the background thread sleeps 500 ms, and onPostExecute
     * then shows the dialog with the given message unless the task was marked cancelled.
     */
    void showWaitDialog(final int delay, final String message) {

        String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "showWaitDialog(%d)", delay);
        CommerceUtilLog.printLog(className, "  message=" + message);

        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            return;
        }

        if (mDelayTask != null) {
            cancelDelayTask();
            mDelayTask = null;
        }

        mDelayTask = new AsyncTask<Integer, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Integer... params) {
                CommerceUtilLog.printLog("CommerceUtilDialogMgr",
                        "doInBackground(%d)", params[0]);

                boolean exeShow = false;
                try {
                    // cancel(true) interrupts this sleep; the result then stays false, and nothing
                    // is shown.
                    Thread.sleep(params[0]);
                    exeShow = true;
                } catch (InterruptedException e) {
                }
                return exeShow;
            }

            @Override
            protected void onPostExecute(Boolean exeShow) {
                // hashCode() here is the task's own, the same value cancelDelayTask recorded from
                // mDelayTask.hashCode(), so a task that could not be cancelled finds and removes
                // its entry.
                boolean cancelled = isCancelledTask(hashCode());
                CommerceUtilLog.printLog("CommerceUtilDialogMgr",
                        "onPostExecute(%s) cancelled:%s", exeShow, cancelled);

                // A null result is logged as an error and treated as "show".
                if (exeShow == null) {
                    CommerceUtilLog.printLog(Log.ERROR, "CommerceUtilDialogMgr",
                            "exeShow is null");
                    exeShow = true;
                }

                if (!cancelled && exeShow) {
                    showWaitDialog(message);
                    // Cleared only after showing, which marks that no delayed show is pending any
                    // more.
                    mDelayTask = null;
                }
            }
        };
        mDelayTask.execute(delay);
    }

    void closeWaitDialog() {

        // Cancels a pending delayed show first, so the dialog cannot appear after it was closed.
        CommerceUtilLog.printLog(getClass().getSimpleName(), "closeWaitDialog()");

        if (mDelayTask != null) {
            cancelDelayTask();
            mDelayTask = null;
        }

        if (mWaitDialog != null) {
            // hide keeps the dialog object for reuse by the next showWaitDialog.
            mWaitDialog.hide();
        }
    }

    /**
     * Closes the wait dialog first, then shows the password fragment. Authenticate reports 0 with
     * the password and the remember-box state; cancel reports -1 with an empty string. The fourth
     * argument is always false here, and nothing is reported when observer is null.
     */
    void showPasswordDialog(final boolean checkRemember,
            final long accountlevel, final CommerceUtilPwDlgCloseObserver observer) {

        CommerceUtilLog.printLog(getClass().getSimpleName(),
                "showPasswordDialog(%s, %d) showWarning:%s",
                checkRemember, accountlevel,
                SolsSettingsMgr
                        .getShowRequirePasswdWarningSetting(mActivity));

        closeWaitDialog();

        CommerceUtilPasswordDialogFragment.IListener passwordListener = new CommerceUtilPasswordDialogFragment.IListener() {

            @Override
            public void onAuthenticate(String password, boolean isChecked) {

                // A warning comes first only when the warning setting is on, accountlevel is 1 and
                // the box is unticked. For example, level 1 unticked shows the warning, while
                // level 2, or a ticked box, reports straight to the observer.
                if (SolsSettingsMgr
                        .getShowRequirePasswdWarningSetting(mActivity)
                        && accountlevel == 1 && !isChecked) {
                    showWarningDialog(password, observer);
                } else if (observer!=null) {
                    observer.passwordDialogClosed(0,
                            password, isChecked, false);
                }
            }

            @Override
            public void onCancel() {

                if (observer!=null) {
                    observer.passwordDialogClosed(-1,
                            "", false, false);
                }
            }
        };

        CommerceUtilPasswordDialogFragment dialog = CommerceUtilPasswordDialogFragment.newInstance(
                CommerceUtil.DialogId.PASSWORD.ordinal(), checkRemember, accountlevel,
                passwordListener);

        mActivity
                .showDialogIfPossible(CommerceUtil.DialogId.PASSWORD.ordinal(), dialog);
    }

    /**
     * Closes any open password dialog under the same id first, so the new fragment takes its
     * place. A null password becomes an empty string, and the checked flag is always false.
     */
    void showCommonPasswordDialog(final CommerceUtilPwDlgCloseObserver observer) {

        closeWaitDialog();
        mActivity.closeDialog(CommerceUtil.DialogId.PASSWORD.ordinal());

        SolsPasswordDialogFragment.IListener passwordListener = new SolsPasswordDialogFragment.IListener() {

            @Override
            public void onAuthenticate(String password) {

                if (password == null) {
                    password = "";
                }

                if (observer!=null) {
                    observer.passwordDialogClosed(0,
                            password, false, false);
                }
            }

            @Override
            public void onCancel() {

                if (observer!=null) {
                    observer.passwordDialogClosed(-1,
                            "", false, false);
                }
            }
        };

        SolsPasswordDialogFragment dialog = SolsPasswordDialogFragment.newInstance(
                CommerceUtil.DialogId.PASSWORD.ordinal(), passwordListener);

        mActivity
                .showDialogIfPossible(CommerceUtil.DialogId.PASSWORD.ordinal(), dialog);
    }

    private void showWarningDialog(final String password,
            final CommerceUtilPwDlgCloseObserver observer) {

        CommerceUtilLog.printLog(getClass().getSimpleName(),
                "showWarningDialog(len:%d, mPwObserver:%s)",
                password == null ? -1 : password.length(), observer);
        // Kept in fields because the reused dialog's button listeners read them only when clicked.
        mPassword = password;
        mPwObserver = observer;

        // Built only on the first call and reused later; its buttons report to the observer of
        // the latest call. The "never show" flag is reset only here, so a ticked box stays ticked
        // on later shows.
        if (mWarnDialog == null) {
            // CheckBox
            final CheckBox checkBox = new CheckBox(mActivity);
            mWarningNeverShow = false;
            checkBox.setChecked(mWarningNeverShow);
            checkBox.setText(R.string.sols_strings_never_show_again_txt);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Writing the same value back does not fire this listener again, since the
                    // checked state does not change.
                    mWarningNeverShow = isChecked;
                    buttonView.setChecked(mWarningNeverShow);
                }
            });

            // Builder.AlertDialog
            SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(
                    mActivity, null);
            builder.setTitle(R.string.sols_strings_dialog_title_notes_txt);
            builder.setMessage(R.string.sols_strings_setting_change_affect_all_device_txt);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setView(checkBox);
            builder.setPositiveButton(R.string.sols_strings_button_ok_txt,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (mPwObserver!=null) {
                                // Reports success with the stored password, the checked flag false
                                // and the "never show" choice as the last argument.
                                mPwObserver.passwordDialogClosed(0,
                                        mPassword, false, mWarningNeverShow);
                            }
                            mPassword = null;
                        }
                    });
            builder.setNegativeButton(R.string.sols_strings_button_cancel_txt,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            mPassword = null;
                            // Cancel returns to the password dialog at level 1 with the box
                            // unticked, so the next authenticate goes through this warning check
                            // again.
                            showPasswordDialog(false, 1, mPwObserver);
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mPassword = null;
                    showPasswordDialog(false,1,mPwObserver);
                }
            });

            mWarnDialog = builder.create();
        }
        mWarnDialog.show();
    }

    /**
     * Uses the "notes" title and no custom button texts.
     */
    void showErrorDialog(String message, final CommerceUtilErrDlgCloseObserver observer) {

        String title = mActivity
                .getString(R.string.sols_strings_dialog_title_notes_txt);

        showErrorDialog(title, message, null, null, observer);
    }

    void showErrorDialog(String title, String message,
            final CommerceUtilErrDlgCloseObserver observer) {

        showErrorDialog(title, message, null, null, observer);
    }

    /**
     * OK defaults to the standard text, and a cancel button is added only for non-empty
     * cancelText. OK reports 0 and cancel -1. A back-cancel reports -1 when the cancel button
     * exists, and otherwise 0 like OK, so a null cancelText makes back behave as OK.
     */
    void showErrorDialog(String title, String message, String okText,
            String cancelText, final CommerceUtilErrDlgCloseObserver observer) {

        String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "showErrorDialog()");
        CommerceUtilLog.printLog(className, "  title   = " + title);
        CommerceUtilLog.printLog(className, "  message = " + message);
        CommerceUtilLog.printLog(className, "  ok      = " + okText);
        CommerceUtilLog.printLog(className, "  cancel  = " + cancelText);

        if (okText == null || okText.length() == 0) {
            okText = mActivity.getString(R.string.sols_strings_button_ok_txt);
        }

        // Hides any wait spinner so it does not stay behind the error.
        closeWaitDialog();

        // Builder.AlertDialog
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(mActivity,
                null);
        builder.setTitle(title);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);

        final boolean useCancelButton = (cancelText != null
                && cancelText.length() > 0);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (observer!=null) {
                    observer.errorDialogClosed(0);
                }
            }
        });

        if (useCancelButton) {
            builder.setNegativeButton(cancelText,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (observer!=null) {
                                observer.errorDialogClosed(-1);
                            }
                        }
                    });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (observer!=null) {
                    int btnType = useCancelButton ? -1 : 0;
                    observer.errorDialogClosed(btnType);
                }
            }
        });

        mErrDialog = builder.create();
        mErrDialog.setMessage(message);
        mErrDialog.show();
    }

    /**
     * Shows a long toast only; no dialog state is touched.
     */
    void errorNotify(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true when there is no task or cancel(true) succeeded. When cancel fails because the
     * task has already finished, its hash is recorded so its queued onPostExecute skips the show.
     * The log prints hash 0 when nothing was recorded.
     */
    private boolean cancelDelayTask() {
        boolean cancelled = true;
        int hashCode = 0;

        if (mDelayTask != null) {
            cancelled = mDelayTask.cancel(true);
            if (!cancelled) {
                synchronized (mCancelTasks) {
                    hashCode = mDelayTask.hashCode();
                    mCancelTasks.add(hashCode);
                }
            }
        }

        CommerceUtilLog.printLog(getClass().getSimpleName(),
                "cancelDelayTask() cancel:%s hash:0x%x size:%d",
                cancelled, hashCode, mCancelTasks.size());
        return cancelled;
    }

    /**
     * A linear search that removes the first match, so each recorded hash suppresses a single
     * onPostExecute; with duplicate hashes the entries are consumed one at a time.
     */
    private boolean isCancelledTask(Integer hashCode) {
        boolean cancelled = false;

        synchronized (mCancelTasks) {
            // Check whether this task could not be cancelled earlier
            for (int i = 0; i < mCancelTasks.size(); i++) {
                if (hashCode.intValue() == mCancelTasks.elementAt(i)) {
                    cancelled = true;
                    mCancelTasks.remove(i);
                    break;
                }
            }
        }
        CommerceUtilLog.printLog(getClass().getSimpleName(),
                "isCancelledTask(0x%x)=%s count:%d",
                hashCode, cancelled, mCancelTasks.size());

        return cancelled;
    }
}
