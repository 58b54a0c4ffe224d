/*
 * Runs the service's requests on a dedicated HandlerThread, one at a time in the order they were
 * sent. sendRequest wraps a request code and optional object in a Message; handleMessage
 * dispatches it to methods that call the bound IVUCoreService, whose answers return through
 * CallbackFromCoreService and are rebroadcast to clients by VUServiceCallbackSender. When the core
 * service is not connected, most requests report failure at once and queue BIND_CORESERVICE so a
 * later call can succeed. After the last client unbinds or a download ends, it fetches DLMgr's
 * download list and calls IListener.onRelease only if no item is running or paused. After finish,
 * every message that still reaches handleMessage is ignored.
 */
package com.draratro.snei.vu.vuplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.config.VUConfig;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreServiceCallbackWrapper;
import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.downloadmanager.DLMgr;
import com.draratro.snei.vu.vuplugin.downloadmanager.DownloadItemInfo;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgrCallback;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class VUServiceHandler extends Handler {
    /**
     * Longest time doBindCoreService blocks this thread waiting for onServiceConnected.
     */
    private static final long INIT_TIMEOUT_SECONDS = 5;

    /**
     * In milliseconds, unlike INIT_TIMEOUT_SECONDS: 30000 ms is a 30-second wait for DLMgr's
     * download list.
     */
    private static final long WAIT_FOR_GET_DOWNLOADLIST = 30000;

    /**
     * Bundle keys shared with VUService for the SYSTEM_ACTIVATE and SYSTEM_DEACTIVATE parameters.
     */
    static final String KEY_ACCOUNT_ID_FOR_MARLIN = "account_id_for_marlin";

    static final String KEY_ACTIVATE_FORCE_FLAG = "activate_force_flag";

    static final String KEY_ACTION_TOKEN_HEX = "action_token_hex";

    /**
     * Request codes carried in msg.what; they are only compared with each other in handleMessage.
     */
    static final int BIND_CORESERVICE = 10;

    static final int REGISTER_CALLBACK = 11;

    static final int UNREGISTER_CALLBACK = 12;

    static final int CHECK_AVAILABLE_COUNTRY = 13;

    static final int GET_SIGNIN_TYPE = 14;

    static final int GET_SIGNIN_ID = 15;

    static final int SYSTEM_ACTIVATE = 16;

    static final int SYSTEM_DEACTIVATE = 17;

    static final int RESET = 18;

    static final int ON_BIND = 19;

    static final int ON_UNBIND = 20;

    static final int ON_DOWNLOAD_FINISHED = 21;

    private final Context mContext;

    private final HandlerThread mThread;

    private final VUServiceCallbackSender mDelegateCallback;

    private final IListener mListener;

    private final CallbackFromCoreService mCallbackFromCoreService;

    private final CallbackFromDLMgr mCallbackFromDLMgr = new CallbackFromDLMgr();

    private IVUCoreService mCoreService;

    private ServiceConnection mCoreServiceConnection;

    /**
     * True while at least one client is bound; notifyReleaseIfAllowed does nothing until it is
     * false.
     */
    private boolean mIsVUServiceBinded;

    /**
     * Set by finish; once true, handleMessage drops every message.
     */
    private boolean mIsReleased;

    /**
     * Raised on ON_BIND and lowered on ON_UNBIND; two binds and one unbind leave 1, so no release
     * check runs.
     */
    private int mBindCount;

    /**
     * Opened by onGetDownloadList; a new latch is made for each release check.
     */
    private CountDownLatch mLatch;

    /**
     * Written on the binder thread before countDown, so the latch makes it visible here once await
     * returns.
     */
    private List<DownloadItemInfo> mDownloadItemInfo;

    interface IListener {
        /**
         * VUService implements this by stopping itself.
         */
        public void onRelease();
    }

    /**
     * Receives core-service results and forwards them to clients, dropping requestId.
     */
    private class CallbackFromCoreService extends VUCoreServiceCallbackWrapper {

        /**
         * @see com.draratro.snei.vu.vuplugin
         *      .coreservice.VUCoreServiceCallbackWrapper
         *      .onGetSigninType(int,int,int)
         */
        @Override
        public void onGetSigninType(int result, int requestId, int signinType)
                throws RemoteException {

            mDelegateCallback.onGetSigninType(result, signinType);
        }

        /**
         * @see com.draratro.snei.vu.vuplugin
         *      .coreservice.VUCoreServiceCallbackWrapper
         *      .onGetSigninId(int,int,String)
         */
        @Override
        public void onGetSigninId(int result, int requestId, String signinId)
                throws RemoteException {

            mDelegateCallback.onGetSigninId(result, signinId);
        }

        /**
         * @see com.draratro.snei.vu.vuplugin
         *      .coreservice.VUCoreServiceCallbackWrapper
         *      .onAccountChanged()
         */
        @Override
        public void onAccountChanged() throws RemoteException {
            mDelegateCallback.onAccountChanged();
        }

        @Override
        public void onSystemActivate(int requestId, int resultCode) throws RemoteException {
            mDelegateCallback.onSystemActivate(resultCode);
        }

        @Override
        public void onGetSupportedCountries(int result, int requestId, List<String> countries)
                throws RemoteException {
            // Stays false unless the result is SUCCESS, the list is non-null and the configured
            // country code is in it.
            boolean isSupported = false;
            if (VUError.SUCCESS.code() == result) {
                if (countries != null) {
                    String targetCountry =
                            VUConfig.getInstance(mContext).getCountryCode();
                    if (!TextUtils.isEmpty(targetCountry)) {
                        for (String country : countries) {
                            // The match ignores case, so "us" in the list matches a configured
                            // "US".
                            if (country.equalsIgnoreCase(targetCountry)) {
                                isSupported = true;
                                break;
                            }
                        }
                    }
                }
            }
            mDelegateCallback.onCheckAvailableCountry(result, isSupported);
        }
    }

    /**
     * Only onGetDownloadList is used; the other DLMgr results are ignored here.
     */
    private class CallbackFromDLMgr extends IDLMgrCallback.Stub {

        @Override
        public void onGetDownloadList(List<DownloadItemInfo> downloadItemInfos)
                throws RemoteException {
            // A null latch means no release check has started yet, so the list is not stored.
            if (mLatch != null) {
                mDownloadItemInfo = downloadItemInfos;
                mLatch.countDown();
            }
        }

        @Override
        public void onGetDefaultStorage(int storage) throws RemoteException {
        }

        @Override
        public void onGetAvailableStorages(List<Storage> storages) throws RemoteException {
        }

        @Override
        public void onIsStorageSelectable(boolean isSelectable) throws RemoteException {
        }

        @Override
        public void onGetLicenseLocation(int location) throws RemoteException {
        }
    }

    private VUServiceHandler(Context context, HandlerThread thread, IListener listener) {
        // Bound to the thread's looper, so every message runs on that thread rather than on the
        // sender's.
        super(thread.getLooper());

        mContext = context;
        mThread = thread;
        mCallbackFromCoreService = new CallbackFromCoreService();
        mDelegateCallback = new VUServiceCallbackSender();
        mListener = listener;
        mIsVUServiceBinded = false;
        mIsReleased = false;
        mBindCount = 0;
    }

    static VUServiceHandler createInstance(Context context, IListener listener) {

        HandlerThread thread = new HandlerThread("VUService");
        // Started before the handler is built because getLooper returns null for a thread that has
        // not started.
        thread.start();

        VUServiceHandler handler = new VUServiceHandler(context, thread, listener);

        return handler;
    }

    /**
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        // Checked before dispatch, so messages queued before finish do nothing.
        if (mIsReleased) {
            Logger.w("handleMessage: The handler have been already released.");
            return;
        }

        switch (msg.what) {

            case BIND_CORESERVICE:
                doBindCoreService();
                break;
            case REGISTER_CALLBACK:
                // msg.obj is the client binder that VUService passed to sendRequest.
                mDelegateCallback.registerCallback((IVUServiceCallback) msg.obj);
                break;

            case UNREGISTER_CALLBACK:
                mDelegateCallback.unregisterCallback((IVUServiceCallback) msg.obj);
                break;

            case ON_BIND:
                mBindCount++;
                mIsVUServiceBinded = true;
                break;

            case ON_UNBIND:
                mBindCount--;
                // Only the last unbind triggers a release check: the count going from 2 to 1 does
                // nothing, from 1 to 0 runs it.
                if (mBindCount == 0) {
                    mIsVUServiceBinded = false;
                    notifyReleaseIfAllowed((DLMgr) msg.obj);
                }
                break;

            case CHECK_AVAILABLE_COUNTRY:
                doCheckAvailableCountry();
                break;

            case GET_SIGNIN_TYPE:
                doGetSigninType();
                break;

            case GET_SIGNIN_ID:
                doGetSigninId();
                break;

            case SYSTEM_ACTIVATE:
            case SYSTEM_DEACTIVATE:
                // Built by VUService.systemActivation; both codes share this branch, and
                // doSystemActivate tells them apart by msg.what.
                Bundle systemActivationParams = (Bundle) msg.obj;
                String acountIdForMarlin =
                        systemActivationParams.getString(KEY_ACCOUNT_ID_FOR_MARLIN);
                String actionToken = systemActivationParams.getString(KEY_ACTION_TOKEN_HEX);
                boolean isActivateForce =
                        systemActivationParams.getBoolean(KEY_ACTIVATE_FORCE_FLAG);
                doSystemActivate(msg.what, isActivateForce, acountIdForMarlin, actionToken);
                break;

            case RESET:
                doReset();
                break;

            case ON_DOWNLOAD_FINISHED:
                // Also sent while clients are bound, in which case notifyReleaseIfAllowed returns
                // at once.
                notifyReleaseIfAllowed((DLMgr) msg.obj);
                break;

            default:
                break;
        }

    }

    void sendRequest(int request) {
        sendRequest(request, null);
    }

    /**
     * Does not block; the message is handled later on the handler thread, in the order sent.
     */
    void sendRequest(int request, Object params) {
        Message msg = obtainMessage();
        msg.what = request;
        msg.obj = params;
        sendMessage(msg); /* async */
    }

    void finish() {
        // Set first so handleMessage ignores any message still delivered; the core-service unbind
        // then runs on the caller's thread.
        mIsReleased = true;
        mBindCount = 0;

        mThread.quit();

        doUnbindCoreService();
    }

    private void registerDLMgrCallback(DLMgr dlMgr) {
        try {
            // The same callback object is registered for each release check and unregistered when
            // that check ends.
            dlMgr.registerCallback(mCallbackFromDLMgr);
        } catch (RemoteException e) {
            Logger.e("VUServiceHandler#registerDLMgrCallback", e);
        }
    }

    private void unregisterDLMgrCallback(DLMgr dlMgr) {
        try {
            dlMgr.unregisterCallback(mCallbackFromDLMgr);
        } catch (RemoteException e) {
            Logger.e("VUServiceHandler#unregisterDLMgrCallback", e);
        }
    }

    private void doBindCoreService() {
        if (mCoreService != null) {
            return;
        }

        // Lets this thread block until onServiceConnected, which arrives on the main thread, for
        // up to INIT_TIMEOUT_SECONDS. After a timeout the pending connection is unbound, so no
        // callback is registered, and the next request that finds it null queues another bind.
        final CountDownLatch connectionLatch = new CountDownLatch(1);

        Intent intent = new Intent(mContext, VUCoreService.class);

        mCoreServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mCoreService = IVUCoreService.Stub.asInterface(service);
                connectionLatch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCoreService = null;
                mCoreServiceConnection = null;
                mContext.unbindService(this);

                Logger.e("connection to VUCoreService has been failured or disconnected.");
            }
        };

        // When bindService returns false, no connection will arrive; mCoreService stays null and
        // the next request queues another bind.
        if (!mContext.bindService(intent, mCoreServiceConnection, Context.BIND_AUTO_CREATE)) {
            Logger.e("doBindToCoreService(): bindService() failure");
        } else {
            try {
                if (!connectionLatch.await(INIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    doUnbindCoreService();
                    Logger.e("doBindToCoreService(): connection timed out");
                    return;
                }
            } catch (InterruptedException e) {
                // On interruption the pending connection is unbound and no callback is registered.
                ServiceConnection connection = mCoreServiceConnection;
                if (connection != null) {
                    mContext.unbindService(connection);
                }
                Logger.e("connection to VUCoreService has been failured or disconnected.");
                return;
            }

            // Read into a local because onServiceDisconnected, on the main thread, can clear the
            // field at any time.
            IVUCoreService coreService = mCoreService;
            if (coreService != null) {
                try {
                    // Registered only once connected, so core-service results reach clients
                    // through CallbackFromCoreService.
                    coreService.registerCallback(mCallbackFromCoreService);
                } catch (RemoteException e) {
                    Logger
                            .e("doBindToCoreService(): registerCallback"
                                    + " has been failured.");
                }
            }
        }
    }

    private void doUnbindCoreService() {
        // Both fields are copied to locals for the same reason; the callback is unregistered
        // before unbinding so the core service stops calling back.
        ServiceConnection connection = mCoreServiceConnection;
        if (connection != null) {
            IVUCoreService coreService = mCoreService;
            if (coreService != null) {
                try {
                    coreService.unregisterCallback(mCallbackFromCoreService);
                } catch (RemoteException e) {
                    Logger.e("doUnbindToCoreService(): unregisterCallback()", e);
                }
                mCoreService = null;
            }

            mContext.unbindService(connection);
            mCoreServiceConnection = null;
        }
    }

    private void notifyReleaseIfAllowed(DLMgr dlMgr) {
        // With any client still bound, nothing is checked or released.
        if (!mIsVUServiceBinded) {
            boolean isIdle = true;

            // The latch is created before the callback is registered and the list requested, so an
            // immediate reply is not missed.
            mLatch = new CountDownLatch(1);
            registerDLMgrCallback(dlMgr);

            dlMgr.getDownloadList();

            try {
                // The return value is ignored: after a timeout the check goes on with
                // mDownloadItemInfo as it then stands.
                mLatch.await(WAIT_FOR_GET_DOWNLOADLIST, TimeUnit.MILLISECONDS);
            } catch (InterruptedException exception) {
                Logger.e("VUServiceHandler#notifyReleaseIfAllowed", exception);
            }

            if (mDownloadItemInfo != null) {
                // Items that are downloading or paused keep the service alive.
                for (DownloadItemInfo downloadItemInfo : mDownloadItemInfo) {
                    VUError vuError = downloadItemInfo.getError();
                    switch (vuError) {
                        case SUCCESS:
                        case PAUSED_WIFI_DISCONNECT:
                        case PAUSED_LOW_BATTERY:
                        case PAUSED_DURING_CALL:
                        case PAUSED_NETWORK_DISCONNECT:
                            isIdle = false;
                            break;
                        default:
                            break;
                    }
                    // A SUCCESS item ends the scan at once, while paused items set isIdle and let
                    // it continue; for the list [PAUSED_LOW_BATTERY, another error] isIdle ends
                    // false.
                    if (VUError.SUCCESS.equals(vuError)) {
                        break;
                    }
                }
            }

            // A null or empty list, or one whose items all carry other errors, leaves isIdle true
            // and stops the service.
            if (isIdle) {
                mListener.onRelease();
            }

            // Unregistered whether or not release was requested.
            unregisterDLMgrCallback(dlMgr);
        }
    }

    private void doCheckAvailableCountry() {
        IVUCoreService coreService = mCoreService;
        // SUCCESS here only means the request was sent; the real answer arrives later through
        // onGetSupportedCountries.
        VUError result = VUError.SUCCESS;

        if (coreService != null) {
            try {
                coreService.getSupportedCountries();
            } catch (RemoteException e) {
                Logger.e("doCheckAvailableCountry(): getSupportedCountries()", e);
                result = VUError.ERROR_UNKNOWN;
            }
        } else {
            result = VUError.ERROR_UNKNOWN;
            // The client gets an immediate failure and must call again once the queued bind has
            // connected.
            sendRequest(BIND_CORESERVICE);
        }

        if (!result.equals(VUError.SUCCESS)) {
            mDelegateCallback.onCheckAvailableCountry(result.code(), false);
        }
    }

    private void doGetSigninType() {
        IVUCoreService coreService = mCoreService;
        VUError result = VUError.SUCCESS;
        if (coreService != null) {
            try {
                coreService.getSigninType();
            } catch (RemoteException e) {
                Logger.e("doGetSigninType(): getSigninType()", e);
                result = VUError.ERROR_UNKNOWN;
            }
        } else {
            result = VUError.ERROR_UNKNOWN;
            sendRequest(BIND_CORESERVICE);
        }

        if (!result.equals(VUError.SUCCESS)) {
            // signinType 0 is sent alongside the error code.
            mDelegateCallback.onGetSigninType(result.code(), 0);
        }
    }

    private void doGetSigninId() {
        IVUCoreService coreService = mCoreService;
        VUError result = VUError.SUCCESS;
        if (coreService != null) {
            try {
                coreService.getSigninId();
            } catch (RemoteException e) {
                Logger.e("doGetSigninId(): getSigninId()", e);
                result = VUError.ERROR_UNKNOWN;
            }
        } else {
            result = VUError.ERROR_UNKNOWN;
            sendRequest(BIND_CORESERVICE);
        }

        if (!result.equals(VUError.SUCCESS)) {
            // A null id is sent alongside the error code.
            mDelegateCallback.onGetSigninId(result.code(), null);
        }
    }

    /**
     * Unlike the other requests, a failure here sends no callback; it is only logged, or a bind is
     * queued.
     */
    private void doReset() {
        IVUCoreService coreService = mCoreService;
        if (coreService != null) {
            try {
                coreService.reset();
            } catch (RemoteException e) {
                Logger.e("doReset(): reset()", e);
            }
        } else {
            sendRequest(BIND_CORESERVICE);
        }
    }

    private void doSystemActivate(int requestType, boolean isActivateForce,
            final String acountIdForMarlin, final String actionToken) {
        boolean isActivate = requestType == SYSTEM_ACTIVATE;
        IVUCoreService coreService = mCoreService;
        // 1: success, 2: failure
        int result = 1;
        // With no core service, the request is answered as failed and a rebind is queued.
        if (coreService != null) {
            try {
                coreService.systemActivation(isActivate, isActivateForce, acountIdForMarlin,
                        actionToken);
            } catch (RemoteException e) {
                Logger.e("doSystemActivate(): systemActivation()", e);
                result = 2;
            }
        } else {
            result = 2;
            sendRequest(BIND_CORESERVICE);
        }
        // Both failure paths above send one failure callback with 2; on success the result comes
        // later from the core service.
        if (result != 1) {
            mDelegateCallback.onSystemActivate(2);
        }
    }
}
