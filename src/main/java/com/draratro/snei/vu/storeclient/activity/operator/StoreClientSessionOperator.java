/*
 * Runs the store client's sign-in and session flow on Android. A lazily built session creator
 * starts guest or user sessions, and its outcomes come back through UserSessionListener, which
 * turns each error into a dialog, an activity launch or an app restart. Dialogs are named by
 * DialogId values numbered from 8192 up, built in onCreateDialog and shown through showDialog
 * overrides that may restart the app instead of showing an error. Results from the welcome,
 * account, password-reset and update screens return through onActivityResult, which dispatches on
 * request code to start sessions, reopen sign-in or rerun operate(). The typed user name and
 * password live in shared fields used by the sign-in dialog, the UID-linking dialog and session
 * calls, and are cleared on success, cancel and release.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.appupdate.AppUpdateInfo;
import com.draratro.snei.vu.common.SolsTextViewUtils;
import com.draratro.snei.vu.common.dialog.EULACertDialogUtility;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.dialog.SolsSigninDialogFragment;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.common.settingui.SolsWelcomeActivity;
import com.draratro.snei.vu.storeclient.activity.dialog.StoreClientDialogInterfaceListenerWrapper;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

/**
 * Subclasses supply the session creator through doCreateSessionCreator and a handler type that
 * adds restart, finish and billing-prompt hooks to the base operator handler.
 */
public abstract class StoreClientSessionOperator<T extends StoreClientSessionOperator.IHandler> extends StoreClientOperator<T> {

    /**
     * Callbacks the hosting screen implements so this operator can restart or finish the app, and
     * decide per restart reason whether the error dialog is shown first (see showDialog(int)).
     */
    public interface IHandler extends StoreClientOperator.IHandler {
        /**
         * アプリを再起動する
         * @param reason
         */
        void doRestartApp(RestartReason reason);
        /** アプリを終了する */
        void doFinishApp();
        /** セッション作成時のアカウント作成で請求情報の入力を求めるか */
        boolean isBillingInfoInputOnCreateAccount();
        /**
         * アプリ再起動の前に、 showDialog で指定した id のエラーを表示してよいかを判定します。
         * @param reason 再起動要因
         * @return true:エラーを表示する / false:エラーを表示しない
         */
        boolean canShowErrorBeforeRestart(RestartReason reason);
        /**
         * アプリケーションの restart を要する理由
         */
        public enum RestartReason {
            /** アカウントの地域情報が、端末に保存されている地域と異なる */
            ACCOUNT_COUNTRY_DIFFERED,
            /** アカウントの年齢が、端末に保存されている生年月日と異なる */
            ACCOUNT_AGE_DIFFERED,
            /** ウェルカム画面から想定外の結果が返された */
            ACCOUNT_INFO_NOT_FOUND
        }
    }
    
    /**
     * Dialog identifiers for showDialog and removeDialog; id() turns each constant into an integer
     * and get() turns it back.
     */
    public enum DialogId {
        SIGN_IN,
        EULA_REAPPROVAL,
        NOSTORE_ERROR, 
        INACTIVE_DEVICE_ERROR, 
        MASTER_EULA_REAPPROVAL_ERROR, 
        INVALID_ACCOUNT_ERROR, 
        INACTIVE_ACCOUNT_ERROR,
        PASSWORD_RESET_REQUIRED,
        SERVER_MAINTENANCE,
        NETWORK_ERROR,
        ACCOUNT_COUNTRY_DIFFERED,
        UNKNOWN_ERROR,
        PROGRESS,
        DATE_OF_BIRTH,
        ERR_BIRTHDAY_INVALID,
        UNIFIED_ID_ERROR;
        /**
         * Offsets the ordinal so that IDs start at 8192: SIGN_IN is 8192, EULA_REAPPROVAL 8193 and
         * UNIFIED_ID_ERROR 8207. Reordering or inserting constants shifts every later ID.
         */
        public int id() { return ordinal() +8192; }
        
        /**
         * Linear reverse lookup that returns null for any integer outside 8192..8207, so
         * onCreateDialogFragment and getRestartReason can skip dialog IDs that are not theirs.
         */
        public static DialogId get(int id) {
            for (DialogId dialog : DialogId.values())
                if (dialog.id() == id) return dialog;
            return null;
        }
    }

    /**
     * Session type passed unchanged to doCreateSessionCreator.
     */
    private final int mType;
    private final StoreClientApplication mApp;
    /**
     * Stays null until getCreator first needs it, which is why onRelease and sendCancelMessage
     * check for null.
     */
    private StoreClientSessionCreator mCreator;
    /**
     * Most recently typed or returned sign-in ID; together with mInputPassword it fills the
     * sign-in dialog, feeds session creation and is saved by the UID-linking dialog. Both are
     * reset to null on success, cancel and release.
     */
    private String mInputUserName = null;
    private String mInputPassword = null;
    /**
     * Taken from the welcome screen's USE_DEFAULT_COUNTRY extra, and true when no result has
     * arrived or the extra is absent.
     */
    protected boolean mIsDefaultCountryUsed = true;
    /**
     * Request codes for activities launched here; onActivityResult matches these after
     * restoreRequestCode, and REQCODE_CREATE_ACCOUNT is also handed to the sign-in dialog.
     */
    protected final static int REQCODE_CREATE_ACCOUNT   = 33554435;
    protected final static int REQCODE_PASSWORD_RESET   = 33554436;
    protected final static int REQCODE_INPUT_UIDSUPPORT_INFO   = 33554437;
    protected final static int REQCODE_INPUT_GUEST_INFO = 33554433;
    protected final static int REQCODE_SHOW_WELCOME     = 33554434;
    protected final static int REQCODE_SWUPDATE          = 268435456;
    
    protected StoreClientSessionOperator(StoreClientApplication app, Context context, T handler, int type) {
        super(context, handler);
        mApp = app;
        mType = type;
    }

    /**
     * Applicationオブジェクトを取得します。
     * @return Applicationオブジェクト。
     */
    protected StoreClientApplication getApp() { return mApp; }
    
    /**
     * The factory runs at most once per operator, because mCreator is never set back to null, not
     * even after release.
     */
    protected StoreClientSessionCreator getCreator() {
        if (mCreator == null)
            mCreator = doCreateSessionCreator(mApp, mType); // 作成されるものは継承先でのオーバーライドで決定される。
        return mCreator;
    }
    
    /**
     * Returns false and does nothing when no creator has been built yet; otherwise returns the
     * creator's cancel result.
     */
    protected boolean sendCancelMessage() {
        return mCreator == null ? false : mCreator.cancel();
    }
    
    protected void onShowProgressIndicator() {
        showDialog(DialogId.PROGRESS);
    }
    
    protected void onHideProgressIndicator() {
        removeDialog(DialogId.PROGRESS);
    }
    
    @Override
    protected void onRelease() {
        if (mCreator != null) // 呼び出し元によっては mCreator が一度も作られる前に release が呼ばれることがある
            mCreator.release();
        // With these cleared, the next sign-in dialog prefills the saved ID and password instead
        // of the typed ones.
        mInputUserName = null;
        mInputPassword = null;
    }

    @Override
    public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment target) {
        // Only DialogId numbers are built here; any other ID returns null.
        DialogId dialogId = DialogId.get(id);
        if (dialogId != null)
            return onCreateDialog(dialogId, args, target);
        return null;
    }
    
    private Dialog onCreateDialog(DialogId id, Bundle args, SolsDialogFragment target) {
        Dialog dialog = null;
        // SIGN_IN has no case here because it is built through showDialog(int, Bundle);
        // DATE_OF_BIRTH and ERR_BIRTHDAY_INVALID also fall to default and yield null.
        switch (id) {
        case EULA_REAPPROVAL :
            dialog = createEulaAcceptanceDialog(target);
            break;
            
        case NOSTORE_ERROR :
            dialog = createNoStoreErrDialog(target);
            break;
            
        // A suspended device ends the whole app on dismissal, unlike the account errors below,
        // which return to sign-in.
        case INACTIVE_DEVICE_ERROR : {
            int titleId   = R.string.sols_strings_error_suspended_device_dialog_title_txt;
            int messageId = R.string.sols_strings_error_suspended_device_txt;
            dialog = createErrorDialogToFinishApp(
                    titleId, messageId, target);
            break; }
            
        case MASTER_EULA_REAPPROVAL_ERROR : {
            int titleId   = R.string.sols_strings_error_eula_not_certified_sub_dialog_title_txt;
            int messageId = R.string.sols_strings_error_eula_not_certified_sub_account_txt;
            dialog = createErrorDialogToOpenSignIn(
                    titleId, messageId, target);
            break; }
            
        // Wrong ID or password reopens the sign-in dialog when dismissed, as do the master EULA
        // and suspended-account errors.
        case INVALID_ACCOUNT_ERROR : {
            int titleId   = R.string.sols_strings_error_incorrect_id_passward_dialog_title_txt;
            int messageId = R.string.sols_strings_error_incorrect_id_passward_txt;
            dialog = createErrorDialogToOpenSignIn(
                    titleId, messageId, target);
            break; }
            
        case INACTIVE_ACCOUNT_ERROR : {
            int titleId   = R.string.sols_strings_error_suspended_account_dialog_title_txt;
            int messageId = R.string.sols_strings_error_suspended_account_txt;
            dialog = createErrorDialogToOpenSignIn(
                    titleId, messageId, target);
            break; }
            
        case PASSWORD_RESET_REQUIRED :
            dialog = createPasswordResetRequiredDialog(target);
            break;
        
        case NETWORK_ERROR :
            dialog = createNetworkErrDialog(target);
            break;
            
        case SERVER_MAINTENANCE :
            dialog = createServerMaintenanceDialog(target);
            break;

        // Acknowledging this dialog restarts the app with ACCOUNT_COUNTRY_DIFFERED;
        // showDialog(int) may skip the dialog and restart at once if the handler declines to show
        // it.
        case ACCOUNT_COUNTRY_DIFFERED : {
            int titleId = R.string.sols_strings_error_different_country_dialog_title_txt;
            int msgId   = R.string.sols_strings_error_different_country_txt;
            dialog = createErrorDialogToRestartApp(
                    titleId, msgId, IHandler.RestartReason.ACCOUNT_COUNTRY_DIFFERED, target);
            break; }
            
        // No error code is passed; in this class the result looks like the network error dialog.
        case UNKNOWN_ERROR :
            dialog = createUnknownErrDialog(null, target);
            break;
            
        case PROGRESS : {
            int progressMessageId = R.string.sols_strings_authenticating_account_information_txt;
            dialog = createProgressDialog(progressMessageId, target);
            break; }
            
        case UNIFIED_ID_ERROR : {
            dialog = createUIDSupportErrorDialog(target);
            break; }
        default:
            // nop
        }
        
        return dialog;
    }
    
    @Override
    protected void onCloseAllDialogs() {
        super.onCloseAllDialogs();
        
        // Removes every DialogId, including ones never shown, after the base class has closed its
        // own dialogs.
        for (DialogId id : DialogId.values())
            removeDialog(id);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode,
            Intent data) {
        boolean handled = true;
        // Each launch here wraps its REQCODE with getRequestCode, so the incoming code passes
        // through restoreRequestCode before it is matched.
        int code = restoreRequestCode(requestCode);
        switch (code) {
        // Both welcome-screen launches share one handler, which receives the code because a cancel
        // from each is treated differently.
        case REQCODE_INPUT_GUEST_INFO :
        case REQCODE_SHOW_WELCOME :
            handleInputGuestInformation(code, resultCode, data);
            break;
        // The account-creation and UID-linking screens can both return a new sign-in ID, which
        // reopens sign-in prefilled with it.
        case REQCODE_CREATE_ACCOUNT :
        case REQCODE_INPUT_UIDSUPPORT_INFO :
            handleAccountUpdate(resultCode, data);
            break;
        case REQCODE_PASSWORD_RESET :
            handlePasswordReset(resultCode, data);
            break;
        case REQCODE_SWUPDATE :
            handleSwUpdateResult(resultCode, data);
            break;
        default :
            // Codes not listed leave the result reported as unhandled.
            handled = false;
            break;
        }
        return handled;
    }

    /**
     * request is one of the REQCODE constants, wrapped so that onActivityResult can recover it.
     */
    protected void launchToInputGuestInformation(int request) {
        Intent intent = new Intent(getContext(), SolsWelcomeActivity.class);
        getHandler().doStartActivityForResult(intent, getRequestCode(request));
    }
    
    private void handleInputGuestInformation(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK and starts a guest session; 1 starts a user session; 3 cancels;
        // 4, 6 and 7 show the maintenance, network and unknown-error dialogs; 5 forces a mandatory
        // self-update; any other code restarts the app with ACCOUNT_INFO_NOT_FOUND.
        switch (resultCode) {
        case -1 :
            // The welcome flag is cleared even when no data came back.
            SolsSettingsMgr.setShowWelcomeScreen(getContext(), false);
            // With null data this branch starts no session and shows no progress.
            if (data != null) {
                String country = data.getStringExtra("COUNTRY");
                String language = data.getStringExtra("LANGUAGE");
                mIsDefaultCountryUsed = data.getBooleanExtra("USE_DEFAULT_COUNTRY", true);
                SolsSettingsMgr.DateStrings dateStrings = SolsSettingsMgr.getBirthday(getContext());
                String birthYear = null, birthMonth = null, birthDay = null;
                boolean isAutoGuestLogin = false;

                // A stored birthday gives a GUEST session with its year, month and day; with none,
                // all three stay null and AUTO_GUEST is requested instead.
                if (dateStrings != null) {
                    birthYear = dateStrings.year;
                    birthMonth = dateStrings.month;
                    birthDay = dateStrings.day;
                } else {
                    isAutoGuestLogin = true;
                }
                // Progress goes up before the session call, and UserSessionListener.onHandleError
                // takes it down again.
                onShowProgressIndicator();
                getCreator().createGuestSession(isAutoGuestLogin ? NativeSession.SessionType.AUTO_GUEST : NativeSession.SessionType.GUEST,
                        birthYear, birthMonth, birthDay, country, language);
            }
            break;
        case 1 :
            SolsSettingsMgr.setShowWelcomeScreen(getContext(), false);
            // Missing extras default both flags to true. With no data at all, an empty ID and
            // password go through the three-argument overload.
            if (data != null) {
                mInputUserName = data.getStringExtra("SIGNIN_ID");
                mInputPassword = data.getStringExtra("PASSWORD");
                boolean autoSignIn = data.getBooleanExtra("AUTO_SIGNIN", true);
                boolean savePassword = data.getBooleanExtra("SAVE_PASSWORD", true);
                getCreator().createUserSession(mInputUserName, mInputPassword, autoSignIn, savePassword, true);
            } else {
                getCreator().createUserSession("", "", false);
            }
            onShowProgressIndicator();
            break;
        case 3 :
            // From the welcome launch, a cancel finishes the activity; from the guest-info launch,
            // it only cancels the pending session request.
            if (requestCode == REQCODE_SHOW_WELCOME)
                getHandler().doFinishActivity();
            else
                sendCancelMessage();
            break;
        case 4 :
            showDialog(DialogId.SERVER_MAINTENANCE.id());
            break;
        case 6 :
            showDialog(DialogId.NETWORK_ERROR.id());
            break;
        case 5 :
            // The result of this mandatory update of this app comes back as REQCODE_SWUPDATE.
            launchToUpdateSw(new AppUpdateInfo(AppUpdateInfo.UpdateType.MANDATORY, AppUpdateInfo.TargetApp.OWN_APP));
            break;
        case 7 :
            showDialog(DialogId.UNKNOWN_ERROR.id());
            break;
        default:
            getHandler().doRestartApp(IHandler.RestartReason.ACCOUNT_INFO_NOT_FOUND);
            break;
        }
    }
    
    /**
     * The update screen is reached by action string with the AppUpdateInfo as an extra, and its
     * result is handled in handleSwUpdateResult.
     */
    private void launchToUpdateSw(AppUpdateInfo info) {
        Intent intent = new Intent("com.draratro.snei.vu.appupdate.ACTION_START_UPDATE");
        intent.putExtra("Key_AppUpdateInfo", info);
        getHandler().doStartActivityForResult(intent, getRequestCode(REQCODE_SWUPDATE));
    }

    private void handleSwUpdateResult(int resultCode, Intent data) {
        // Result 0 reruns the whole flow: release frees the creator and clears credentials, and
        // mIsReleased is put back to false so operate() runs. The same creator instance is reused
        // afterwards. Any other result finishes the activity.
        if (resultCode == 0) {
            release();
            mIsReleased = false;//operate()の実行のため。
            operate();
        }
        else {
            getHandler().doFinishActivity();
        }
    }

    private void handleAccountUpdate(int resultCode, Intent data) {
        // Only a non-empty returned ID reopens sign-in. The current dialog is removed and shown
        // again; because mInputUserName is now set, createSignInDialog prefills that ID with a
        // blank password.
        if (data != null) {
            String newUserName = data.getStringExtra("EXTRA_SIGNIN_ID");
            if (newUserName != null && !newUserName.equals("")) {
                removeDialog(DialogId.SIGN_IN);
                mInputUserName = newUserName;
                showDialog(DialogId.SIGN_IN);
            }
        }
    }
    
    private void handlePasswordReset(int resultCode, Intent data) {
        // Reopens sign-in whatever the reset screen returned.
        showDialog(DialogId.SIGN_IN);
    }

    private void launchForForgotPassword() {
        // Both account screens share this action and differ by category; this one returns as
        // REQCODE_PASSWORD_RESET and the UID one as REQCODE_INPUT_UIDSUPPORT_INFO.
        Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
        intent.addCategory("CATEGORY_FORGOT_PASSWORD");
        getHandler().doStartActivityForResult(intent, getRequestCode(REQCODE_PASSWORD_RESET));
    }

    private void launchForUIDUpdate() {
        Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
        intent.addCategory("CATEGORY_UIDSUPPORT_PUT_INFO");
        getHandler().doStartActivityForResult(intent, getRequestCode(REQCODE_INPUT_UIDSUPPORT_INFO));
    }

    protected void showDialog(DialogId id) { showDialog(id.id()); }
    
    @Override
    protected void showDialog(int id) {
        // エラーダイアログ表示の前に、アプリ再起動となるか否かを判断します。
        IHandler.RestartReason reason = getRestartReason(id);
        IHandler handler = getHandler();
        // IDs with no restart reason are shown normally. For ACCOUNT_COUNTRY_DIFFERED, a false
        // from canShowErrorBeforeRestart restarts the app without the dialog; a true shows the
        // dialog, whose OK then restarts.
        if (reason == null || handler.canShowErrorBeforeRestart(reason)) {
            super.showDialog(id);
        } else {
            handler.doRestartApp(reason);
        }
    }
    
    @Override
    protected void showDialog(int id, Bundle bundle) {
        // SignIn ダイアログの場合、 createSignInDialog で生成したダイアログをハンドラ経由で表示します。
        if (id == DialogId.SIGN_IN.id() && !mIsReleased) {
            getHandler().doShowDialog(id, createSignInDialog(id));
        } else {
            super.showDialog(id, bundle);
        }
    }

    protected void removeDialog(DialogId id) { removeDialog(id.id()); }

    /**
     * ダイアログIDに応じて、再起動する場合に指定する RestartReason を返します。
     * 再起動が不要な場合、null を返します。
     */
    protected IHandler.RestartReason getRestartReason(int id) {
        // Only ACCOUNT_COUNTRY_DIFFERED has a reason here; a subclass can override this to tie
        // more IDs to a restart.
        DialogId dialogId = DialogId.get(id);
        if (dialogId != null && dialogId == DialogId.ACCOUNT_COUNTRY_DIFFERED)
            return IHandler.RestartReason.ACCOUNT_COUNTRY_DIFFERED;
        return null;
    }

    
    /**
     * {@link #showDialog(int, Bundle)} のためのサインインダイアログ作成メソッドです。
     */
    protected SolsSigninDialogFragment createSignInDialog(int id) {
        // Submitting stores the typed credentials in the shared fields before starting the
        // session, where the UID-linking dialog later reads them. Cancelling cancels the pending
        // session request.
        SolsSigninDialogFragment.IListener listener = new SolsSigninDialogFragment.IListener() {
            @Override
            public void onSignIn(String signInId, String password,
                    boolean autoSignInSet, boolean savePasswordSet) {
                mInputUserName = signInId;
                mInputPassword = password;
                onShowProgressIndicator();
                getCreator().createUserSession(mInputUserName, mInputPassword, autoSignInSet, savePasswordSet, true);
            }

            @Override
            public void onCancel() {
                sendCancelMessage();
            }
        };

        // With no typed name, the saved ID and password prefill the dialog. With a name already
        // set, for example from handleAccountUpdate, the name stays and the password is blanked in
        // the shared field.
        if (mInputUserName == null) {
            mInputUserName = SolsSettingsMgr.getSignInID(getContext());
            mInputPassword = SolsSettingsMgr.getSignInPasswd(getContext(), false);
        } else {
            mInputPassword = "";
        }

        // REQCODE_CREATE_ACCOUNT is handed to the fragment; results under that code are routed to
        // handleAccountUpdate.
        return SolsSigninDialogFragment.newInstance(id, REQCODE_CREATE_ACCOUNT,
                SolsSigninDialogFragment.UsageType.USAGE_SIGNIN, mInputUserName, mInputPassword,
                getHandler().isBillingInfoInputOnCreateAccount(), listener);
    }
    
    private Dialog createEulaAcceptanceDialog(SolsDialogFragment target) {
        DialogInterface.OnClickListener eulaCertPostprocess = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accept shows progress and asks the creator to accept the EULA; decline, like
                // cancelling the dialog, returns to sign-in.
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE : 
                    onShowProgressIndicator();
                    getCreator().acceptEula();
                    break;
                case DialogInterface.BUTTON_NEGATIVE : 
                    showDialog(DialogId.SIGN_IN);
                    break;
                default:
                    break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelCertPostprocess = new DialogInterface.OnCancelListener () {
            @Override
            public void onCancel(DialogInterface dialog) {
                showDialog(DialogId.SIGN_IN);
            }
        };
        return EULACertDialogUtility.createEULACertDialog(0, getContext(), eulaCertPostprocess, cancelCertPostprocess, target);
    }

    /**
     * 指定のテキストを表示し、OKを押すと Signin ダイアログを表示するダイアログを生成します。
     * @param titleId ダイアログタイトルのリソースID
     * @param messageId ダイアログメッセージのリソースID
     * @return 生成したダイアログインスタンス
     */
    protected Dialog createErrorDialogToOpenSignIn(int titleId, int messageId, SolsDialogFragment target) {
        // One listener serves both listener arguments of createAlertDialog, so both paths reopen
        // sign-in.
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean neutral, int which) {
                showDialog(DialogId.SIGN_IN);
            }
        };
        return createAlertDialog(titleId, messageId, listener, listener, target);
    }

    /**
     * 指定のテキストを表示し、OKを押すとキャンセルを通知するダイアログを生成します。
     * @param titleId ダイアログタイトルのリソースID
     * @param messageId ダイアログメッセージのリソースID
     * @return 生成したダイアログインスタンス
     */
    protected Dialog createErrorDialogToSendCancel(int titleId, int messageId, SolsDialogFragment target) {
        // Used for the network, maintenance and unknown errors. Dismissal cancels the pending
        // session request, which does nothing if no creator exists.
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean neutral, int which) {
                sendCancelMessage();
            }
        };
        return createAlertDialog(titleId, messageId, listener, listener, target);
    }
    
    /**
     * 指定のテキストを表示し、OKを押すと Activity を終了するダイアログを生成します。
     * @param titleId ダイアログタイトルのリソースID
     * @param messageId ダイアログメッセージのリソースID
     * @return 生成したダイアログインスタンス
     */
    protected Dialog createErrorDialogToFinishActivity(int titleId, int messageId, SolsDialogFragment target) {
        // Ends only the current activity, while createErrorDialogToFinishApp ends the app through
        // the handler.
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean neutral, int which) {
                getHandler().doFinishActivity();
            }
        };
        return createAlertDialog(titleId, messageId, listener, listener, target);
    }

    /**
     * 指定のテキストを表示し、OKを押すとアプリを終了するダイアログを生成します。
     * @param titleId ダイアログタイトルのリソースID
     * @param messageId ダイアログメッセージのリソースID
     * @return 生成したダイアログインスタンス
     */
    protected Dialog createErrorDialogToFinishApp(int titleId, int messageId, SolsDialogFragment target) {
        // In this class, the suspended-device error builds its dialog here.
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean neutral, int which) {
                getHandler().doFinishApp();
            }
        };
        return createAlertDialog(titleId, messageId, listener, listener, target);
    }
    
    /**
     * 指定のテキストを表示し、OKを押すとアプリを再起動するダイアログを生成します。
     * @param titleId ダイアログタイトルのリソースID
     * @param messageId ダイアログメッセージのリソースID
     * @param reason 再起動の理由
     * @return 生成したダイアログインスタンス
     */
    protected Dialog createErrorDialogToRestartApp(int titleId, int messageId, 
            final IHandler.RestartReason reason, SolsDialogFragment target) {
        // reason is final so that the anonymous listener can capture it.
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean neutral, int which) {
                getHandler().doRestartApp(reason);
            }
        };
        return createAlertDialog(titleId, messageId, listener, listener, target);
    }

    protected Dialog createNetworkErrDialog(SolsDialogFragment target) {
        int titleId   = R.string.sols_strings_error_network_error_dialog_title_txt;
        int messageId = R.string.sols_strings_error_network_error_txt;
        return createErrorDialogToSendCancel(titleId, messageId, target);
    }
    
    /**
     * Maintenance and unknown errors reuse the network error dialog here; a subclass can override
     * each one to give it its own texts.
     */
    protected Dialog createServerMaintenanceDialog(SolsDialogFragment target) {
        return createNetworkErrDialog(target);
    }
    
    protected Dialog createUnknownErrDialog(Integer errorCode, SolsDialogFragment target) {
        return createNetworkErrDialog(target);
    }
    
    private Dialog createPasswordResetRequiredDialog(SolsDialogFragment target) {
        int titleId   = R.string.sols_strings_dialog_title_update_password_txt;
        int messageId = R.string.sols_strings_error_update_password_txt;
        
        // Only the positive button opens the forgot-password screen; any other button sends a
        // cancel.
        final int updateId = DialogInterface.BUTTON_POSITIVE;
        
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean neutral, int which) {
                if (which == updateId)
                    launchForForgotPassword();
                else
                    sendCancelMessage();
            }
        };
        return createAlertDialog(titleId, messageId, null, listener,  
                listener, listener, target);
    }
    
    private Dialog createUIDSupportErrorDialog(SolsDialogFragment target) {
        int titleId   = R.string.sols_strings_dialog_title_account_linking_required_txt;
        int messageId = R.string.sols_strings_dialog_content_account_linking_required_txt;
        
        // Positive saves the typed ID and password as temporary sign-in data and then opens the
        // UID-linking screen, whose result returns through handleAccountUpdate. Any other button
        // reopens sign-in.
        final int createId = DialogInterface.BUTTON_POSITIVE;
        
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean neutral, int which) {
                if (which == createId) {
                    SolsSettingsMgr.setTemporarySigninIDAndPassword(getContext(),
                            mInputUserName, mInputPassword);
                    launchForUIDUpdate();
                } else {
                    showDialog(DialogId.SIGN_IN);
                }
            }
        };
        return createAlertDialog(titleId, messageId, null, listener,  
                listener, listener, target);
    }
    
    private Dialog createNoStoreErrDialog(SolsDialogFragment target) {
    	// The body is inflated from a layout. If its link text view is missing, the dialog still
    	// shows, but without the clickable link.
    	View linkTextBody = LayoutInflater.from(getContext()).inflate(R.layout.storeclient_no_store_dialog_body, null);
        TextView linkText = (TextView) linkTextBody.findViewById(R.id.storeclient_no_store_link_text);
        if(linkText != null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link opens a web page through ACTION_VIEW, started by the handler.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store.example"));
                    getHandler().doStartActivity(intent);
                }
            };
            SolsTextViewUtils.toLinker(linkText, listener, true);
        }
        int title = R.string.sols_strings_error_no_service_exists_dialog_title_txt;
        
        // Dismissing this dialog ends the app, as for a suspended device.
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean neutral, int which) {
                getHandler().doFinishApp();
            }
        };
        return createAlertDialog(title, null, linkTextBody, listener, listener, target);
    }
    
    /**
     * Called only from getCreator, with the application and the type given to the constructor.
     */
    protected abstract StoreClientSessionCreator doCreateSessionCreator(StoreClientApplication app, int type);
    
    /**
     * Base listener for creator results. It clears the typed credentials on success and on cancel
     * before calling the subclass hooks, and turns errors into dialogs, launches or restarts.
     */
    protected abstract class UserSessionListener implements StoreClientSessionCreator.IListener {
        @Override
        public void onHandleSucceeded() {
            mInputUserName = null;
            mInputPassword = null;
            doHandleSucceeded();
        }
        
        @Override
        public void onHandleCancelled() {
            mInputUserName = null;
            mInputPassword = null;
            doHandleCancelled();
        }
        
        @Override
        public void onHandleAppUpdateCheck(AppUpdateInfo info) {
            // Starts the update screen with the creator's info; the outcome returns as
            // REQCODE_SWUPDATE.
            launchToUpdateSw(info);
        }

        @Override
        public void onHandleError(StoreClientSessionCreator.IListener.Error error) {
            // Progress is hidden before the error mapping, so no error path leaves it on screen.
            onHideProgressIndicator();
            
            // Missing guest info opens the welcome screen, and DIFFERENT_ACCOUNT_AGE restarts at
            // once with no dialog. Each other listed error shows a dialog;
            // DIFFERENT_ACCOUNT_COUNTRY may restart instead, per showDialog(int). Any unlisted
            // error goes to doHandleError.
            switch (error) {
            case GUESTINFO_REQUIRED :
                launchToInputGuestInformation(REQCODE_INPUT_GUEST_INFO);
                break;
                
            case SIGNIN_REQUIRED :
                showDialog(DialogId.SIGN_IN);
                break;
                
            case EULA_REAPPROVAL_REQUIRED :
                showDialog(DialogId.EULA_REAPPROVAL);
                break;
                
            case INVALID_COUNTRY :
                showDialog(DialogId.NOSTORE_ERROR);
                break;
                
            case INACTIVE_DEVICE :
                showDialog(DialogId.INACTIVE_DEVICE_ERROR);
                break;

            case MASTER_EULA_REAPPROVAL_REQUIRED :
                showDialog(DialogId.MASTER_EULA_REAPPROVAL_ERROR);
                break;
                
            case INVALID_ACCOUNT :
                showDialog(DialogId.INVALID_ACCOUNT_ERROR);
                break;
                
            case INACTIVE_ACCOUNT :
                showDialog(DialogId.INACTIVE_ACCOUNT_ERROR);
                break;
                
            case PASSWORD_RESET_REQUIRED :
                showDialog(DialogId.PASSWORD_RESET_REQUIRED);
                break;
                
            case DIFFERENT_ACCOUNT_COUNTRY :
                showDialog(DialogId.ACCOUNT_COUNTRY_DIFFERED);
                break;
                
            case DIFFERENT_ACCOUNT_AGE :
                getHandler().doRestartApp(IHandler.RestartReason.ACCOUNT_AGE_DIFFERED);
                break;
                
            case UNIFIED_ID_ERROR :
                showDialog(DialogId.UNIFIED_ID_ERROR);
                break;
                
            default :
                doHandleError(error);
                break;
            }
        }
        
        /**
         * The fallback shows UNKNOWN_ERROR; a subclass overrides this to handle other error kinds
         * differently.
         */
        protected void doHandleError(StoreClientSessionCreator.IListener.Error error) {
            showDialog(DialogId.UNKNOWN_ERROR);
        }
        
        protected abstract void doHandleSucceeded();

        protected abstract void doHandleCancelled();
    }
    
}
