/*
 * Runs a product search for a query key and value and reports the matching thin product infos
 * through the callback sender. runTask passes 0, mSearchCount and the query to the session, and
 * retries once with a new session if the first attempt reports expiry.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;

import java.util.ArrayList;
import java.util.List;

/**
 * GetSearchProductsTask
 */
public class GetSearchProductsTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;
    private final String mQueryKey;
    private final String mQueryValue;
    private final int mSearchCount;

    /**
     * constructor
     * 
     * @param callbackSender
     * @param npSessionHolder
     * @param queryKey
     * @param queryValue
     * @param searchCount
     */
    GetSearchProductsTask(CallbackSender callbackSender, NPSessionHolder npSessionHolder,
            String queryKey, String queryValue, int searchCount) {
        // Key and value must both be non-empty; the search count is not checked.
        if (callbackSender == null || npSessionHolder == null
                || TextUtils.isEmpty(queryKey) || TextUtils.isEmpty(queryValue)) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
        mQueryKey = queryKey;
        mQueryValue = queryValue;
        mSearchCount = searchCount;
    }

    @Override
    void runTask(TaskStatus taskStatus, int requestId) {
        VUError result = VUError.SUCCESS;
        List<VUProductThinInfo> infoList = null;
        for (int i = 0; i < 2; i++) {
            if (taskStatus.isCancelled()) {
                // The search callback carries no query data, only the result, the request id and
                // the list.
                mCallbackSender.notifyGetSearchProducts(VUError.CANCELED, requestId, null);
                return;
            }

            // A fresh list each attempt, so nothing from an expired attempt reaches the retry's
            // result.
            infoList = new ArrayList<VUProductThinInfo>();
            NPSession session = mNPSessionHolder.getNPSession();
            if (session == null) {
                result = NPSession.getErrorCode();
                Logger.e("Create session failed: "+result);
            } else {
                result = session.getSearchProducts(0, mSearchCount, mQueryKey, mQueryValue, infoList);
            }

            // if there is valid token, break this loop
            if (!VUError.ERROR_SESSION_EXPIRED.equals(result)) {
                // Any result other than session expiry, success or error, ends the loop after one
                // attempt.
                break;
            }

            // if session is expired, update it
            // NOTE:
            // VU plug-in SDK may fail this attempt due to only one retry.
            // After failing this attempt, it 
            // will create a new session automatically
            mNPSessionHolder.release(session);
        }

        // Cancellation after the search overrides the result and drops the list.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            infoList = null;
        }

        mCallbackSender.notifyGetSearchProducts(result, requestId, infoList);
    }
}
