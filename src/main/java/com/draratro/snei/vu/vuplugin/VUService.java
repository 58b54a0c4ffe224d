/*
 * Android bound service that hands clients an IVUService binder and turns each call into an
 * asynchronous request run by a VUServiceHandler on its own thread. onCreate creates the handler,
 * queues a bind to the core service, builds the DLMgr and AbsMgr objects that clients receive as
 * further binders, and listens for download completion or error broadcasts. Bind, rebind and
 * unbind events are forwarded to the handler, which counts clients and calls onRelease to stop the
 * service once nothing keeps it alive. onDestroy tears down the handler, both managers and the
 * receiver.
 */
package com.draratro.snei.vu.vuplugin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.absmanager.AbsMgr;
import com.draratro.snei.vu.vuplugin.downloadmanager.DLMgr;

public class VUService extends Service implements VUServiceHandler.IListener {

    /**
     * Runs every client request on its own thread; set in onCreate and cleared in onDestroy, which
     * is why the binder methods check it for null.
     */
    private VUServiceHandler mHandler;

    /**
     * Handed to clients by getDLMgrInterface and passed to the handler, which asks it for the
     * download list before deciding to release.
     */
    private DLMgr mDLMgr;

    private AbsMgr mAbsMgr;

    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        mHandler = VUServiceHandler.createInstance(getApplicationContext(), this);
        // Queued at creation so the core-service connection is already under way before the first
        // client call; the handler skips the bind if it is already connected.
        mHandler.sendRequest(VUServiceHandler.BIND_CORESERVICE);

        mDLMgr = new DLMgr(getApplicationContext());
        mAbsMgr = new AbsMgr(getApplicationContext());
        // Registered after mHandler and mDLMgr are set, because onReceive uses both.
        registerDLMgrReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind raises the handler's client count, so release is only considered once every
        // bound client has unbound.
        mHandler.sendRequest(VUServiceHandler.ON_BIND);
        // Every method of this stub first calls VUClientChecker.validateCertificate, then either
        // queues a request or returns a manager binder. Queued calls return nothing directly;
        // their answers reach clients through the callbacks added with registerCallback.
        return new IVUService.Stub() {

            @Override
            public void registerCallback(IVUServiceCallback callback) throws RemoteException {
                VUClientChecker.validateCertificate(getApplicationContext());

                if (mHandler != null) {
                    mHandler.sendRequest(VUServiceHandler.REGISTER_CALLBACK, callback);
                }
            }

            @Override
            public void unregisterCallback(IVUServiceCallback callback) throws RemoteException {
                VUClientChecker.validateCertificate(getApplicationContext());

                if (mHandler != null) {
                    mHandler.sendRequest(VUServiceHandler.UNREGISTER_CALLBACK, callback);
                }
            }

            @Override
            public void checkAvailableCountry() throws RemoteException {
                VUClientChecker.validateCertificate(getApplicationContext());

                if (mHandler != null) {
                    mHandler.sendRequest(VUServiceHandler.CHECK_AVAILABLE_COUNTRY);
                }
            }

            @Override
            public void getSigninType() throws RemoteException {
                VUClientChecker.validateCertificate(getApplicationContext());

                if (mHandler != null) {
                    mHandler.sendRequest(VUServiceHandler.GET_SIGNIN_TYPE);
                }
            }

            @Override
            public void getSigninId() throws RemoteException {
                VUClientChecker.validateCertificate(getApplicationContext());

                if (mHandler != null) {
                    mHandler.sendRequest(VUServiceHandler.GET_SIGNIN_ID);
                }
            }

            @Override
            public void systemActivation(boolean activate, boolean activateForce,
                    String accountIdForMarlin, String actionTokenHex) throws RemoteException {
                VUClientChecker.validateCertificate(getApplicationContext());

                if (mHandler != null) {
                    // The flag only selects the request code; the handler sends both codes to one
                    // method, which works out activate from the code again.
                    int request = activate
                            ? VUServiceHandler.SYSTEM_ACTIVATE
                            : VUServiceHandler.SYSTEM_DEACTIVATE;

                    // The values travel in a Bundle because a Message carries a single object; the
                    // keys match the ones handleMessage reads back.
                    Bundle params = new Bundle();
                    params.putString(VUServiceHandler.KEY_ACCOUNT_ID_FOR_MARLIN, accountIdForMarlin);
                    params.putString(VUServiceHandler.KEY_ACTION_TOKEN_HEX, actionTokenHex);
                    params.putBoolean(VUServiceHandler.KEY_ACTIVATE_FORCE_FLAG, activateForce);
                    mHandler.sendRequest(request, params);
                }
            }

            @Override
            public IBinder getDLMgrInterface() throws RemoteException {
                VUClientChecker.validateCertificate(getApplicationContext());

                // Returned directly rather than through the handler, so it does not wait for the
                // core-service connection.
                return mDLMgr;
            }

            @Override
            public void reset() throws RemoteException {
                VUClientChecker.validateCertificate(getApplicationContext());

                if (mHandler != null) {
                    mHandler.sendRequest(VUServiceHandler.RESET);
                }
            }

            @Override
            public IBinder getAbsMgrInterface() throws RemoteException {
                VUClientChecker.validateCertificate(getApplicationContext());

                return mAbsMgr;
            }
        };
    }

    /**
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent intent) {
        // ON_BIND again keeps the handler's count in step when a client comes back after onUnbind
        // returned true.
        mHandler.sendRequest(VUServiceHandler.ON_BIND);
    }

    /**
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (mHandler != null) {
            // The DLMgr is passed along so the handler can query downloads when the count reaches
            // zero.
            mHandler.sendRequest(VUServiceHandler.ON_UNBIND, mDLMgr);
        }
        // Returning true makes the system call onRebind, rather than onBind, for later clients.
        return true;
    }

    @Override
    public void onRelease() {
        // Called from the handler's thread once no client is bound and no download is running or
        // paused.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // finish marks the handler released, quits its thread and unbinds the core service, so
            // requests still queued are dropped.
            mHandler.finish();
            mHandler = null;
        }

        if (mDLMgr != null) {
            mDLMgr.release();
            mDLMgr = null;
        }

        if (mAbsMgr != null) {
            mAbsMgr.release();
            mAbsMgr = null;
        }

        unregisterDLMgrReceiver();

        super.onDestroy();
    }

    private void registerDLMgrReceiver() {
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Completion and error both end a download, either of which may leave nothing to
                // keep the service alive once clients have unbound.
                if ("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_COMPLETION".equals(action)
                        || ("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_ERROR".equals(action))) {
                    mHandler.sendRequest(VUServiceHandler.ON_DOWNLOAD_FINISHED, mDLMgr);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_COMPLETION");
        filter.addAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_ERROR");
        // Registered on the application context, so the unregister below uses the same context.
        getApplicationContext().registerReceiver(mReceiver, filter);
    }

    private void unregisterDLMgrReceiver() {
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
