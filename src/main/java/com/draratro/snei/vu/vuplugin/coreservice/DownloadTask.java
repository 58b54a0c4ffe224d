/*
 * Runs one download job for a single content item. In license-only mode it registers the device
 * and acquires a license; otherwise it also fetches an optional closed-caption file and the
 * content file, reports start and completion to the console gateway, renames the temporary content
 * file into place and scans the results. runTask keeps the device awake and Wi-Fi on, retries once
 * on an expired NP session, and sends exactly one final completed-or-error callback. Device and
 * storage broadcasts drive mAlertListener, which pauses or resumes the shared TaskStatus. Every
 * step waits at a pause checkpoint and then checks for cancellation before it does any work.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PatternMatcher;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.TelephonyManager;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUConfig;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.DLAlertBroadcastReceiver;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.DLAlertBroadcastReceiver.DownloadAlertListener;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.DLConsoleGatewayAccessor;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.DLFileDownloader;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.DLFileDownloader.OnDownloadSizeListener;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.LicenseRegister;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.Scanner;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;
import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.device.Storage.StorageType;
import com.draratro.snei.vu.vuplugin.device.StorageUtil;
import com.draratro.snei.vu.vuplugin.drm.DlsController;
import com.draratro.snei.vu.vuplugin.drm.DrmInfoRetriever;

import java.io.File;

class DownloadTask extends BaseTask {

    private static final String DL_TASK_ACQUIRE_TAG = "DownloadTask";
    /**
     * Delay that checkAutoPauseForWait sleeps after a failed download, so a device-state alert has
     * time to pause the task before the failure is treated as final.
     */
    private static final long WAIT_AUTOPAUSE_TIME = 5000; // msec

    private final Context mContext;
    private final DlCallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;
    private final DlsController mDlsController;
    private final VUDownloadContentInfo mVUDownloadContentInfo;
    /**
     * The two downloaders, the scanner and mStorageUtil are created only when the task is not
     * license-only, so they stay null in license-only mode and the content path must not run then.
     */
    private DLFileDownloader mCcDownloader;
    private DLFileDownloader mContentDownloader;
    private Scanner mScanner;
    private StorageUtil mStorageUtil;
    /**
     * Set from mAlertListener on the broadcast thread and read by runTask on the task thread,
     * hence volatile; once set, it stays set for this task object and overrides the final error
     * code.
     */
    private volatile boolean mIsNoStorageError;
    private final boolean mIsOnlyLicense;
    /**
     * Assigned at the start of runTask before the alert receiver is registered, because both
     * listeners read it.
     */
    private TaskStatus mTaskStatus;

    public DownloadTask(DlCallbackSender callbackSender, NPSessionHolder npSessionHolder,
            DlsController dlsController, VUDownloadContentInfo contentInfo, Context context,
            final boolean isOnlyLicense) {
        // Every argument except isOnlyLicense must be non-null.
        if (callbackSender == null || npSessionHolder == null || dlsController == null
                || contentInfo == null || context == null) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
        mDlsController = dlsController;
        mVUDownloadContentInfo = contentInfo;
        mIsOnlyLicense = isOnlyLicense;
        if (!mIsOnlyLicense) {
            mStorageUtil = new StorageUtil(context);
            // mListener is already set here, because field initializers run before the constructor
            // body; both downloaders report progress through it under the same content id.
            mCcDownloader = new DLFileDownloader(mListener,
                    mVUDownloadContentInfo.getStorageType());
            mContentDownloader = new DLFileDownloader(mListener,
                    mVUDownloadContentInfo.getStorageType());
            mScanner = new Scanner(context);
        }
        mContext = context;
    }

    @Override
    public void runTask(final TaskStatus taskStatus, final int contentIndex) {
        VUError result = VUError.SUCCESS;
        LicenseDownloadResultInfo downloadResultInfo = new LicenseDownloadResultInfo();

        // Must be set before the receiver below can deliver alerts, since onAlert calls pause or
        // resume on it.
        mTaskStatus = taskStatus;

        // Only needed when content data is downloaded
        DLAlertBroadcastReceiver alertReceiver = null;
        PowerManager.WakeLock wakeLock = null;
        // The receiver and the wake lock are used only for content downloads;
        // registerAlertBroadcastReceiver also depends on mStorageUtil, which exists only in this
        // mode.
        if (!mIsOnlyLicense) {
             alertReceiver = new DLAlertBroadcastReceiver(this.mContext,
                    this.mAlertListener, mStorageUtil,
                    this.mVUDownloadContentInfo.getStorageType());
             alertReceiver.prepare();
             registerAlertBroadcastReceiver(this.mContext, alertReceiver);
             wakeLock = createWakeLock();
        }
        // The Wi-Fi lock is taken in both modes because license requests also use the network.
        WifiLock wifiLock = createWiFiLock();

        lockSleepModeAndWiFi(wakeLock, wifiLock);

        // With TRY_COUNT 1 the loop runs at most twice. For example, attempt 0 returns
        // ERROR_SESSION_EXPIRED, the session is released, and attempt 1 gets a fresh session; if
        // that one also expires, the loop ends with ERROR_SESSION_EXPIRED as the result.
        final int TRY_COUNT = 1; // Retry count when "NP Session Expired".
        for (int count = 0; count <= TRY_COUNT; count++) {
            if (taskStatus.isCancelled()) {
                result = VUError.CANCELED;
                break;
            }
            NPSession session = mNPSessionHolder.getNPSession();
            // A null session ends the task, and the reason comes from NPSession's static error
            // code.
            if (session == null) {
                result = NPSession.getErrorCode();
                Logger.w("NPSession is null: " + result);
                break;
            }

            // A new LicenseRegister is built on each attempt because it is bound to the session
            // obtained for that attempt.
            LicenseRegister licenseRegister = new LicenseRegister(this.mContext, session,
                    this.mDlsController, this.mVUDownloadContentInfo.getStorageType());

            if (mIsOnlyLicense) {
                result = downloadOnlyLicense(taskStatus, licenseRegister, downloadResultInfo);
            } else {
                result = downloadLicenseAndContent(taskStatus, session, licenseRegister, downloadResultInfo);
            }

            // Only a session-expired result leads to another attempt; success and every other
            // error leave the loop.
            if (VUError.ERROR_SESSION_EXPIRED.equals(result)) {
                // Release the expired session so that a new NPSession is created for the next loop.
                mNPSessionHolder.release(session);
            } else {
                break;
            }
        }
        if (result == VUError.SUCCESS) {
            this.mCallbackSender.notifyDlCompleted(this.mVUDownloadContentInfo.getContentId(),
                    this.mVUDownloadContentInfo.getContentPath());
        } else {
            // On failure the no-storage flag takes priority over cancellation. For example, if
            // storage is removed mid-download and the downloader then fails with some I/O error,
            // the caller receives ERROR_NO_STORAGE. The HTTP status and MDS code come from
            // whatever the license register recorded in downloadResultInfo.
            if (this.mIsNoStorageError) {
                result = VUError.ERROR_NO_STORAGE;
            } else if (taskStatus.isCancelled()) {
                result = VUError.CANCELED;
            }
            this.mCallbackSender.notifyDlErrorWithLicenseInfo(this.mVUDownloadContentInfo.getContentId(), result,
                    downloadResultInfo.getHttpStatus(), downloadResultInfo.getMDSErrorCode());
        }

        // Locks and the receiver are released only after the final callback has been sent;
        // unregistering does nothing in license-only mode, where alertReceiver is null.
        unlockSleepModeAndWiFi(wakeLock, wifiLock);

        unregisterAlertBroadcastReceiver(this.mContext, alertReceiver);
    }

    /**
     * Returns null when the service or the lock is unavailable; lockSleepModeAndWiFi and
     * unlockSleepModeAndWiFi accept null.
     */
    private WakeLock createWakeLock() {
        WakeLock ret = null;
        PowerManager mgr = (PowerManager)this.mContext.getSystemService(Context.POWER_SERVICE);
        if (mgr != null) {
            ret = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DL_TASK_ACQUIRE_TAG);
            if (ret != null) {
                // Not reference-counted, so a single release frees the lock no matter how many
                // times it was acquired.
                ret.setReferenceCounted(false);
            } else {
                Logger.e("Can't get WakeLock instance from PowerManager.");
            }
        } else {
            Logger.e("Can't get system service 'POWER_SERVICE'.");
        }

        return ret;
    }

    private WifiLock createWiFiLock() {
        WifiLock ret = null;
        WifiManager mgr = (WifiManager)this.mContext.getSystemService(Context.WIFI_SERVICE);
        if (mgr != null) {
            ret = mgr.createWifiLock(DL_TASK_ACQUIRE_TAG);
            if (ret != null) {
                ret.setReferenceCounted(false);
            } else {
                Logger.e("Can't get WifiLock instance from WifiManager.");
            }
        } else {
            Logger.e("Can't get system service 'WIFI_SERVICE'");
        }

        return ret;
    }

    /**
     * Both locks are acquired without a timeout, so they stay held until unlockSleepModeAndWiFi
     * runs at the end of runTask.
     */
    private void lockSleepModeAndWiFi(final WakeLock wakeLock, final WifiLock wifiLock) {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    private void unlockSleepModeAndWiFi(final WakeLock wakeLock, final WifiLock wifiLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Registers the same receiver with two filters. An IntentFilter that declares a data scheme
     * rejects intents carrying no data, so the data-less device-state actions need their own
     * filter, separate from the media actions, which carry file URIs.
     */
    private void registerAlertBroadcastReceiver(final Context context,
            final DLAlertBroadcastReceiver alertReceiver) {
        // Device state notifications of interest
        IntentFilter deviceStateFilter = new IntentFilter();
        deviceStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        deviceStateFilter.addAction(Intent.ACTION_BATTERY_LOW);
        deviceStateFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        deviceStateFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        deviceStateFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        deviceStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        deviceStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        context.registerReceiver(alertReceiver, deviceStateFilter);

        IntentFilter storageStateFilter = new IntentFilter();
        storageStateFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        storageStateFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        storageStateFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        storageStateFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        storageStateFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        storageStateFilter.addDataScheme(ContentResolver.SCHEME_FILE);
        // The wildcard host matches any authority. The literal paths then limit matches to the
        // internal and external storage roots; if neither storage is found, no path is added and
        // any file URI matches.
        storageStateFilter.addDataAuthority("*", null);
        Storage intStorage = mStorageUtil.getStorage(StorageType.INTERNAL);
        if (intStorage != null) {
            storageStateFilter.addDataPath(intStorage.getStoragePath(),
                    PatternMatcher.PATTERN_LITERAL);
        }
        Storage extStroage = mStorageUtil.getStorage(StorageType.EXTERNAL_CARD);
        if (extStroage != null) {
            storageStateFilter.addDataPath(extStroage.getStoragePath(),
                    PatternMatcher.PATTERN_LITERAL);
        }
        context.registerReceiver(alertReceiver, storageStateFilter);

        return;
    }

    /**
     * One unregisterReceiver call removes both registrations made in
     * registerAlertBroadcastReceiver, and the receiver is destroyed afterwards.
     */
    private void unregisterAlertBroadcastReceiver(final Context context,
            final DLAlertBroadcastReceiver alertReceiver) {
        if (alertReceiver != null) {
            context.unregisterReceiver(alertReceiver);
            alertReceiver.destroy();
        }

        return;
    }

    /**
     * Progress is forwarded only while the task is neither paused nor cancelled, and it is
     * reported against the temporary path because content is written there until the final rename.
     */
    private final OnDownloadSizeListener mListener = new OnDownloadSizeListener() {
        @Override
        public void OnDownloadSize(final long contentLength,
                final long currentLength, final boolean downloadedStartupData) {
            if (mTaskStatus != null && !mTaskStatus.isPaused() && !mTaskStatus.isCancelled()) {
                mCallbackSender.notifyDlProgressChanged(DownloadTask.this.mVUDownloadContentInfo
                                .getContentId(), contentLength, currentLength, downloadedStartupData,
                        DownloadTask.this.mVUDownloadContentInfo.getContentTmpPath());
            }
        }
    };

    /**
     * Runs on the broadcast thread. A pause stops the task thread at its next checkpoint or inside
     * the downloader, which receives taskStatus, and sends an error callback with the reason; a
     * resume wakes it without a callback.
     */
    private final DownloadAlertListener mAlertListener = new DownloadAlertListener() {
        @Override
        public void onAlert(final boolean shouldPause, final VUError reason) {
            Logger.w("shouldPause= " + shouldPause + " reason= " + reason);
            if (reason == VUError.ERROR_NO_STORAGE) {
                mIsNoStorageError = true;
            }
            if (!shouldPause) {
                mTaskStatus.resume();
            } else {
                mTaskStatus.pause();
                mCallbackSender.notifyDlError(mVUDownloadContentInfo.getContentId(), reason);
            }
        }
    };

    /**
     * Download process of Download Only License.
     *
     * @param licenseRegister LicenseRegister object
     * @return VUError SUCCESS or some error type.
     */
    private VUError downloadOnlyLicense(final TaskStatus taskStatus,
            final LicenseRegister licenseRegister,
            final LicenseDownloadResultInfo downloadResultInfo) {
        // Register Device
        VUError ret = this.registerDevice(taskStatus, licenseRegister, downloadResultInfo);
        // The license is requested only if device registration succeeded; otherwise the
        // registration error is returned.
        if (ret != VUError.SUCCESS) {
            Logger.w("downloadForAbs failed register device: " + ret);
        }
        // Acquire Licence
        else {
            ret = this.acquireLicense(taskStatus, licenseRegister, downloadResultInfo);
            if (ret != VUError.SUCCESS) {
                Logger.w("downloadForAbs failed acquire license: " + ret);
            }
        }

        return ret;
    }

    /**
     * Downloading process of license and content.
     *
     * @param session NPSession object
     * @param licenseRegister LicenseRegister object
     * @return VUError SUCCESS or some error type.
     */
    private VUError downloadLicenseAndContent(final TaskStatus taskStatus, final NPSession session,
            final LicenseRegister licenseRegister,
            final LicenseDownloadResultInfo downloadResultInfo) {
        // The steps run in a fixed order and return at the first failure: register device, send
        // gateway state 1, clear old files, prepare caption and content, check space, acquire
        // license, download caption and content, send gateway state 2, rename, scan.
        VUError result = VUError.SUCCESS;

        // Pause check point
        if (taskStatus.isPaused()) {
            // Same checkpoint pattern as every step: block while paused, then test cancellation,
            // so a cancel issued during a pause is caught before any work starts.
            taskStatus.awaitWhilePausing();
        }
        if (taskStatus.isCancelled()) {
            return VUError.CANCELED;
        }

        // Register Device
        result = this.registerDevice(taskStatus, licenseRegister, downloadResultInfo);
        if (result != VUError.SUCCESS) {
            Logger.w("downloadLicenseAndContent failed register device: " + result);
            return result;
        }

        // Send download start to console gateway
        result = this.sendToConsoleGateway(taskStatus, session, 1);
        if (result != VUError.SUCCESS) {
            Logger.w("downloadLicenseAndContent failed open ConsoleGateway: " + result);
            return result;
        }

        // The started callback is sent only once registration and the gateway start report have
        // both succeeded.
        this.mCallbackSender.notifyDlStarted(this.mVUDownloadContentInfo.getContentId());

        // Check the existence of the content file, and close caption file, and delete if exist.
        result = this.checkContentAndClosedCaption();
        // ERROR_CONTENT_NOT_FOUND is accepted here, so a missing old file does not stop the
        // download.
        if (result != VUError.SUCCESS && result != VUError.ERROR_CONTENT_NOT_FOUND) {
            Logger.w("downloadLicenseAndContent failed check content and closed caption file: "
                    + result);
            return result;
        }

        // Prepare close caption download
        result = this.prepareClosedCaptionDownload(taskStatus, session);
        // A NOT_FOUND result from caption preparation means the download continues without
        // captions; that choice also skips the caption download and the caption scan later.
        boolean isCcExist = false;
        if (result == VUError.SUCCESS) {
            isCcExist = true;
        } else if (result != VUError.ERROR_CONTENT_NOT_FOUND) {
            Logger.w("downloadLicenseAndContent failed prepareClosedCaptionDownload: " + result);
            return result;
        }

        // Prepare content download
        result = this.prepareContentDownload(taskStatus, session);
        if (result != VUError.SUCCESS) {
            Logger.w("downloadLicenseAndContent failed prepareContentDownload: " + result);
            return result;
        }

        // Check free storage space
        result = this.checkFreeSpace();
        if (result != VUError.SUCCESS) {
            Logger.w("downloadLicenseAndContent failed check free space: " + result);
            return result;
        }

        // Acquire Licence
        result = this.acquireLicense(taskStatus, licenseRegister, downloadResultInfo);
        // The license is requested only after the space check passes, so a download that cannot
        // fit never acquires one.
        if (result != VUError.SUCCESS) {
            Logger.w("downloadLicenseAndContent failed acquire license: " + result);
            return result;
        }

        // Close caption download
        if (isCcExist) {
            result = this.downloadClosedCaption(taskStatus, session);
            // A caption that turns out missing during the download does not block the content
            // download.
            if (result != VUError.SUCCESS && result != VUError.ERROR_CONTENT_NOT_FOUND) {
                Logger.w("downloadLicenseAndContent failed download ClosedCaption file: " + result);
                return result;
            }
        }

        // Download content
        result = this.downloadContent(taskStatus, session);
        if (result != VUError.SUCCESS) {
            Logger.w("downloadLicenseAndContent failed download Content file: " + result);
            return result;
        }

        // Send download completion to console gateway
        result = this.sendToConsoleGateway(taskStatus, session, 2);
        // Gateway state 2 reports completion; it is sent before the rename, so a gateway failure
        // leaves the content under its temporary name.
        if (result != VUError.SUCCESS) {
            Logger.w("downloadLicenseAndContent failed close ConsoleGateway: " + result);
            return result;
        }

        // Rename to content file
        if (!this.renameFile(this.mVUDownloadContentInfo.getContentTmpPath(),
                this.mVUDownloadContentInfo.getContentPath())) {
            // A failed rename is reported as ERROR_OVERWRITE, and the temporary file is left in
            // place.
            Logger.w("downloadLicenseAndContent failed rename to .MNV file");
            return VUError.ERROR_OVERWRITE;
        }

        // Scan file(add DB entry)
        this.scanFiles(isCcExist);

        // Every failing step has already returned, so the result here is the SUCCESS from the
        // gateway call.
        return (result);
    }

    /**
     * Send the download state to the console gateway.
     *
     * @param session NPSession object
     * @param state download state sent to the console gateway
     * @return VUError SUCCESS or some error type.
     */
    private VUError sendToConsoleGateway(final TaskStatus taskStatus, final NPSession session,
            final int state) {
        // Pause check point
        if (taskStatus.isPaused()) {
            taskStatus.awaitWhilePausing();
        }
        if (taskStatus.isCancelled()) {
            return VUError.CANCELED;
        }

        // A new accessor is built for each call, using the Marlin device id and the NP environment
        // from VUConfig.
        DLConsoleGatewayAccessor accessor = new DLConsoleGatewayAccessor(this.mContext,
                DrmInfoRetriever.getInstanceForMarlin().getDuid(), VUConfig.getInstance(
                        this.mContext).getNpEnv());
        // taskStatus is passed so the gateway request can observe pause and cancellation.
        return (accessor.sendToConsoleGateway(state, session.getSigninId(), this.mVUDownloadContentInfo.getContentId(), taskStatus));
    }

    /**
     * Register device to download contents.
     *
     * @param licenseRegister LicenseRegister object
     * @return Result of Registration
     */
    private VUError registerDevice(final TaskStatus taskStatus,
            final LicenseRegister licenseRegister,
            final LicenseDownloadResultInfo downloadResultInfo) {
        // Pause check point
        if (taskStatus.isPaused()) {
            taskStatus.awaitWhilePausing();
        }
        if (taskStatus.isCancelled()) {
            return VUError.CANCELED;
        }

        // Register Device and return result
        return (licenseRegister.registerDevice(this.mIsOnlyLicense, downloadResultInfo));
    }

    private VUError acquireLicense(final TaskStatus taskStatus,
            final LicenseRegister licenseRegister,
            final LicenseDownloadResultInfo downloadResultInfo) {
        // Pause check point
        if (taskStatus.isPaused()) {
            taskStatus.awaitWhilePausing();
        }
        if (taskStatus.isCancelled()) {
            return VUError.CANCELED;
        }

        // Acquire License and return result
        return (licenseRegister.acquireLicense(this.mVUDownloadContentInfo, this.mIsOnlyLicense, downloadResultInfo));
    }

    /**
     * Prepare close caption download.
     *
     * @return VUError SUCCESS or some error type.
     */
    private VUError prepareClosedCaptionDownload(final TaskStatus taskStatus,
            final NPSession session) {
        // Pause check point
        if (taskStatus.isPaused()) {
            taskStatus.awaitWhilePausing();
        }
        if (taskStatus.isCancelled()) {
            return VUError.CANCELED;
        }

        // Prepare close caption downloader and return result
        return (this.mCcDownloader.prepareDownload(
                this.mVUDownloadContentInfo.getCloseCaptionPath(),
                this.mVUDownloadContentInfo.getStoragePath(),
                this.mVUDownloadContentInfo.getClosedCaptionUrl(), session.getCountryCode(),
                taskStatus));
    }

    /**
     * Download close caption file. If the download fails and the task gets
     * paused meanwhile, wait for the resume and retry the download.
     *
     * @param session NPSession object
     * @return VUError SUCCESS or some error type.
     */
    private VUError downloadClosedCaption(final TaskStatus taskStatus, final NPSession session) {
        // Pause check point
        if (taskStatus.isPaused()) {
            taskStatus.awaitWhilePausing();
        }
        if (taskStatus.isCancelled()) {
            return VUError.CANCELED;
        }

        // Try download, and retry if the task was paused and then resumed.
        VUError result = VUError.SUCCESS;
        // Retries only after a pause-and-resume. For example, a network drop makes downloadFile
        // fail, the connectivity alert pauses the task within the 5-second wait, the thread blocks
        // until resume, and the loop then prepares and downloads again. A failure with no pause
        // returns the download error.
        boolean retry = true;
        while (retry) {
            // Initialize retry status
            retry = false;

            // Try download
            result = this.mCcDownloader.downloadFile(taskStatus);
            if (result == VUError.SUCCESS || result == VUError.CANCELED) {
                break;
            }

            // Check if autopause was caused for waiting
            retry = checkAutoPauseForWait(taskStatus);
            if (!retry) {
                break;
            }
            // Cancel checking after pause
            else if (taskStatus.isCancelled()) {
                return (VUError.CANCELED);
            }

            // Prepare to retry download
            result = this.mCcDownloader.prepareDownload(
                    this.mVUDownloadContentInfo.getCloseCaptionPath(),
                    this.mVUDownloadContentInfo.getStoragePath(),
                    this.mVUDownloadContentInfo.getClosedCaptionUrl(), session.getCountryCode(), taskStatus);
            // Unlike the content loop, a NOT_FOUND result from re-preparation keeps the loop
            // going, so downloadFile is tried again.
            if (result != VUError.SUCCESS && result != VUError.ERROR_CONTENT_NOT_FOUND) {
                break;
            }
        }

        // Download closed caption file result
        return (result);
    }

    private VUError prepareContentDownload(final TaskStatus taskStatus, final NPSession session) {
        // Pause check point
        if (taskStatus.isPaused()) {
            taskStatus.awaitWhilePausing();
        }
        if (taskStatus.isCancelled()) {
            return VUError.CANCELED;
        }

        // Prepare content downloader and return result
        return (this.mContentDownloader.prepareDownload(
                this.mVUDownloadContentInfo.getContentTmpPath(),
                this.mVUDownloadContentInfo.getStoragePath(), this.mVUDownloadContentInfo.getCdnUrl(),
                session.getCountryCode(), taskStatus));
    }

    /**
     * Download content file. If the download fails and the task gets
     * paused meanwhile, wait for the resume and retry the download.
     *
     * @param session NPSession object
     * @return VUError SUCCESS or some error type.
     */
    private VUError downloadContent(final TaskStatus taskStatus, final NPSession session) {
        // Pause check point
        if (taskStatus.isPaused()) {
            taskStatus.awaitWhilePausing();
        }
        if (taskStatus.isCancelled()) {
            return VUError.CANCELED;
        }

        // Try download, and retry if the task was paused and then resumed.
        VUError result = VUError.SUCCESS;
        boolean retry = true;
        // Same retry-after-pause loop as the caption download, but any non-success result from
        // re-preparation ends it.
        while (retry) {
            // Initialize retry status
            retry = false;

            // Try download
            result = this.mContentDownloader.downloadFile(taskStatus);
            if (result == VUError.SUCCESS || result == VUError.CANCELED) {
                break;
            }

            // Check if autopause was caused for waiting
            retry = checkAutoPauseForWait(taskStatus);
            if (!retry) {
                break;
            }
            // Cancel checking after pause
            else if (taskStatus.isCancelled()) {
                return (VUError.CANCELED);
            }

            // Prepare to retry download
            result = this.mContentDownloader.prepareDownload(
                    this.mVUDownloadContentInfo.getContentTmpPath(),
                    this.mVUDownloadContentInfo.getStoragePath(), this.mVUDownloadContentInfo.getCdnUrl(),
                    session.getCountryCode(), taskStatus);
            if (result != VUError.SUCCESS) {
                break;
            }
        }

        // Download content file result
        return (result);
    }

    /**
     * Returns true only if the task is paused, either already or within the wait, and has then
     * been resumed or cancelled; callers check cancellation afterwards. An interrupt ends the
     * sleep early, and the pause state is checked anyway.
     */
    private boolean checkAutoPauseForWait(final TaskStatus taskStatus) {
        boolean retry = false;
        // If not paused yet, wait a moment for a possible automatic pause.
        if (!taskStatus.isPaused()) {
            try {
                Thread.sleep(WAIT_AUTOPAUSE_TIME);
            } catch (InterruptedException e) {
            }
        }
        // Check if task is paused or not
        if (taskStatus.isPaused()) {
            taskStatus.awaitWhilePausing();
            retry = true;
        }

        return (retry);
    }

    /**
     * Relies on File.renameTo, which reports failure by returning false rather than throwing.
     */
    private boolean renameFile(final String srcPath, final String dstPath) {
        boolean ret = true;

        File srcFile = new File(srcPath);
        if (!srcFile.renameTo(new File(dstPath))) {
            ret = false;
        }

        return (ret);
    }

    /**
     * Registers the license file, the content file and, only when a caption was prepared, the
     * caption file with the scanner.
     */
    private void scanFiles(final boolean isExistClosedCaption) {
        this.mScanner.scanLicenseFile(this.mVUDownloadContentInfo.getLicensePath());
        this.mScanner.scanContentFile(this.mVUDownloadContentInfo.getContentPath());
        if (isExistClosedCaption) {
            this.mScanner.scanClosedCaptionFile(this.mVUDownloadContentInfo.getCloseCaptionPath());
        }
    }

    /**
     * A missing file yields NOT_FOUND and skips the scanner entry removal, but the next step still
     * runs. Any other error, such as a directory, an unwritable file, a failed delete or a scanner
     * failure, stops the later steps and is returned. The temporary file is checked but never
     * deleted here.
     */
    private VUError checkContentAndClosedCaption() {
        VUError result = VUError.SUCCESS;

        // Delete the content file if exists.
        result = this.deleteFile(this.mVUDownloadContentInfo.getContentPath());
        if (result == VUError.SUCCESS) {
            result = this.mScanner.deleteEntryForContent(this.mVUDownloadContentInfo.getContentPath());
        }
        // Delete the close caption file if exists.
        if (result == VUError.SUCCESS || result == VUError.ERROR_CONTENT_NOT_FOUND) {
            result = this.deleteFile(this.mVUDownloadContentInfo.getCloseCaptionPath());
            if (result == VUError.SUCCESS) {
                result = this.mScanner.deleteEntryForClosedCaption(this.mVUDownloadContentInfo.getCloseCaptionPath());
            }
        }
        // Check the content file for download.
        if (result == VUError.SUCCESS || result == VUError.ERROR_CONTENT_NOT_FOUND) {
            result = this.checkContentTmpFile();
        }

        return (result);
    }

    /**
     * An absent temporary file is fine; an existing one must be a writable regular file.
     */
    private VUError checkContentTmpFile() {
        VUError result = VUError.SUCCESS;

        // Check content file for download
        File contentTmpFile = new File(this.mVUDownloadContentInfo.getContentTmpPath());
        if (contentTmpFile.exists()) {
            if (contentTmpFile.isDirectory()) {
                result = VUError.ERROR_OVERWRITE;
            } else if (!contentTmpFile.canWrite()) {
                result = VUError.ERROR_STORAGE_NOT_WRITABLE;
            }
        }

        return (result);
    }

    private VUError checkFreeSpace() {
        VUError result = VUError.SUCCESS;

        Storage storage = this.mStorageUtil.getStorage(this.mVUDownloadContentInfo
                .getStorageType());
        if (storage == null) {
            result = VUError.ERROR_NO_STORAGE;
        } else {
            // Get remaining download content data size
            File file = new File(this.mVUDownloadContentInfo.getContentTmpPath());
            // File.length returns 0 for a missing file, so a fresh download counts the whole
            // content length.
            long remainDownloadSize = this.mContentDownloader.getContentLength() - file.length();

            // Extra space reserved for MNV data and as download buffer.
            final long MNV_CONTENT_SIZE = 1024 * 1024;
            final long DL_BUFFER_SIZE = 5 * 1024 * 1024;
            // For example, a content length of 100 MiB with 40 MiB already in the temporary file
            // leaves 60 MiB to download, so 60 + 1 + 5 = 66 MiB of free space is required.
            long reqDiskSpace = remainDownloadSize + MNV_CONTENT_SIZE + DL_BUFFER_SIZE;

            // Get available size and compare it to the required size
            long freeSpace = storage.getAvailableStorageSize();
            if (freeSpace < reqDiskSpace) {
                // The full-storage error names internal or external storage according to the
                // content's storage type.
                if (Storage.StorageType.INTERNAL.equals(this.mVUDownloadContentInfo.getStorageType())) {
                    result = VUError.ERROR_STORAGE_FULL_INTERNAL;
                } else {
                    result = VUError.ERROR_STORAGE_FULL_EXTERNAL;
                }
            }
        }
        return (result);
    }

    /**
     * Returns NOT_FOUND for a missing file, OVERWRITE for a directory, NOT_WRITABLE for an
     * unwritable file, FATAL if delete fails, and SUCCESS otherwise.
     */
    private VUError deleteFile(final String path) {
        VUError result = VUError.SUCCESS;

        // Check the existence of the file.
        File file = new File(path);
        if (!file.exists()) {
            result = VUError.ERROR_CONTENT_NOT_FOUND;
        } else {
            if (file.isDirectory()) {
                result = VUError.ERROR_OVERWRITE;
            } else if (!file.canWrite()) {
                result = VUError.ERROR_STORAGE_NOT_WRITABLE;
            } else {
                // Delete the file
                if (!file.delete()) {
                    result = VUError.ERROR_FATAL;
                }
            }
        }

        return (result);
    }
}
