package com.draratro.snei.vu.vuplugin.coreservice;

import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Task class to find the product ids for the specified
 * content ID and file ID.
 */
class FindProductIdsTask extends BaseTask {
    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;
    private final String mContentId;
    private final String mFileId;

    /**
     * Constructor.
     * @param callbackSender CallbackSender instance of this library.
     * @param npSessionHolder NPSessionHolder instance of this library.
     * @param contentId content ID of the title to find.
     * One of content ID and file ID cannot be null or empty.
     * @param fileId file ID of the title to find.
     * One of content ID and file ID cannot be null or empty.
     */
    FindProductIdsTask(CallbackSender callbackSender,
            NPSessionHolder npSessionHolder,
            String contentId,
            String fileId) {
        // Either ID may be empty, but not both; a task with both empty is rejected here.
        if (callbackSender == null || npSessionHolder == null
                || (TextUtils.isEmpty(contentId) && TextUtils.isEmpty(fileId))) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
        mContentId = contentId;
        mFileId = fileId;
    }

    @Override
    void runTask(TaskStatus taskStatus, int taskId) {
        VUError result = VUError.SUCCESS;
        List<String> productIds = null;

        // At most two attempts. The second runs only when the first reports ERROR_SESSION_EXPIRED,
        // after the expired session has been released so getNPSession can supply another.
        for (int ii = 0; ii <= 1; ii++) {
            if (taskStatus.isCancelled()) {
                mCallbackSender.notifyFindProductIds(VUError.CANCELED, taskId, null);
                return;
            }
            // A new list on each attempt keeps IDs from an expired attempt out of the reported
            // result.
            productIds = new ArrayList<String>();
            NPSession npSession = mNPSessionHolder.getNPSession();
            if (npSession == null) {
                result = NPSession.getErrorCode();
                Logger.e("Create session failed: " + result);
            } else {
                result = npSession.findProductIds(mContentId, mFileId, productIds);
            }
            // If the second attempt also expires, the loop ends and ERROR_SESSION_EXPIRED is
            // reported as is.
            if (VUError.ERROR_SESSION_EXPIRED.equals(result)) {
                mNPSessionHolder.release(npSession);
                continue;
            }
            break;
        }

        // If cancel is called just after NPSession#findProductIds returns a non-cancel evetnt, cancel event is expected to be sent.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            productIds = null;
        }

        mCallbackSender.notifyFindProductIds(result, taskId, productIds);
    }
}
