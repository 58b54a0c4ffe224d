/*
 * Looks up the rating score for a single product and reports it through the callback sender.
 * runTask needs a session only for its region. getRatingInfo builds a rating client for the
 * configured environment and that region, queries it with a one-element id list and turns the
 * first result into a score.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.np.rating.ApiGetRating;
import com.draratro.snei.np.rating.RatingClient;
import com.draratro.snei.np.rating.RatingClientException;
import com.draratro.snei.np.rating.RatingResult;
import com.draratro.snei.np.rating.RatingServerException;
import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUConfig;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;

import java.util.ArrayList;
import java.util.List;

/**
 * GetRatingScoreTask
 */
class GetRatingScoreTask extends BaseTask {

    /**
     * Passed as both timeout arguments of the rating client: 30 seconds in milliseconds.
     */
    private static final int HTTP_TIMEOUT = 30 * 1000;

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;
    private final String mProductId;
    /**
     * Only used to read the environment setting from VUConfig.
     */
    private final Context mContext;

    /**
     * constructor
     * 
     * @param callbackSender
     * @param npSessionHolder
     * @param productId
     * @param context
     */
    public GetRatingScoreTask(CallbackSender callbackSender,
            NPSessionHolder npSessionHolder, String productId, Context context) {
        if (callbackSender == null || npSessionHolder == null
                || TextUtils.isEmpty(productId)) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
        mProductId = productId;
        mContext = context;
    }

    @Override
    void runTask(TaskStatus taskStatus, int requestId) {
        VUError result = VUError.SUCCESS;
        // Cancelled before starting: report CANCELED without touching the session.
        if (taskStatus.isCancelled()) {
            mCallbackSender.notifyGetRatingScore(VUError.CANCELED, requestId, null, mProductId);
            return;
        }

        VURatingScore info = null;
        NPSession session = mNPSessionHolder.getNPSession();
        if (session == null) {
            result = NPSession.getErrorCode();
            Logger.e("Create session failed: "+result);
        } else {
            // info stays null when the rating lookup fails or returns nothing, yet result remains
            // SUCCESS in that case.
            info = getRatingInfo(session);
        }
        // Unlike the other get*Task classes, the result is not cleared on cancellation here.
        mCallbackSender.notifyGetRatingScore(result, requestId, info, mProductId);
    }

    private VURatingScore getRatingInfo(NPSession session) {
        VURatingScore ret = null;
        List<RatingResult> results = null;

        String npEnv = VUConfig.getInstance(mContext).getNpEnv();
        // The session region is cast to int for the client.
        RatingClient client = new RatingClient(npEnv, (int) session.getRegion(), false,
                HTTP_TIMEOUT, HTTP_TIMEOUT);

        ApiGetRating ratingApi = new ApiGetRating(client);

        // Server and client errors are logged and swallowed, leaving results null so the method
        // returns null.
        try {
            List<String> productIds = new ArrayList<String>();
            productIds.add(mProductId);
            results = ratingApi.execute(false, productIds);
        } catch (RatingServerException e) {
            Logger.e("Get RatingResults failed: "+e.getMessage());
        } catch (RatingClientException e) {
            Logger.e("Get RatingResults failed: "+e.getMessage());
        }
        
        if (results != null && !results.isEmpty()) {
            // Example: a result with score "4.5" and total count 120 becomes a VURatingScore of
            // 4.5f and 120.
            RatingResult result = results.get(0); // only one result
            ret = new VURatingScore(Float.parseFloat(result.score), result.totalCount);
            ret.dump();
        }
        return ret;
    }
}
