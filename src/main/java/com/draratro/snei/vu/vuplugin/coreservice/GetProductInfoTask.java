/*
 * Fetches detailed information for one product id and reports it through the callback sender.
 * runTask fills a builder from the session, retrying once with a new session if the first attempt
 * reports expiry, and builds the info object only on success.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;

/**
 * GetProductInfoTask
 */
class GetProductInfoTask extends BaseTask {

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
    GetProductInfoTask(CallbackSender callbackSender, NPSessionHolder npSessionHolder,
            String productId) {
        // The product id must be non-empty.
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
        VUProductInfo info = null;
        // Created once outside the loop, so a retry fills the same builder.
        VUProductInfo.Builder builder = new VUProductInfo.Builder(mProductId);
        // At most two attempts; a second expiry ends the loop and is reported as is.
        for (int i = 0; i < 2; i++) {
            if (taskStatus.isCancelled()) {
                mCallbackSender.notifyGetProductInfo(VUError.CANCELED, requestId, null, mProductId);
                return;
            }

            NPSession session = mNPSessionHolder.getNPSession();
            if (session == null) {
                result = NPSession.getErrorCode();
                Logger.e("Create session failed: "+result);
            } else {
                result = session.getProductInfo(mProductId, builder);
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

        // On any error the info stays null, so the callback gets the error code with no product
        // data; on success the info is built and dump is called on it.
        if (VUError.SUCCESS.equals(result)) {
            info = builder.build();
            info.dump();
        }

        // Cancellation overrides even a successful result and discards the built info.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            info = null;
        }
        mCallbackSender.notifyGetProductInfo(result, requestId, info, mProductId);
    }
}
