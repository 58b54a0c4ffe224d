/*
 * Sends one license-acquisition request to the Marlin license service and blocks the calling
 * thread until the service reports the outcome for that session. The constructor checks the
 * inputs, and runTask builds the parameter Bundle, starts the request with the callback, then
 * waits on a latch that starts at one and is never reset. The callback matches reports by the
 * session id the request returned. It sets mVUError and releases the latch on the finished,
 * canceled or terminated states.
 */
package com.draratro.snei.vu.vuplugin.drm;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseService;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseServiceCallback;

import java.math.BigInteger;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/* package */ class SaveRightsTask {

    /**
     * The retry count and the per-attempt timeout in seconds are both passed to the service. The
     * bounded wait after an interrupt derives its limit from them.
     */
    private static final int MARLIN_DRM_RETRY_COUNT = 5;

    private static final int MARLIN_DRM_TIME_OUT = 60;

    private final IMarlinDrmLicenseService mService;

    private final boolean mIsStreaming;

    private final String mAccountIdForMarlin;

    private final String mActionTokenData;

    private final String mRightsPath;

    private final String mKeyStore;

    private final HandleActionTokenCallback mCallback;

    /**
     * Counted down by the callback on a terminal state; runTask blocks on it.
     */
    private final CountDownLatch mLatch;

    private volatile long mSessionId;

    /**
     * Written on the binder thread that delivers reports and read by the waiting thread, hence
     * volatile. It stays ERROR_UNKNOWN unless a terminal report for this session arrives.
     */
    private volatile VUError mVUError = VUError.ERROR_UNKNOWN;

    SaveRightsTask(IMarlinDrmLicenseService service, boolean isStreaming,
            String accountIdForMarlin, String actionTokenData,
            String rightsPath, String keyStore) {
        // The account id and action token are always required, and a rights path only for
        // persistent licenses. The key store may be null.
        if (service == null || TextUtils.isEmpty(accountIdForMarlin)
                || TextUtils.isEmpty(actionTokenData)) {
            throw new IllegalArgumentException("Not allowed to be null or empty");
        }

        if (!isStreaming && TextUtils.isEmpty(rightsPath)) {
            throw new IllegalArgumentException("Must input rightsPath for offline content");
        }

        mService = service;
        mIsStreaming = isStreaming;
        mAccountIdForMarlin = accountIdForMarlin;
        mActionTokenData = actionTokenData;
        mRightsPath = rightsPath;
        mKeyStore = keyStore;

        mLatch = new CountDownLatch(1);
        mCallback = new HandleActionTokenCallback();
    }

    VUError runTask() {
        final Bundle params = createParamsForSaveRights();
        try {
            // A report waits on the callback's lock until the session id is known.
            synchronized (mCallback) {
                mSessionId = mService.handleActionToken(null, params, mCallback);
            }
            // False comes back only after an interrupt followed by a timed-out or interrupted
            // second wait. The result is then forced to ERROR_UNKNOWN.
            if (!waitForCallback()) {
                Logger.e("SaveRigthsTask timed out.");
                mVUError = VUError.ERROR_UNKNOWN;
            }
        } catch (RemoteException e) {
            Logger.e("Exception thrown when saveRights : " + e);
            mVUError = VUError.ERROR_UNKNOWN;
        }

        return mVUError;
    }

    private Bundle createParamsForSaveRights() {
        final Bundle params = new Bundle();
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_SERVICE_ID,
                DrmConstants.SERVICE_ID);
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_ACCOUND_ID, mAccountIdForMarlin);
        // The token string is parsed as a decimal integer and sent as its big-endian
        // two's-complement bytes. A token that is not a decimal number makes BigInteger throw
        // NumberFormatException out of runTask.
        params.putByteArray(DrmConstants.MARLIN_DRM_KEYPARAM_ACTION_TOKEN, new BigInteger(
                mActionTokenData).toByteArray());
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_DATA_TYPE,
                DrmConstants.DATA_TYPE_ACQ_LICENSE);
        // Streaming requests carry no license path; persistent requests carry the rights path
        // given to the constructor.
        if (mIsStreaming) {
            params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_KEY_TYPE,
                    DrmConstants.KEY_TYPE_STREAMING);
        } else {
            params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_LICENSE_PATH, mRightsPath);
            params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_KEY_TYPE,
                    DrmConstants.KEY_TYPE_PERSISTENT);
        }
        params.putInt(DrmConstants.MARLIN_DRM_KEYPARAM_RETRY_COUNT, MARLIN_DRM_RETRY_COUNT);
        params.putInt(DrmConstants.MARLIN_DRM_KEYPARAM_TIME_OUT, MARLIN_DRM_TIME_OUT);
        // SSL_CERT is added only when a key store was given.
        if (mKeyStore != null) {
            params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_SSL_CERT, mKeyStore);
        }

        return params;
    }

    private boolean waitForCallback() {
        boolean ret = false;
        try {
            // This first wait has no time limit; only an interrupt switches to the bounded wait
            // below.
            mLatch.await();
            ret = true;

        } catch (InterruptedException e) {
            // Do timeout instead.
            try {
                // The bound is (5 + 1) * 60 + 6 = 366 seconds: one more than the retry count,
                // times the per-attempt timeout, plus six.
                ret = mLatch.await(
                        ((MARLIN_DRM_RETRY_COUNT + 1) *
                        MARLIN_DRM_TIME_OUT + 6),
                        TimeUnit.SECONDS);
            } catch (InterruptedException e1) {
                // do nothing
            }
        }

        return ret;
    }

    private class HandleActionTokenCallback extends IMarlinDrmLicenseServiceCallback.Stub {

        /**
         * Reports whose session id differs from the one handleActionToken returned are ignored.
         * Ongoing reports only log. The method returns true in every case.
         */
        @Override
        public synchronized boolean onProgressReport(long sessionId, int stateType,
                boolean unrecoverableError, Bundle parameters) throws RemoteException {

            // check if this is the correct session.
            if (mSessionId == sessionId) {
                switch (stateType) {
                    case DrmConstants.STATE_TYPE_ONGOING:
                        // Retry connection. Do nothing in VU plugin.
                        Logger.d("REMAINING_STEP : " +
                                parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_REMAINING_STEP));
                        Logger.d("REDIRECT_URL : " +
                                parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_REDIRECT_URL));
                        break;
                    case DrmConstants.STATE_TYPE_FINISHED:
                        // Retrieved the acquired license.
                        Logger.d("DATA_TYPE : " +
                                parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_DATA_TYPE));
                        Logger.d("KEY_TYPE : " +
                                parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_KEY_TYPE));
                        // The result is written before countDown, so the released thread reads the
                        // value set here.
                        mVUError = VUError.SUCCESS;
                        mLatch.countDown();
                        break;
                    case DrmConstants.STATE_TYPE_CANCELED:
                        // Couldn't save the license.
                        mVUError = VUError.ERROR_OBTAIN_LICENSE;
                        mLatch.countDown();
                        break;
                    case DrmConstants.STATE_TYPE_PROCESS_TERMINATED:
                        // Data is not sent because of error.
                        final Object url =
                                parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_URL);
                        final Object httpStatusCode = parameters
                                .get(DrmConstants.MARLIN_DRM_KEYPARAM_HTTP_STATUS_CODE);
                        Logger.d("URL : " + url);
                        Logger.d("HTTP_STATUS_CODE : " + httpStatusCode);
                        final int errorNum = parameters
                                .getInt(DrmConstants.MARLIN_DRM_KEYPARAM_ERROR_DETAIL);
                        Logger.e("Error number " + errorNum);

                        // in VU exceptional case is not specified. just set ERROR_OBTAIN_LICENSE
                        mVUError = VUError.ERROR_OBTAIN_LICENSE;
                        mLatch.countDown();
                        break;
                    // Unknown state types change nothing and leave the caller waiting.
                    default:
                        break;
                }
            }
            return true;
        }
    }
}
