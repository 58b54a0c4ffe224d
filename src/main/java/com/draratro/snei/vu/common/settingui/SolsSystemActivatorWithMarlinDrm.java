/*
 * Runs an activation or deactivation request through a bound VUService and turns the reply into a
 * DrmInfoStatus-style result code. activateSystem stores the request and binds to the service.
 * onServiceConnected registers the callback and starts the request. onSystemActivate maps the
 * reply, unregisters the callback, notifies the listener and unbinds.
 */
package com.draratro.snei.vu.common.settingui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.drm.DrmInfoStatus;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.IVUServiceCallback;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.VUService;

class SolsSystemActivatorWithMarlinDrm {
    public interface MediaDrmActivationListener {
        void onCompleteSystemActivate(int resultCode);
    }

    private Context mContext = null;
    private IVUService mService = null;
    /**
     * Request values saved by activateSystem and read in onServiceConnected, so they must be set
     * before bindService.
     */
    private boolean mIsActivate = false;
    private boolean mIsActivateForce = false;
    private String mAccountIdForMarlin = null;
    private String mActionToken = null;
    private MediaDrmActivationListener mActivationNotifier = null;

    /**
     * Of these callbacks, only onSystemActivate acts; the others are left empty.
     */
    private final IVUServiceCallback mCallback = new IVUServiceCallback.Stub() {
        @Override
        public void onCheckAvailableCountry(int result, boolean available)
                throws RemoteException {
        }

        @Override
        public void onGetSigninType(int result, int type) throws RemoteException {
        }

        @Override
        public void onGetSigninId(int result, String signinId) throws RemoteException {
        }

        @Override
        public void onAccountChanged() throws RemoteException {
        }

        @Override
        public void onSystemActivate(int resultCode) throws RemoteException {
            // SUCCESS becomes STATUS_OK, ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT becomes
            // ALREADY_ACTIVATED_BY_ANOTHER_ACCOUNT, and every other VUError becomes STATUS_ERROR.
            VUError error = VUError.fromCode(resultCode);
            int result;
            switch (error) {
            case SUCCESS:
                result = DrmInfoStatus.STATUS_OK;
                break;
            case ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT:
                result = SolsSystemActivationProcessor.ALREADY_ACTIVATED_BY_ANOTHER_ACCOUNT;
                break;
            default:
                result = DrmInfoStatus.STATUS_ERROR;
                break;
            }
            // A failed unregister turns even a successful reply into STATUS_ERROR.
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                SolsLog.e("unregisterCallback is failed : " + e);
                result = DrmInfoStatus.STATUS_ERROR;
            }

            // The listener is notified before the service is unbound and its reference cleared.
            mActivationNotifier.onCompleteSystemActivate(result);
            mContext.unbindService(mServiceConnection);
            mService = null;
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // The callback is registered before the request starts so the reply can be delivered;
            // a RemoteException from either call reports STATUS_ERROR.
            mService = IVUService.Stub.asInterface(service);
            try {
                mService.registerCallback(mCallback);
                mService.systemActivation(mIsActivate, mIsActivateForce,
                            mAccountIdForMarlin, mActionToken);
            } catch (RemoteException e) {
                SolsLog.e("Activation is failed : " + e.getMessage());
                mActivationNotifier.onCompleteSystemActivate(DrmInfoStatus.STATUS_ERROR);
            }
        }

        // Losing the service during a request reports STATUS_ERROR, and the binding is released as
        // well.
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mContext.unbindService(mServiceConnection);
            mActivationNotifier.onCompleteSystemActivate(DrmInfoStatus.STATUS_ERROR);
        }
    };

    public SolsSystemActivatorWithMarlinDrm(Context context) {
        mContext = context;
    }

    public void activateSystem(MediaDrmActivationListener listener,
            String actionToken, String accountIdForMarlin, boolean isActivate, boolean isActivateForce) {
        mActionToken = actionToken;
        mActivationNotifier = listener;
        mAccountIdForMarlin = accountIdForMarlin;
        mIsActivate = isActivate;
        mIsActivateForce = isActivateForce;

        // Binds to VUService with its action, and BIND_AUTO_CREATE starts the service if it is not
        // running; the request itself starts in onServiceConnected.
        Intent serviceIntent = new Intent(mContext, VUService.class);
        serviceIntent.setAction("com.draratro.snei.vu.vuplugin.action.VU_SERVICE");
        mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
