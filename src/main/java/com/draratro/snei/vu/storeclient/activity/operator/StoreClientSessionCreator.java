/*
 * Drives store sign-in for the store client: each create method passes a shared Handler to the
 * app's NpDealer and returns false when another request is already running. Results come back as
 * Messages keyed by request code and go to a SessionHandler, which maps them to IListener
 * callbacks. A success can chain further steps chosen by mCheckType bits: a service validity check
 * (bit 0x2), then a store update check (bit 0x1), and only then onHandleSucceeded. Calling
 * release() clears mHandler, so any message or callback still pending is dropped.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.os.Handler;
import android.os.Message;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.vu.appupdate.AppUpdateInfo;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.sessionmanager.SessionError;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.application.StoreClientValidityChecker;
import com.draratro.snei.vu.storeclient.utility.StoreClientAccountDeleter;
import com.draratro.snei.vu.storeclient.utility.StoreClientAccountInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

import java.util.ArrayList;

/**
 * Not thread-safe; mHandler and mValidityChecker are read and written by public methods, Handler
 * messages and checker callbacks without locking.
 */
public class StoreClientSessionCreator {
    protected final StoreClientApplication mApp;
    protected final IListener mListener;
    // bit 0x1: check for store update, bit 0x2: check service validity
    protected final int mCheckType;

    /**
     * Bit in FlowControlInfoTLV.getStoreSupport() used only when the validity checker answers
     * NOT_EXIST.
     */
    private static final int FLAG_VIDEO_STORE_ENABLE = 0x00000002;

    /**
     * Lazily created by the first create method and kept until release(); its SessionHandler type
     * (user or cam) is fixed by that first call. For example, createCamSession after createSession
     * still uses the user handler.
     */
    protected Handler mHandler = null;
    /**
     * Non-null only while a validity check is outstanding; cleared when its answer arrives or by
     * release().
     */
    protected StoreClientValidityChecker mValidityChecker = null;
    /**
     * Null when the constructor's checkAccount is false, which turns the account snapshot and the
     * DIFFERENT_ACCOUNT_* errors off.
     */
    private final StoreClientAccountInfo mAccountInfoCache;

    /**
     * All callbacks for one session attempt arrive through the Handler, or through the validity
     * checker or account deleter callbacks, and only while this creator is not released.
     */
    public interface IListener {
        enum Error {
            NOTSUPPORTED,
            NOTSUPPORTED_SW,
            MANDATORY_VU_UPDATE_REQUIRED,
            MANDATORY_DEPENDENCYAPP_UPDATE_REQUIRED,
            GUESTINFO_REQUIRED,
            SIGNIN_REQUIRED,
            EULA_REAPPROVAL_REQUIRED,
            MASTER_EULA_REAPPROVAL_REQUIRED,
            INVALID_COUNTRY,
            INACTIVE_DEVICE,
            INVALID_ACCOUNT,
            INVALID_ACCOUNT_BY_CAM,
            INACTIVE_ACCOUNT,
            PASSWORD_RESET_REQUIRED,
            SERVER_MAINTENANCE,
            DIFFERENT_ACCOUNT_COUNTRY,
            DIFFERENT_ACCOUNT_AGE,
            INVALID_CURRENT_LOCATION_BY_USER,
            INVALID_CURRENT_LOCATION_BY_GUEST,
            NETWORK_ERROR,
            UNKNOWN,
            UNIFIED_ID_ERROR
        }

        void onHandleSucceeded();
        void onHandleCancelled();
        void onHandleError(Error error);
        void onHandleAppUpdateCheck(AppUpdateInfo updateInfo);
    }

    /**
     * check is stored as the mCheckType bit mask; for example 3 asks for both the validity check
     * and the store update check after a successful sign-in.
     */
    public StoreClientSessionCreator(StoreClientApplication app, int check, IListener listener, boolean checkAccount) {
        mApp   = app;
        mCheckType = check;
        mListener  = listener;

        if (checkAccount) {
            mAccountInfoCache = new StoreClientAccountInfo();
        }
        else {
            mAccountInfoCache = null;
        }
    }

    /**
     * A false return means NpDealer refused because another request is running; the request is not
     * queued here, so the caller must retry.
     */
    public boolean createSession() {
        if (mHandler == null) {
            mHandler = createUserSessionHandler();
        }

        StoreClientLogger.d(this, "request to create session by auto selection");
        boolean ret = mApp.getNpDealer().createSession(mHandler, mApp);
        if (!ret) {
            StoreClientLogger.d(this, "wait for the retry request, because other request is running.");
        }

        return ret;
    }

    /**
     * Uses the user handler, so its results follow UserSessionHandler rules, including the
     * optional validity and update chain.
     */
    public boolean createUserSession(String signInId, String password, boolean manualFlag) {
        if (mHandler == null) {
            mHandler = createUserSessionHandler();
        }

        StoreClientLogger.d(this, "request to create user session");
        boolean ret = mApp.getNpDealer().createUserSession(mHandler, mApp, signInId, password, manualFlag);
        if (!ret) {
            StoreClientLogger.d(this, "wait for the retry request, because other request is running.");
        }

        return ret;
    }

    /**
     * Same as the three-argument form, and also passes the auto sign-in and password-saving flags
     * to NpDealer.
     */
    public boolean createUserSession(String signInId, String password, boolean autoFlag, boolean autoSavePwd, boolean manualFlag) {
        if (mHandler == null) {
            mHandler = createUserSessionHandler();
        }

        StoreClientLogger.d(this, "request to create user session");
        boolean ret = mApp.getNpDealer().createUserSession(mHandler, mApp, signInId, password, autoFlag, autoSavePwd, manualFlag);
        if (!ret) {
            StoreClientLogger.d(this, "wait for the retry request, because other request is running.");
        }

        return ret;
    }

    /**
     * Only this method creates a CamSessionHandler, and only when no handler exists yet.
     */
    public boolean createCamSession(String signInId, String password) {
        if (mHandler == null) {
            mHandler = createCamSessionHandler();
        }

        StoreClientLogger.d(this, "request to create cam session");
        boolean ret = mApp.getNpDealer().createCamSession(mHandler, mApp, signInId, password);
        if (!ret) {
            StoreClientLogger.d(this, "wait for the retry request, because other request is running.");
        }

        return ret;
    }

    public boolean createGuestSession(NativeSession.SessionType type, String year, String month, String day, String country, String language) {
        if (mHandler == null) {
            mHandler = createUserSessionHandler();
        }

        StoreClientLogger.d(this, "request to create guest session");
        boolean ret = mApp.getNpDealer().createGuestSession(mHandler, mApp, type, year, month, day, country, language);
        if (!ret) {
            StoreClientLogger.d(this, "wait for the retry request, because other request is running.");
        }

        return ret;
    }

    /**
     * Needs a handler from an earlier create call, because acceptance continues an existing
     * attempt; before any create call or after release() it throws.
     */
    public boolean acceptEula() {
        if (mHandler == null) {
            StoreClientLogger.e(this, "not supported to accept eula only");
            throw new IllegalStateException("not supported to accept eula only");
        }

        StoreClientLogger.d(this, "request to accept eula");
        boolean ret = mApp.getNpDealer().acceptEula(mHandler, mApp);
        if (!ret) {
            StoreClientLogger.d(this, "wait for the retry request, because other request is running.");
        }

        return ret;
    }

    /**
     * Posts the cancel code rather than calling the listener directly, so onHandleCancelled runs
     * on the handler's thread after any messages already queued. It is skipped if release()
     * happens first.
     */
    public boolean cancel() {
        if (mHandler == null) {
            StoreClientLogger.d(this, "cannot send cancel message because already released");
            return false;
        }
        else {
            StoreClientLogger.d(this, "send cancel message");
            // 5: cancel request
            Message msg = mHandler.obtainMessage(5, null);
            msg.sendToTarget();
            return true;
        }
    }

    /**
     * Clearing mHandler is what makes isWorking() false, so InnerHandler drops later messages and
     * the account deleter callback reports nothing.
     */
    public void release() {
        mHandler = null;
        if (mValidityChecker != null) {
            mValidityChecker.release();
            mValidityChecker = null;
        }
    }

    /**
     * Called once per validity check from the checker callback. It either continues the chain,
     * hands NOTSUPPORTED to the account deleter, or reports NETWORK_ERROR for any other result.
     */
    protected void onHandleValidityCheck(StoreClientValidityChecker.IListener.Result result) {
        IListener.Error error;

        StoreClientLogger.d(this, "handle check service validity : " + result);

        // NOT_EXIST is resolved from the current STORE session's flow control. For example,
        // storeSupport 0x3 & 0x2 = 0x2 gives SUPPORTED, and 0x1 & 0x2 = 0 gives NOTSUPPORTED.
        if (result == StoreClientValidityChecker.IListener.Result.NOT_EXIST) {
            FlowControlInfoTLV flowControl = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE).getFlowControl();
            if ((flowControl.getStoreSupport() & FLAG_VIDEO_STORE_ENABLE) != 0) {
                result = StoreClientValidityChecker.IListener.Result.SUPPORTED;
            }
            else {
                result = StoreClientValidityChecker.IListener.Result.NOTSUPPORTED;
            }
        }

        switch (result) {
        case SUPPORTED:
            // Bit 0x1 set: the update result later arrives as message 1 and finishes in
            // onHandleAppUpdateCheck. Otherwise the chain ends here with success.
            if ((mCheckType & 1) != 0) {
                mApp.getNpDealer().checkStoreUpdate(mHandler, mApp, false);
                error = null;
            }
            else {
                mListener.onHandleSucceeded();
                error = null;
            }
            break;
        case NOTSUPPORTED:
            // The error is reported from the deleter's callback after the account is removed, not
            // here, so error stays null.
            deleteAccount(IListener.Error.NOTSUPPORTED);
            error = null;
            break;
        default:
            error = IListener.Error.NETWORK_ERROR;
            break;
        }

        if (error != null) {
            mListener.onHandleError(error);
        }
    }

    /**
     * Any earlier checker is released first, so only one check runs at a time.
     */
    public void checkServiceValidity() {
        if (mValidityChecker != null) {
            mValidityChecker.release();
        }
        mValidityChecker = mApp.getNpDealer().getValidityChecker();

        StoreClientValidityChecker.IListener listener = new StoreClientValidityChecker.IListener() {
            @Override
            public void onCheckedValidity(Result result) {
                // The null test covers release() and a repeated answer: the field is cleared
                // before handling, so later answers are only logged.
                if (mValidityChecker == null) {
                    StoreClientLogger.d(StoreClientSessionCreator.this, "check service validity is ignored");
                }
                else {
                    mValidityChecker = null;
                    onHandleValidityCheck(result);
                }
            }
        };

        mValidityChecker.check(mApp, listener);
    }

    /**
     * param index 0 holds the request code and the later indexes hold the arguments in the same
     * order as the matching create method. For example, code 3 reads signInId, password and
     * manualFlag from indexes 1 to 3. The NpDealer return value is ignored, so a refused retry
     * produces no callback here.
     */
    private void retryRequest(ArrayList<Object> param) {
        int request = (Integer)param.get(0);
        switch (request) {
        case 1: { // software update check
            StoreClientLogger.d(this, "retry SW Update check");
            Boolean updateRequired = (Boolean)param.get(1);
            mApp.getNpDealer().checkStoreUpdate(mHandler, mApp, updateRequired);
            break;
        }
        case 2: { // auto sign-in
            StoreClientLogger.d(this, "retry sign-in auto select.");
            mApp.getNpDealer().createSession(mHandler, mApp);
            break;
        }
        case 4: { // eula acceptance
            StoreClientLogger.d(this, "retry accept eula.");
            mApp.getNpDealer().acceptEula(mHandler, mApp);
            break;
        }
        case 3: { // user sign-in
            StoreClientLogger.d(this, "retry sign-in user session");
            String usename = (String)param.get(1);
            String password = (String)param.get(2);
            Boolean manualFlag = (Boolean)param.get(3);
            mApp.getNpDealer().createUserSession(mHandler, mApp, usename, password, manualFlag);
            break;
        }
        case 9: { // user sign-in with auto sign-in and password saving flags
            StoreClientLogger.d(this, "retry sign-in user session");
            String usename = (String)param.get(1);
            String password = (String)param.get(2);
            Boolean autoFlag = (Boolean)param.get(3);
            Boolean autoSavePwd = (Boolean)param.get(4);
            Boolean manualFlag = (Boolean)param.get(5);
            mApp.getNpDealer().createUserSession(mHandler, mApp, usename, password, autoFlag, autoSavePwd, manualFlag);
            break;
        }
        case 7: { // cam sign-in
            StoreClientLogger.d(this, "retry create cam session");
            String signInID = (String)param.get(1);
            String passwd = (String)param.get(2);
            mApp.getNpDealer().createCamSession(mHandler, mApp, signInID, passwd);
            break;
        }
        case 8: { // guest sign-in
            StoreClientLogger.d(this, "retry create cam session");
            NativeSession.SessionType s = (NativeSession.SessionType)param.get(1);
            String y = (String)param.get(2);
            String m = (String)param.get(3);
            String d = (String)param.get(4);
            String c = (String)param.get(5);
            String l = (String)param.get(6);
            mApp.getNpDealer().createGuestSession(mHandler, mApp, s, y, m, d, c, l);
            break;
        }
        default:
            StoreClientLogger.d(this, "receive unknown request : " + request);
            // The retried request has no code this class can replay, so the attempt ends with
            // UNKNOWN.
            mListener.onHandleError(IListener.Error.UNKNOWN);
            break;
        }
    }

    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so create methods
     * must run on a thread that has one; all callbacks then run on that thread.
     */
    protected Handler createUserSessionHandler() {
        return new InnerHandler(new UserSessionHandler());
    }

    private Handler createCamSessionHandler() {
        return new InnerHandler(new CamSessionHandler());
    }

    /**
     * The sender must put an ArrayList in msg.obj; any other type fails with ClassCastException
     * when an element is read.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Object> getArrayParam(Message msg) {
        return (ArrayList<Object>)msg.obj;
    }

    /**
     * Deletes the stored account asynchronously, then reports errorCode, but only if this creator
     * has not been released by then.
     */
    protected void deleteAccount(IListener.Error errorCode) {
        class InnerListener implements StoreClientAccountDeleter.IListener {
            private final IListener.Error mError;

            public InnerListener(IListener.Error errorCode) {
                mError = errorCode;
            }

            @Override
            public void onAccountDeleted() {
                if (mHandler != null) {
                    mListener.onHandleError(mError);
                }
            }
        }

        InnerListener innerListener = new InnerListener(errorCode);
        StoreClientAccountDeleter accountDeleter = new StoreClientAccountDeleter(innerListener);
        accountDeleter.execute(mApp);
    }

    /**
     * Shared base for the two message handlers; subclasses decide which request codes are valid
     * and what success means.
     */
    private abstract class SessionHandler {
        /**
         * Snapshots account info when the handler is built, which is the first create call;
         * checkAccountDiff later compares the signed-in account against this snapshot.
         */
        protected SessionHandler() {
            if (mAccountInfoCache != null) {
                mAccountInfoCache.update();
            }
        }

        protected abstract void onHandleMessage(Message msg);

        protected boolean isWorking() {
            return mHandler != null;
        }

        /**
         * Maps a SessionError to a listener error, falling back to UNKNOWN for any value without a
         * case. what is the request code, used only to split invalid-account and location errors
         * by sign-in type.
         */
        protected IListener.Error getError(SessionError error, int what) {
            IListener.Error ret = IListener.Error.UNKNOWN;
            switch(error) {
            case SW_UPDATE_REQUIRED:
                ret = IListener.Error.NOTSUPPORTED_SW;
                break;
            case GUEST_INFORMATION_REQUIRED:
                ret = IListener.Error.GUESTINFO_REQUIRED;
                break;
            case MANUAL_SIGN_IN_REQUIRED:
                ret = IListener.Error.SIGNIN_REQUIRED;
                break;
            case EULA_REAPPROVAL_REQUIRED:
                ret = IListener.Error.EULA_REAPPROVAL_REQUIRED;
                break;
            case INVALID_COUNTRY_ERROR:
                ret = IListener.Error.INVALID_COUNTRY;
                break;
            case INACTIVE_DEVICE_ERROR:
                ret = IListener.Error.INACTIVE_DEVICE;
                break;
            case MASTER_EULA_REAPPROVAL_REQUIRED:
                ret = IListener.Error.MASTER_EULA_REAPPROVAL_REQUIRED;
                break;
            case INVALID_ACCOUNT_ERROR:
                // 7: cam sign-in request
                if (what == 7) {
                    ret = IListener.Error.INVALID_ACCOUNT_BY_CAM;
                }
                else {
                    ret = IListener.Error.INVALID_ACCOUNT;
                }
                break;
            case INACTIVE_ACCOUNT_ERROR:
                ret = IListener.Error.INACTIVE_ACCOUNT;
                break;
            case PASSWORD_RESET_REQUIRED:
                ret = IListener.Error.PASSWORD_RESET_REQUIRED;
                break;
            case SERVER_MAINTENANCE:
                ret = IListener.Error.SERVER_MAINTENANCE;
                break;
            case INVALID_CURRENT_LOCATION_ERROR:
                // The choice depends on stored sign-in data and the request type; see
                // getLocationErrorCode.
                ret = getLocationErrorCode(what);
                break;
            case NETWORK_ERROR:
            case NETWORK_OUT_OF_RANGE:
                ret = IListener.Error.NETWORK_ERROR;
                break;
            case UNIFIED_UID_ERROR:
                ret = IListener.Error.UNIFIED_ID_ERROR;
                break;
            default:
                break;
            }
            return ret;
        }

        /**
         * Returns null when no snapshot is kept or the account matches, so a null result means
         * continue.
         */
        protected IListener.Error checkAccountDiff() {
            IListener.Error e = null;
            if (mAccountInfoCache != null) {
                StoreClientAccountInfo.DiffType diff = mAccountInfoCache.check();
                switch (diff) {
                case DIFFERENT_AGE:
                    e = IListener.Error.DIFFERENT_ACCOUNT_AGE;
                    break;
                // A missing account is reported the same way as a country change.
                case ACCOUNT_NONE:
                case DIFFERENT_COUNTRY:
                    e = IListener.Error.DIFFERENT_ACCOUNT_COUNTRY;
                    break;
                default:
                    break;
                }
            }
            return e;
        }

        /**
         * Checks stored settings before the request code. Stored sign-in ID and password give
         * BY_USER, for example even on a guest request 8; otherwise a stored birthday gives
         * BY_GUEST; otherwise request 8 gives BY_GUEST and anything else BY_USER.
         */
        private IListener.Error getLocationErrorCode(int what) {
            String signInId = SolsSettingsMgr.getSignInID(mApp);
            String password = SolsSettingsMgr.getSignInPasswd(mApp);
            // Both values must be non-null and non-empty; a stored ID without a password falls
            // through to the birthday check.
            if (signInId != null && !signInId.isEmpty() && password != null && !password.isEmpty()) {
                return IListener.Error.INVALID_CURRENT_LOCATION_BY_USER;
            }
            if (SolsSettingsMgr.getBirthday(mApp) != null) {
                return IListener.Error.INVALID_CURRENT_LOCATION_BY_GUEST;
            }
            // 8: guest sign-in request
            if (what == 8) {
                return IListener.Error.INVALID_CURRENT_LOCATION_BY_GUEST;
            }
            else {
                return IListener.Error.INVALID_CURRENT_LOCATION_BY_USER;
            }
        }
    }

    /**
     * Handles the cam sign-in flow; there is no validity or update chain, and code 1 is treated as
     * unknown.
     */
    private class CamSessionHandler extends SessionHandler {
        public CamSessionHandler() {
        }

        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
                onHandleSessionError((SessionError)msg.obj, msg.what);
                break;
            case 5: // cancel
                mListener.onHandleCancelled();
                break;
            case 6: // retry
                retryRequest(getArrayParam(msg));
                break;
            default:
                StoreClientLogger.d(this, "receive unknown request : " + msg);
                mListener.onHandleError(IListener.Error.UNKNOWN);
                break;
            }
        }

        /**
         * For example, SUCCESS on request 7 reports success, while INVALID_ACCOUNT_ERROR on
         * request 7 reports INVALID_ACCOUNT_BY_CAM through getError.
         */
        private void onHandleSessionError(SessionError result, int what) {
            StoreClientLogger.d(this, "handle to create cam session : " + result + " (" + what + ")");

            IListener.Error error;
            switch (result) {
            case SUCCESS:
                error = onHandleSessionSuccess(what);
                break;
            default:
                error = getError(result, what);
                break;
            }

            if (error != null) {
                mListener.onHandleError(error);
            }
        }

        /**
         * Only request 7 counts as success. For codes 2, 3, 4, 8 and 9 the account difference is
         * checked first; if there is none, the attempt ends with onHandleCancelled instead.
         */
        private IListener.Error onHandleSessionSuccess(int what) {
            IListener.Error error = null;

            switch (what) {
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
                error = checkAccountDiff();
                // falls through
            default:
                if (error == null) {
                    mListener.onHandleCancelled();
                }
                break;
            case 7: // cam sign-in
                mListener.onHandleSucceeded();
                error = null;
                break;
            }

            return error;
        }
    }

    /**
     * Handles automatic, user, guest and EULA requests, plus update-check results; on success it
     * follows the chain set by mCheckType.
     */
    protected class UserSessionHandler extends SessionHandler {
        public UserSessionHandler() {
        }

        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
            case 1: // software update check result
                // Message 1 carries an ArrayList holding the AppUpdateInfo at index 0 and the
                // updateRequired flag at index 1.
                onHandleAppUpdateCheck((AppUpdateInfo)getArrayParam(msg).get(0), (Boolean)getArrayParam(msg).get(1));
                break;
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
                onHandleSessionError((SessionError)msg.obj, msg.what);
                break;
            case 5: // cancel
                mListener.onHandleCancelled();
                break;
            case 6: // retry
                retryRequest(getArrayParam(msg));
                break;
            default:
                StoreClientLogger.d(this, "receive unknown request : " + msg);
                mListener.onHandleError(IListener.Error.UNKNOWN);
                break;
            }
        }

        /**
         * SUCCESS may start further asynchronous steps, while the deleteAccount cases report later
         * through the deleter callback; in those cases error stays null and nothing is reported
         * here.
         */
        protected void onHandleSessionError(SessionError result, int what) {
            StoreClientLogger.d(this, "handle to create user session : " + result + " (" + what + ")");

            IListener.Error error = null;
            switch (result) {
            case SUCCESS:
                error = onHandleSessionSuccess();
                break;
            case SW_UPDATE_REQUIRED:
                // With bit 0x1 set, the mandatory update case is handed to the update check with
                // updateRequired true, and the outcome comes back as message 1. Without it, the
                // attempt ends with NOTSUPPORTED_SW.
                if ((mCheckType & 1) != 0) {
                    mApp.getNpDealer().checkStoreUpdate(mHandler, mApp, true);
                }
                else {
                    error = getError(result, what);
                }
                break;
            // Both errors remove the stored account before reporting; INVALID_BIRTHDATE_ERROR has
            // no case in getError, so it reports UNKNOWN.
            case INVALID_COUNTRY_ERROR: // go through
            case INVALID_BIRTHDATE_ERROR:
                deleteAccount(getError(result, what));
                break;
            default:
                error = getError(result, what);
                break;
            }

            if (error != null) {
                mListener.onHandleError(error);
            }
        }

        /**
         * The validity check takes priority over the update check. When both bits are set, the
         * update check runs only after a SUPPORTED answer in onHandleValidityCheck.
         */
        protected IListener.Error onHandleSessionSuccess() {
            IListener.Error error = checkAccountDiff();
            if (error == null) {
                if ((mCheckType & 2) != 0) {
                    checkServiceValidity();
                }
                else
                if ((mCheckType & 1) != 0) {
                    mApp.getNpDealer().checkStoreUpdate(mHandler, mApp, false);
                }
                else {
                    mListener.onHandleSucceeded();
                    error = null;
                }
            }

            return error;
        }

        /**
         * A non-NONE update type is passed to the listener whatever updateRequired is. NONE ends
         * with UNKNOWN when the check was started by SW_UPDATE_REQUIRED, because the server asked
         * for an update that was not found; otherwise it ends with success.
         */
        protected void onHandleAppUpdateCheck(AppUpdateInfo info, boolean updateRequired) {
            StoreClientLogger.d(this, "handle check update app : type=" + info.getUpdateType() + " target= " + info.getTargetApp());

            if (info.getUpdateType() != AppUpdateInfo.UpdateType.NONE) {
                mListener.onHandleAppUpdateCheck(info);
            }
            else if(updateRequired) {
                mListener.onHandleError(IListener.Error.UNKNOWN);
            } else {
                mListener.onHandleSucceeded();
            }
        }
    }

    /**
     * Dispatches every message to its SessionHandler on the Looper thread; the isWorking() test
     * stops delivery once the creator has been released.
     */
    static class InnerHandler extends Handler {
        private final SessionHandler mHandler;

        public InnerHandler(SessionHandler handler) {
            mHandler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!mHandler.isWorking()) {
                StoreClientLogger.d(StoreClientSessionCreator.class, "handling procedure is already interrupted (what=" + msg.what + ")");
            }
            else {
                mHandler.onHandleMessage(msg);
            }
        }
    }
}
