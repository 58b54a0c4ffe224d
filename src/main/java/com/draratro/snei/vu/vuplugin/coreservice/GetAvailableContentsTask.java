/*
 * Retrieves the DRM content list for one request, then gives an updated expiration to each content
 * whose temporary download file exists and whose offline license has a positive expiry time.
 * runTask makes at most two attempts against the shared session holder, releasing the session and
 * retrying only when the first attempt reports an expired session. The list is then rebuilt with
 * those updates before one callback delivers the result and the list.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.DownloaderUtil;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;
import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.device.StorageUtil;
import com.draratro.snei.vu.vuplugin.drm.DlsController;
import com.draratro.snei.vu.vuplugin.drm.LicenseExpirationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GetAvailableContentsTask
 */
class GetAvailableContentsTask extends BaseTask {

    /**
     * May be null; then the expiration pass is skipped and the list goes out as the session filled
     * it.
     */
    private final Context mContext;
    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;
    private final DlsController mDlsController;

    /**
     * Constructor
     * 
     * @param context Context
     * @param callbackSender CallbackSender
     * @param npSessionHolder NPSessionHolder
     * @param dlc DlsController
     */
    GetAvailableContentsTask(Context context, CallbackSender callbackSender, NPSessionHolder npSessionHolder, DlsController dlc) {
        if (callbackSender == null || npSessionHolder == null || dlc == null) {
            throw new IllegalArgumentException("Arguments should not be null.");
        }
        mContext = context;
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
        mDlsController = dlc;
    }

    @Override
    void runTask(TaskStatus taskStatus, int requestId) {
        VUError result = VUError.SUCCESS;
        List<VUContentMetadata> list = null;
        // Two iterations give one retry after an expired session; if the second attempt also
        // reports expiry, the loop ends and that error is reported.
        for (int i = 0; i < 2; i++) {
            if (taskStatus.isCancelled()) {
                mCallbackSender.notifyGetAvailableContents(VUError.CANCELED, requestId, null);
                return;
            }
            // A fresh list each attempt, so anything added during an expired attempt is discarded.
            list = new ArrayList<VUContentMetadata>();
            NPSession session = mNPSessionHolder.getNPSession();
            if (session == null) {
                result = NPSession.getErrorCode();
                Logger.e("Create session failed: "+result);
            } else {
                result = session.getDrmContentInfo(list);
            }
    
            // if there is valid token, break this loop
            if (!VUError.ERROR_SESSION_EXPIRED.equals(result)) {
                break;
            }
    
            // if session is expired, update it
            // NOTE:
            // VU plug-in SDK may fail this attempt due to only one retry.
            // After failing this attempt, it 
            // will create a new session automatically
            mNPSessionHolder.release(session);
        }
        
        // Builds a new list instead of changing entries in place: a content with a positive DRM
        // expiration is replaced by a copy carrying that value, and any other content is kept as
        // is. Example: an expiry of 0, or a negative one clamped to 0, leaves the entry unchanged.
        if (list != null && mContext != null) {
            List<VUContentMetadata> tmpList = new ArrayList<VUContentMetadata>();
            StorageUtil storageUtil = new StorageUtil(mContext);
            List<Storage> storages = DownloaderUtil.getAvailableStorage(storageUtil);
            for (VUContentMetadata content : list) {
                long newExpiration = getExpirationFromDrm(mContext, content, storages);
                if (newExpiration > 0) {
                    VUContentMetadata newContent = content.copyAndUpdateExpiration(newExpiration);
                    tmpList.add(newContent);
                } else {
                    tmpList.add(content);
                }
            }
            list.clear();
            list = tmpList;
        }

        // Cancellation after the work overrides the result and drops the list.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            list = null;
        }
        mCallbackSender.notifyGetAvailableContents(result, requestId, list);
    }

    /**
     * Returns 0, meaning keep the existing expiration, unless the content has sales type 1, can be
     * downloaded, has a download file id, and a temporary download file for that id exists on one
     * of the storages.
     */
    private long getExpirationFromDrm(Context context, VUContentMetadata content, List<Storage> storages) {
        long ret = 0;
        if (context == null || storages == null) return ret;
        if (content.getSalesType() != 1L
                || !content.isDlAvailable()) {
            return ret;
        }
        String fileId = content.getFileIdForDl();
        if (TextUtils.isEmpty(fileId)) return ret;

        String downloadingTmpPath = null;
        // Storages are searched in order, and the first one holding the temporary file is used.
        for (Iterator<Storage> iterator = storages.iterator(); iterator.hasNext();) {
            Storage s = iterator.next();
            String tmpPath = VUDownloadContentInfo.createContentTmpPath(s.getStoragePath(), fileId);
            File f = new File(tmpPath);
            if (f.exists()) {
                downloadingTmpPath = tmpPath;
                break;
            }
        }
        if (TextUtils.isEmpty(downloadingTmpPath)) return ret;
        LicenseExpirationInfo expirationInfo = mDlsController.getLicenseExpirationInfo(DlsController.ContentMode.OFFLINE, downloadingTmpPath);
        ret = (expirationInfo != null) ? expirationInfo.getExpiryTime() : 0;
        // Negative license expiry times are clamped to 0, so the caller treats them as no update.
        if (ret < 0) ret = 0;
        return ret;
    }
}
