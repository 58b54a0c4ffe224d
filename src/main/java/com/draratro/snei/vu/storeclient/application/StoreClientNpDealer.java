package com.draratro.snei.vu.storeclient.application;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.vu.appupdate.AppUpdateChecker;
import com.draratro.snei.vu.appupdate.AppUpdateInfo;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

import java.util.ArrayList;

/**
 * Controller for Store-Client with PSN. This class calls psn API asynchronously,
 * and sends message to listener-handler when requests were finished.
 */
public class StoreClientNpDealer {
    /**
     * Message codes used as the "what" of messages posted to the caller's Handler. Each request
     * type posts its own code. MSG_RETRY is posted instead of a result when another request was
     * turned away while this one ran.
     */
    public static final int MSG_STOREUPDATE = 1;
    public static final int MSG_SIGNIN_AUTOSELECT = 2;
    public static final int MSG_SIGNIN_USERSESSION = 3;
    public static final int MSG_ACCEPT_EULA = 4;
    public static final int MSG_REQUEST_CANCEL = 5;
    public static final int MSG_RETRY = 6;
    public static final int MSG_CREATE_CAMSESSION = 7;
    public static final int MSG_CREATE_GUESTSESSION = 8;
    public static final int MSG_SIGNIN_USERSESSION_VIA_DLG = 9;

    private Thread mThread = null;
    private ArrayList<Object> mPending = null;
    private boolean mIsOpened = false;

    public void open() {
        if (!mIsOpened) {
            mIsOpened = true;
        }
    }

    public void close() {
        if (mIsOpened) {
            mIsOpened = false;
        }
    }

    /**
     * Checks if the current StoreCLient application is latest version or not.
     * @param handler Handler which will be notified a result.
     * @param context The parent Context to use.
     * @param updateRequired Flag which controls update necessity is checked or
     * not.
     * @return true:Request will be continued. false:such as connecting is busy.
     */
    public boolean checkStoreUpdate(Handler handler, final Context context,
        final boolean updateRequired) {

        // The MSG_STOREUPDATE result is a list: index 0 holds the AppUpdateInfo and index 1 the
        // updateRequired flag, so the receiver gets both in one message.
        Runner runner = new Runner(handler, MSG_STOREUPDATE) {
            @Override
            protected Object doRun() {
                AppUpdateInfo ret = checkAppUpdate(context);

                ArrayList<Object> result = new ArrayList<>();
                result.add(ret);
                result.add(updateRequired);
                return result;
            }

            @Override
            protected void doAppendPendingInfo(ArrayList<Object> pending) {
                // Only the flag is queued. The Context never goes into pending info, so a retry
                // must supply it again.
                pending.add(updateRequired);
            }
        };
        return startThread(runner);
    }

    private AppUpdateInfo checkAppUpdate(final Context context) {
        AppUpdateChecker checker = new AppUpdateChecker(new ContextWrapper(context));
        return checker.checkForUpdate();
    }

    /**
     * Gets and create session with PSN (auto selection mode).
     * @param handler Handler which will be notified a result.
     * @param context The parent Context to use.
     * @return  true:Request will be continued. false:such as connecting is busy.
     */
    public boolean createSession(Handler handler, final Context context) {
        Runner runner = new Runner(handler, MSG_SIGNIN_AUTOSELECT) {
            @Override
            protected Object doRun() {
                return NativeSessionMgr.getInstance().createSessionAutoSelect(context);
            }

            // Nothing to queue here, so the retry list for this request holds only the message
            // code.
            @Override
            protected void doAppendPendingInfo(ArrayList<Object> pending) {
                // *Not use
            }
        };
        return startThread(runner);
    }

    /**
     * Gets and create session with PSN (user selection mode).
     *
     * @param handler     Handler which will be notified a result.
     * @param context     The parent Context to use.
     * @param signInId    Network Account ID.
     * @param password    Network Account Password.
     * @param isManualInput Whether password was inputted manually or not.
     * @return true:Request will be continued. false:such as connecting is busy.
     */
    public boolean createUserSession(Handler handler, final Context context,
            final String signInId, final String password, final boolean isManualInput) {

        Runner runner = new Runner(handler, MSG_SIGNIN_USERSESSION) {
            @Override
            protected Object doRun() {
                NativeSessionMgr mgr = NativeSessionMgr.getInstance();
                return mgr.createUserSession(context, signInId, password, isManualInput);
            }

            @Override
            protected void doAppendPendingInfo(ArrayList<Object> pending) {
                pending.add(signInId);
                pending.add(password);
                pending.add(isManualInput);
            }
        };
        return startThread(runner);
    }

    /**
     * Gets and create session with PSN (user selection mode, via dialog).
     *
     * @param handler       Handler which will be notified a result.
     * @param context       The parent Context to use.
     * @param signInId      Network Account ID.
     * @param password      Network Account Password.
     * @param autoSignin    Whether automatic signin is requested or not.
     * @param savePasswd    Whether account info should be remembered or not.
     * @param isManualInput Whether password was inputted manually or not.
     * @return true:Request will be continued. false:such as connecting is busy.
     */
    public boolean createUserSession(Handler handler, final Context context,
            final String signInId, final String password,
            final boolean autoSignin, final boolean savePasswd, final boolean isManualInput) {

        Runner runner = new Runner(handler, MSG_SIGNIN_USERSESSION_VIA_DLG) {
            @Override
            protected Object doRun() {
                NativeSessionMgr mgr = NativeSessionMgr.getInstance();
                return mgr.createUserSession(context, signInId, password, autoSignin, savePasswd, isManualInput);
            }

            @Override
            protected void doAppendPendingInfo(ArrayList<Object> pending) {
                pending.add(signInId);
                pending.add(password);
                pending.add(autoSignin);
                pending.add(savePasswd);
                pending.add(isManualInput);
            }
        };
        return startThread(runner);
    }

    /**
     * Create Cam session.
     *
     * @param handler  Handler which will be notified a result.
     * @param context  The parent Context to use.
     * @param signInId Network Account ID.
     * @param password Network Account Password.
     * @return true:Request will be continued. false:such as connecting is busy.
     */
    public boolean createCamSession(Handler handler, final Context context,
            final String signInId, final String password) {
        Runner runner = new Runner(handler, MSG_CREATE_CAMSESSION) {
            @Override
            protected Object doRun() {
                return NativeSessionMgr.getInstance().createCamSession(context, signInId, password);
            }

            @Override
            protected void doAppendPendingInfo(ArrayList<Object> pending) {
                pending.add(signInId);
                pending.add(password);
            }
        };
        return startThread(runner);
    }

    /**
     * Create Guest session.
     *
     * @param handler     Handler which will be notified a result.
     * @param context     The parent Context to use.
     * @param sessionType Session Type (Guest or Auto Guest session).
     * @param year        Year User was born in.
     * @param month       Month User was bornd in.
     * @param day         Day User was born in.
     * @param country     The user's country code.
     * @param language    The user's language code.
     * @return true:Request will be continued. false:such as connecting is busy.
     */
    public boolean createGuestSession(Handler handler, final Context context,
            final NativeSession.SessionType sessionType, final String year,
            final String month, final String day, final String country, final String language) {
        Runner runner = new Runner(handler, MSG_CREATE_GUESTSESSION) {
            @Override
            protected Object doRun() {
                return NativeSessionMgr.getInstance().createGuestSession(context, sessionType, year, month, day, country, language);
            }

            @Override
            protected void doAppendPendingInfo(ArrayList<Object> pending) {
                pending.add(sessionType);
                pending.add(year);
                pending.add(month);
                pending.add(day);
                pending.add(country);
                pending.add(language);
            }
        };
        return startThread(runner);
    }

    /**
     * Accepts the End User License Agreement.
     *
     * @param handler Handler which will be notified a result.
     * @param context The parent Context to use.
     * @return true:Request will be continued. false:such as connecting is busy.
     */
    public boolean acceptEula(Handler handler, final Context context) {
        Runner runner = new Runner(handler, MSG_ACCEPT_EULA) {
            @Override
            protected Object doRun() {
                NativeSessionMgr mgr = NativeSessionMgr.getInstance();
                return mgr.acceptEula(context, NativeClient.ApiType.STORE);
            }

            @Override
            protected void doAppendPendingInfo(ArrayList<Object> pending) {
                // *Not use
            }
        };
        return startThread(runner);
    }

    /**
     * Get Validity checker.
     *
     * @return StoreClientValidityChecker.
     */
    public StoreClientValidityChecker getValidityChecker() {
        return new StoreClientValidityChecker();
    }

    /**
     * Get TrustedTimeDownloader.
     *
     * @return StoreClientTrustedTimeDownloader.
     */
    public StoreClientTrustedTimeDownloader getTrustedTimeDownloader() {
        return new StoreClientTrustedTimeDownloader();
    }

    /**
     * Get BannerProvider.
     *
     * @return StoreClientBannerProvider.
     */
    public StoreClientBannerProvider getBannerProvider() {
        return new StoreClientBannerProvider();
    }

    /**
     * Check if the current session exists or not
     *
     * @return true:Already session created.
     */
    public boolean hasSession() {
        // A session of type NONE counts as no session.
        NativeSession nativeSession = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE);
        return nativeSession != null && nativeSession.getSessionType() != NativeSession.SessionType.NONE;
    }

    /**
     * Check if already SignIn as Guest Account or not.
     *
     * @return true:Already SignIn as Guest Account.
     */
    public boolean isGuestSession() {
        NativeSession session = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE);
        // Both guest types count here; isAutoGuestSession narrows the check to AUTO_GUEST.
        return (session != null) &&
                (session.getSessionType() == NativeSession.SessionType.GUEST
                        || session.getSessionType() == NativeSession.SessionType.AUTO_GUEST);
    }

    /**
     * Check if current session is Auto Guest Session or not.
     *
     * @return true:its Guest Session is Auto Guest Session.
     */
    public boolean isAutoGuestSession() {
        NativeSession session = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE);
        return (session != null) && (session.getSessionType() == NativeSession.SessionType.AUTO_GUEST);
    }


    /*
     *  following methods are private.
     */
    private synchronized boolean startThread(Runner runner) {
        // At most one request runs at a time. A request that arrives while another is busy is not
        // started and returns false. Its pending info replaces any earlier one, so only the most
        // recent turned-away request is retried.
        if (mThread != null) {
            // Another thread has been already worked.
            // The request is kept and retried later.
            mPending = runner.getPendingInfo();
            return false;
        }

        // The thread name carries the message code, e.g. "StoreClient App Thread (7)" for a Cam
        // session.
        mThread = new Thread(runner, "StoreClient App Thread (" + runner.mMsg + ")");
        mThread.start();
        return true;
    }

    /**
     * Called from the worker thread as it ends. mThread and mPending are cleared under the same
     * lock as startThread so the next request can start. If mThread were left set, every later
     * call would return false.
     */
    private synchronized void postEventMessage(Handler handler, int msg, Object obj) {
        ArrayList<Object> pending = mPending;

        mThread = null;
        mPending = null;

        // With nothing queued, the result goes to the request's own handler as msg with obj.
        if (pending == null) {
            if (handler != null) {
                Message message = handler.obtainMessage(msg, obj);
                message.sendToTarget();
            }
        } else {
            Handler pendingHandler = (Handler) pending.get(0);
            pending.remove(0);

            if(pendingHandler != null) {
                Message m = pendingHandler.obtainMessage(MSG_RETRY, pending);
                m.sendToTarget();
            }
        }
    }

    private abstract class Runner implements Runnable {
        private final Handler mHandler;
        private final int mMsg;

        public Runner(Handler handler, int msg) {
            mHandler = handler;
            mMsg = msg;
        }

        @Override
        public void run() {
            Object obj = null;

            // With no handler the API call is skipped, but postEventMessage still runs so the busy
            // slot is freed.
            if (mHandler != null) {
                obj = doRun();
            } else {
                StoreClientLogger.w(StoreClientNpDealer.class, "Cannot continue because Handler is null.");
            }

            postEventMessage(mHandler, mMsg, obj);
        }

        /**
         * Layout: index 0 is the handler, index 1 the message code as Integer, then the request's
         * own arguments in the order its doAppendPendingInfo adds them.
         */
        public ArrayList<Object> getPendingInfo() {
            ArrayList<Object> ret = new ArrayList<Object>();
            ret.add(mHandler);
            ret.add(Integer.valueOf(mMsg));
            doAppendPendingInfo(ret);
            return ret;
        }

        protected abstract Object doRun();
        protected abstract void doAppendPendingInfo(ArrayList<Object> pending);
    }
}
