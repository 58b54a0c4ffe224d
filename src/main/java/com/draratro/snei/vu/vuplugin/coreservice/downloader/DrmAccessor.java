/*
 * Drives Marlin DRM work through one DrmManagerClient: device registration, license retrieval,
 * saving and removing rights, and reading a PACS value. resgisterDevice and retrieveLicense both
 * hand a DrmInfo to processDrmInfo. It submits the info and blocks the calling thread on a
 * one-count latch until a listener callback for the same info type and account counts it down, or
 * the timeout passes. The callbacks write mDrmInfoStatusOK, mProcessedData and
 * mAlreadyRegDeviceError, which the caller reads after the wait. saveRights later builds rights
 * from the processed data kept by the last processing run.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmInfoStatus;
import android.drm.DrmManagerClient;
import android.drm.DrmRights;
import android.drm.ProcessedData;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.device.DeviceInfoRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for all the Drm related work
 */
public class DrmAccessor implements DrmManagerClient.OnEventListener,
        DrmManagerClient.OnErrorListener, DrmManagerClient.OnInfoListener {

    private static final String ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT = "ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT";
    private static final String PACS_MIME_TYPE = "application/vnd.marlin.drm";
    /**
     * Five minutes, applied to each wait in processDrmInfo.
     */
    private static final long DRM_TIMEOUT_VALUE_IN_MS = 300000;
    private static final String PACS_KEY = "PacsModel-Value";
    private static final String PACS_VALUE_BLUE_3_0 = "0030";
    private static final String PACS_VALUE = "0010";

    /**
     * Info currently being processed; isOwnEvent compares incoming events against it.
     */
    private DrmInfo mDrmInfo = null;
    private CountDownLatch mCountDownLatch = null;
    private final DrmManagerClient mDrmClient;
    /**
     * Written by the listener callbacks and read by the caller after the latch wait.
     */
    private boolean mDrmInfoStatusOK;
    private ProcessedData mProcessedData = null;
    private boolean mAlreadyRegDeviceError;

    public DrmAccessor(final Context context) {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        mDrmClient = new DrmManagerClient(context);
    }

    /**
     * The function processes the drmInfo and then returns the
     * response code based on the processing status.
     * 
     * @param drmInfo
     * @return VUError
     */
    public VUError resgisterDevice(final DrmInfo drmInfo) {
        if (drmInfo == null)
            throw new IllegalArgumentException("drmInfo is null");

        mDrmInfo = drmInfo;
        // A fresh latch per call, since a CountDownLatch cannot be reset once it reaches zero.
        mCountDownLatch = new CountDownLatch(1);

        processDrmInfo();

        if (mDrmInfoStatusOK)
            return VUError.SUCCESS;
        else {
            // Reached only when the processing status was not OK, including a timeout with no
            // callback; the already-registered flag is set by onError or onInfo.
            if (mAlreadyRegDeviceError)
                return VUError.ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT;
            else
                return VUError.ERROR_NETWORK_CONNECTION;
        }
    }

    /**
     * The function processes the drmInfo and keeps the processed data
     * for saving the rights later.
     * 
     * @param drmInfo
     * @return VUError
     */
    public VUError retrieveLicense(final DrmInfo drmInfo) {
        if (drmInfo == null)
            throw new IllegalArgumentException("drmInfo is null");

        mDrmInfo = drmInfo;
        mCountDownLatch = new CountDownLatch(1);

        processDrmInfo();

        if (mDrmInfoStatusOK)
            return VUError.SUCCESS;
        else
            return VUError.ERROR_OBTAIN_LICENSE;
    }

    /**
     * Saves the rights information to the storage
     * 
     * @param mimetype
     * @param rightsPath
     * @param contentPath
     * @return VUError
     * @throws IOException
     */
    public VUError saveRights(final String mimetype, final String rightsPath,
            final String contentPath) throws IOException {

        // Builds the rights from the data kept by the last processDrmInfo run; it is null if no
        // matching event carrying a status arrived.
        DrmRights drmRights = new DrmRights(mProcessedData,mimetype);
        int response = mDrmClient.saveRights(drmRights, rightsPath, contentPath);
        if (response == DrmManagerClient.ERROR_NONE)
            return VUError.SUCCESS;
        else
            return VUError.ERROR_OBTAIN_LICENSE;
    }

    public void removeRights(final String path) {
        File file = new File(path);

        // Rights are removed only when a file exists at the path.
        if (file.exists())
            mDrmClient.removeRights(path);
    }

    public String retrievePacs(Context context) {
        String pacs = null;

        try {
            // Asks the Marlin engine for info whose PACS_KEY entry holds the value; an
            // IllegalArgumentException leaves pacs null.
            DrmInfoRequest req = new DrmInfoRequest(1007,
                    PACS_MIME_TYPE);
            DrmInfo drm = mDrmClient.acquireDrmInfo(req);
            if (drm != null) {
                pacs = (String) drm.get(PACS_KEY);
            }
        } catch (IllegalArgumentException e) {
            // A default value is used after this block.
            Logger.w("Cannot get value. " + e.getMessage());
        }

        // Fallback for a null or empty result: UNKNOWN or NO_KEY key types give PACS_VALUE, while
        // LIVE and TEST give PACS_VALUE_BLUE_3_0.
        if (TextUtils.isEmpty(pacs)) {
            DeviceInfoRetriever instance = DeviceInfoRetriever.newInstance(context);
            DeviceInfoRetriever.KeyType keyType = instance.getKeyType();

            if (keyType == DeviceInfoRetriever.KeyType.UNKNOWN || keyType == DeviceInfoRetriever.KeyType.NO_KEY) {
                pacs = PACS_VALUE;
            } else {
                pacs = PACS_VALUE_BLUE_3_0;
            }
        }

        return pacs;
    }

    public void release() {
        mDrmClient.release();
    }

    /**
     * Listeners are attached before submission so no callback for this request is missed. The
     * result flags are reset so values from a previous call cannot leak into this one. The wait
     * happens only when the framework accepted the info; otherwise the status stays false.
     */
    private void processDrmInfo() {

        // Setup OnEventListener ,OnErrorListener,OnInfoListener
        mDrmClient.setOnEventListener(this);
        mDrmClient.setOnErrorListener(this);
        mDrmClient.setOnInfoListener(this);

        mDrmInfoStatusOK = false;
        mProcessedData = null;

        int response = mDrmClient.processDrmInfo(mDrmInfo);

        if (response == DrmManagerClient.ERROR_NONE) {
            try {
                // The boolean from await is not used; after a timeout mDrmInfoStatusOK is still
                // false, which the callers report as a failure.
                mCountDownLatch.await(DRM_TIMEOUT_VALUE_IN_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Second chance to wait after an interruption.
                try {
                    // After an interruption the thread waits once more for up to the full timeout;
                    // a second interruption ends the wait.
                    mCountDownLatch.await(DRM_TIMEOUT_VALUE_IN_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e1) {
                }
            }
        }

        // Disconnect the OnEventListener.OnErrorListener and OnInfoListener
        mDrmClient.setOnEventListener(null);
        // Detaching afterwards keeps later events on this client from touching the finished latch
        // or the flags.
        mDrmClient.setOnErrorListener(null);
        mDrmClient.setOnInfoListener(null);
    }

    /**
     * An event belongs to the current request when its DrmInfo has the same info type and an equal
     * ACCOUNT_ID; an event without a DrmInfo counts as foreign.
     */
    private boolean isOwnEvent(final DrmEvent event) {
        boolean isOwn = false;

        DrmInfo eventDrmInfo = (DrmInfo) event.getAttribute(DrmEvent.DRM_INFO_OBJECT);

        if (eventDrmInfo != null) {
            if (eventDrmInfo.getInfoType() != mDrmInfo.getInfoType()) {
                isOwn = false;
            }
            else {
                String eventAccountID = (String) eventDrmInfo.get(DrmInfoRequest.ACCOUNT_ID);
                Object myAccountID = mDrmInfo.get(DrmInfoRequest.ACCOUNT_ID);
                isOwn = eventAccountID.equals(myAccountID);
            }
        }
        else {
            Logger.w("eventDrmInfo is null");
        }

        return isOwn;
    }

    @Override
    public void onEvent(final DrmManagerClient client, final DrmEvent event) {
        if (isOwnEvent(event)) {
            DrmInfoStatus drmInfoStatus = (DrmInfoStatus) event
                    .getAttribute(DrmEvent.DRM_INFO_STATUS_OBJECT);
            if (drmInfoStatus != null) {
                mProcessedData = drmInfoStatus.data;
                mDrmInfoStatusOK = drmInfoStatus.statusCode == DrmInfoStatus.STATUS_OK;
            }
            else {
                Logger.w("drmInfoStatus is null");
            }
            // Counted down even without a status object, so the waiting caller wakes with
            // mDrmInfoStatusOK false.
            mCountDownLatch.countDown();
        }
    }

    @Override
    public void onError(final DrmManagerClient client, final DrmErrorEvent event) {
        if (isOwnEvent(event)) {
            DrmInfoStatus drmInfoStatus = (DrmInfoStatus) event
                    .getAttribute(DrmEvent.DRM_INFO_STATUS_OBJECT);

            if (drmInfoStatus != null) {
                // The error payload is decoded with the platform default charset and compared with
                // the marker string.
                String msg = new String(drmInfoStatus.data.getData(), Charset.defaultCharset());

                if (ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT.equals(msg)) {
                    mAlreadyRegDeviceError = true;
                }
            }
            // Any own error ends the wait; the status flag stays false, so the caller reports
            // failure.
            mCountDownLatch.countDown();
        }
    }

    @Override
    public void onInfo(final DrmManagerClient client, final DrmInfoEvent event) {
        if (isOwnEvent(event)) {

            int type = event.getType();
            switch (type) {
            // Only this info type ends the wait; other info events are ignored and the caller
            // keeps waiting.
            case DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT: {
                mAlreadyRegDeviceError = true;
                mCountDownLatch.countDown();
                break;
            }
            default: {
                break;
            }
            }
        }
    }
}
