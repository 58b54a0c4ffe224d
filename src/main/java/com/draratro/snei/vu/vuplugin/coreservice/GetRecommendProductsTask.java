package com.draratro.snei.vu.vuplugin.coreservice;

import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;

import java.util.ArrayList;
import java.util.List;

/**
 * GetRecommendProductsTask
 */
class GetRecommendProductsTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;
    private final String mProductId;

    /**
     * constructor
     * 
     * @param callbackSender
     * @param npSessionHolder
     * @param productId
     */
    GetRecommendProductsTask(CallbackSender callbackSender, NPSessionHolder npSessionHolder,
            String productId) {
        if (callbackSender == null || npSessionHolder == null
                || TextUtils.isEmpty(productId)) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
        mProductId = productId;
    }

    @Override
    void runTask(TaskStatus taskStatus, int requestId) {
        VUError result = VUError.SUCCESS;
        List<VUProductThinInfo> infoList = null;
        // At most two attempts. The second runs only after ERROR_SESSION_EXPIRED and the release
        // of that session.
        for (int i = 0; i < 2; i++) {
            if (taskStatus.isCancelled()) {
                mCallbackSender.notifyGetRecommendProducts(VUError.CANCELED, requestId, null, mProductId);
                return;
            }

            // A new list each attempt, so a retry does not append to the expired attempt's partial
            // results.
            infoList = new ArrayList<VUProductThinInfo>();
            NPSession session = mNPSessionHolder.getNPSession();
            if (session == null) {
                result = NPSession.getErrorCode();
                Logger.e("Create session failed: "+result);
            } else {
                result = session.getRecommendedProducts(mProductId, infoList);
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

        // Cancellation replaces the result and drops the list. mProductId is still sent so the
        // reply can be matched to its request.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            infoList = null;
        }

        mCallbackSender.notifyGetRecommendProducts(result, requestId, infoList, mProductId);
    }
}
