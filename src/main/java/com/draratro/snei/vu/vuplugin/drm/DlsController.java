/*
 * Puts the DRM licence service behind blocking calls for the plug-in. init binds the service, and
 * the connection callback stores the interface and releases mBindLatch; every later call first
 * waits on that latch through getService. systemActivate sends an action token and blocks until
 * ActivateCallback sees a terminal state. saveRights hands its work to SaveRightsTask, and
 * getLicenseExpirationInfo reads the rights of one file. Binding, remote and timeout failures come
 * back as VUError values, not as exceptions.
 */
package com.draratro.snei.vu.vuplugin.drm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.SceKeyStore;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseService;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseServiceCallback;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The plugin's access to the Marlin DRM licence service (DLS): device registration and
 * deregistration, saving rights and reading their expiry. init() binds the service; the other
 * calls block their (worker) thread, waiting up to BIND_TIMEOUT_SEC for the binding.
 */
public class DlsController {

    /**
     * saveRights turns this into SaveRightsTask's streaming flag, which is true only for
     * STREAMING.
     */
    public enum ContentMode {
        STREAMING,
        OFFLINE,
    }

    private static final int BIND_TIMEOUT_SEC = 5;

    /** Same bound as SaveRightsTask's fallback: six attempts of 60 s each, plus 6 s. */
    private static final int ACTIVATE_TIMEOUT_SEC = (5 + 1) * 60 + 6;

    private final Context mContext;

    /**
     * Counted down on the first connection only and never reset, so after a disconnect or destroy,
     * getService no longer waits and returns whatever mService holds.
     */
    private final CountDownLatch mBindLatch = new CountDownLatch(1);

    /**
     * Volatile because the connection callbacks write it on the main thread while worker threads
     * read it.
     */
    private volatile IMarlinDrmLicenseService mService;

    /**
     * Records whether bindService accepted the request; unbindService is called only when it did.
     */
    private boolean mIsBound = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IMarlinDrmLicenseService.Stub.asInterface(binder);
            mBindLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding itself stays, and the system may reconnect later, which runs
            // onServiceConnected again with a new binder.
            mService = null;
        }
    };

    public DlsController(Context context) {
        mContext = context;
    }

    public void init() {
        // Must run before any other call; otherwise each call waits the full BIND_TIMEOUT_SEC and
        // gets no service. The other calls must not run on the main thread, because the connection
        // callback is delivered there and the wait would always time out.
        mIsBound = mContext.bindService(new Intent(mContext, MarlinDrmLicenseService.class),
                mConnection, Context.BIND_AUTO_CREATE);
        if (!mIsBound) {
            Logger.e("Cannot bind MarlinDrmLicenseService");
        }
    }

    public void destroy() {
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
        mService = null;
    }

    /**
     * Registers (activate) or deregisters the device with the Marlin service.
     *
     * @param accountIdForMarlin account id in Marlin form
     * @param actionToken the registration or deregistration action token, as a decimal number
     */
    public VUError systemActivate(boolean activate, boolean force, String accountIdForMarlin,
            String actionToken) {
        IMarlinDrmLicenseService service = getService();
        // A missing service or empty arguments fail at once with ERROR_UNKNOWN, before any remote
        // call.
        if (service == null || TextUtils.isEmpty(accountIdForMarlin)
                || TextUtils.isEmpty(actionToken)) {
            return VUError.ERROR_UNKNOWN;
        }
        Bundle params = new Bundle();
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_SERVICE_ID, DrmConstants.SERVICE_ID);
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_ACCOUND_ID, accountIdForMarlin);
        // The decimal token becomes its two's-complement bytes in big-endian order: "256" gives 01
        // 00, and "128" gives 00 80, where the leading zero keeps it positive. A token that is not
        // a decimal number throws NumberFormatException out of this method.
        params.putByteArray(DrmConstants.MARLIN_DRM_KEYPARAM_ACTION_TOKEN,
                new BigInteger(actionToken).toByteArray());
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_DATA_TYPE, activate
                ? DrmConstants.DATA_TYPE_REGISTRATION : DrmConstants.DATA_TYPE_DEREGISTRATION);
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_KEY_TYPE,
                DrmConstants.KEY_TYPE_PERSISTENT);
        params.putBoolean(DrmConstants.MARLIN_DRM_KEYPARAM_OVERWRITE_ALLOWED, force);
        String keyStore = SceKeyStore.getInstance(mContext).getBase64KeyStore();
        // The key store is added only when available; a null leaves the entry out of the bundle.
        if (keyStore != null) {
            params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_SSL_CERT, keyStore);
        }

        ActivateCallback callback = new ActivateCallback();
        try {
            // The Uri is null because the token travels in params; results arrive on a binder
            // thread through the callback.
            service.handleActionToken(null, params, callback);
            // ACTIVATE_TIMEOUT_SEC works out to 6 × 60 + 6 = 366 seconds; if the service reports
            // nothing terminal within that time, the result is ERROR_UNKNOWN.
            if (!callback.mLatch.await(ACTIVATE_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                Logger.e("systemActivate timed out.");
                return VUError.ERROR_UNKNOWN;
            }
        } catch (RemoteException e) {
            Logger.e("Exception thrown when systemActivate : " + e);
            return VUError.ERROR_UNKNOWN;
        } catch (InterruptedException e) {
            return VUError.ERROR_UNKNOWN;
        }
        // The result is written before the latch is released, so after a successful await it holds
        // the terminal state's error.
        return callback.mVUError;
    }

    /**
     * Acquires the licence named by the action token and saves it (offline: at rightsPath).
     */
    public VUError saveRights(ContentMode mode, String accountIdForMarlin, String actionToken,
            String rightsPath) {
        IMarlinDrmLicenseService service = getService();
        if (service == null) {
            return VUError.ERROR_UNKNOWN;
        }
        try {
            // An IllegalArgumentException thrown while building or running the task becomes
            // ERROR_UNKNOWN.
            return new SaveRightsTask(service, mode == ContentMode.STREAMING, accountIdForMarlin,
                    actionToken, rightsPath, SceKeyStore.getInstance(mContext).getBase64KeyStore())
                    .runTask();
        } catch (IllegalArgumentException e) {
            Logger.e("Cannot save rights: " + e);
            return VUError.ERROR_UNKNOWN;
        }
    }

    /**
     * Reads the expiry of the licence of the content file at filePath.
     */
    public LicenseExpirationInfo getLicenseExpirationInfo(ContentMode mode, String filePath) {
        // Stays null when the service is absent, the path is empty or the remote call fails, and
        // is passed on as null in those cases.
        Map<String, String> rightsInfo = null;
        IMarlinDrmLicenseService service = getService();
        if (service != null && !TextUtils.isEmpty(filePath)) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, String> info =
                        service.acquireRightsInfo(Uri.fromFile(new File(filePath)), null);
                rightsInfo = info;
            } catch (RemoteException e) {
                Logger.e("Exception thrown when acquireRightsInfo : " + e);
            }
        }
        return LicenseExpirationInfoRetriever.createLicenseExpirationInfo(rightsInfo);
    }

    private IMarlinDrmLicenseService getService() {
        try {
            // Returns at once after the first connection. Before that it waits up to
            // BIND_TIMEOUT_SEC, and on timeout or interruption it returns the current mService,
            // which may be null.
            if (!mBindLatch.await(BIND_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                Logger.e("MarlinDrmLicenseService is not connected");
            }
        } catch (InterruptedException e) {
            // use what is there
        }
        return mService;
    }

    /** Waits for the terminal report of one registration or deregistration. */
    private static class ActivateCallback extends IMarlinDrmLicenseServiceCallback.Stub {

        /**
         * Released once, on the first terminal state; systemActivate waits on it.
         */
        private final CountDownLatch mLatch = new CountDownLatch(1);

        private volatile VUError mVUError = VUError.ERROR_UNKNOWN;

        @Override
        public boolean onProgressReport(long sessionId, int stateType,
                boolean calledByNormalPath, Bundle parameters) throws RemoteException {
            // Once a terminal state has been recorded, later reports are acknowledged but change
            // nothing, so the first terminal result stands.
            if (mLatch.getCount() == 0) {
                return true;
            }
            switch (stateType) {
                case DrmConstants.STATE_TYPE_FINISHED:
                    // A finish reported after an earlier failure is no success.
                    mVUError = calledByNormalPath ? VUError.SUCCESS : VUError.ERROR_UNKNOWN;
                    break;
                case DrmConstants.STATE_TYPE_CANCELED:
                    mVUError = VUError.ERROR_UNKNOWN;
                    break;
                case DrmConstants.STATE_TYPE_PROCESS_TERMINATED:
                    int errorDetail = parameters.getInt(DrmConstants.MARLIN_DRM_KEYPARAM_ERROR_DETAIL);
                    // Bundle.getInt returns 0 for a missing key, so a report without an HTTP
                    // status counts as no answer. For any error detail other than the
                    // registered-elsewhere case, status 200 gives ERROR_OBTAIN_LICENSE and status
                    // 0 gives ERROR_NETWORK_CONNECTION.
                    int httpStatus = parameters.getInt(DrmConstants.MARLIN_DRM_KEYPARAM_HTTP_STATUS_CODE);
                    Logger.e("systemActivate error " + errorDetail + ", HTTP status " + httpStatus);
                    // A server that answered (HTTP 200) and refused is a failed registration, as a
                    // refused licence is in SaveRightsTask; no answer is a network error.
                    if (errorDetail == DrmConstants.ERROR_REGISTERED_BY_ANOTHER) {
                        mVUError = VUError.ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT;
                    } else if (httpStatus == HttpURLConnection.HTTP_OK) {
                        mVUError = VUError.ERROR_OBTAIN_LICENSE;
                    } else {
                        mVUError = VUError.ERROR_NETWORK_CONNECTION;
                    }
                    break;
                default:
                    // progress only
                    return true;
            }
            mLatch.countDown();
            return true;
        }
    }
}
