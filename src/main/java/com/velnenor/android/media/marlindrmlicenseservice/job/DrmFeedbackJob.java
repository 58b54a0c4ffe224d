/*
 * Reports progress or failure of the license flow to the client callback, as a Bundle filled from
 * the job manager's shared parameters. The type given to the constructor picks which extra keys
 * are copied, and it is also sent as the state code. A type outside 1 to 4 is sent as state 4 with
 * ERROR_DETAIL 4. executeNormal reports with a true flag, executeAfterEarlierFailure sends the
 * same data flagged false, and both end by removing the per-step keys so the next report starts
 * clean.
 */
package com.velnenor.android.media.marlindrmlicenseservice.job;

import android.os.Bundle;
import android.os.RemoteException;

import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseServiceCallback;

/**
 * Job for drm feedback
 */
public class DrmFeedbackJob extends StackableJob {

    /**
     * member to hold job type
     */
    private int mType = 0;

    /**
     * constructor
     *
     * @param state : input param
     */
    public DrmFeedbackJob(final int state) {
        // The value is both the feedback type and the state code passed to the callback; only 1 to
        // 4 get their own handling.
        mType = state;
    }

    /* (non-Javadoc)
     * @see com.velnenor.android.media.marlindrmlicenseservice.job.StackableJob#executeNormal()
     */
    @Override
    public boolean executeNormal() {
        // The result is false only when the callback refuses the report; with no callback
        // registered the job still succeeds.
        boolean ret = true;
        Bundle parameters = new Bundle();
        try {
            switch (mType) {
                case 1:
                    copyParameters(parameters);
                    sendToCallbacks(mType, true, parameters);
                    break;
                case 2:
                    copyParameters(parameters);
                    sendToCallbacks(mType, true, parameters);
                    break;
                case 3:
                    copyParameters(parameters);
                    sendToCallbacks(mType, true, parameters);
                    break;
                case 4:
                    copyParameters(parameters);
                    sendToCallbacks(mType, true, parameters);
                    break;
                default:
                    // An unknown type is forced to state 4 with detail 4, and its flag is false
                    // even on the normal path.
                    parameters.putInt("ERROR_DETAIL", 4);
                    sendToCallbacks(4, false, parameters);
                    break;
            }
        } catch (RemoteException e) {
            // Cleanup below still runs, so a refused report leaves no stale values for later jobs.
            ret = false;
        }
        cleanupParameters();
        return ret;
    }

    /* (non-Javadoc)
     * @see com.velnenor.android.media.marlindrmlicenseservice.job.StackableJob#executeAfterEarlierFailure()
     */
    @Override
    public void executeAfterEarlierFailure() {
        // Works like executeNormal but flags every report false; with no result to return, a
        // refused report is dropped.
        Bundle parameters = new Bundle();
        try {
            switch (mType) {
                case 1:
                    copyParameters(parameters);
                    sendToCallbacks(mType, false, parameters);
                    break;
                case 2:
                    copyParameters(parameters);
                    sendToCallbacks(mType, false, parameters);
                    break;
                case 3:
                    copyParameters(parameters);
                    sendToCallbacks(mType, false, parameters);
                    break;
                case 4:
                    copyParameters(parameters);
                    sendToCallbacks(mType, false, parameters);
                    break;
                default:
                    parameters.putInt("ERROR_DETAIL", 4);
                    sendToCallbacks(4, false, parameters);
                    break;
            }
        } catch (RemoteException e) {
        }
        cleanupParameters();
    }

    /**
     * method copyParameters
     *
     * @param parameters : output param
     */
    private void copyParameters(final Bundle parameters) {
        // REMAINING_STEP and REDIRECT_URL go into every report. For example, type 2 adds DATA_TYPE
        // and KEY_TYPE for four keys, and type 4 adds URL, HTTP_STATUS_CODE and ERROR_DETAIL as
        // stored by earlier jobs.
        parameters.putInt("REMAINING_STEP",
                mJobManager.getIntParameter("REMAINING_STEP"));
        parameters.putString("REDIRECT_URL",
                mJobManager.getStringParameter("REDIRECT_URL"));
        switch (mType) {
            case 2:
                parameters.putString("DATA_TYPE",
                        mJobManager.getStringParameter("DATA_TYPE"));
                parameters.putString("KEY_TYPE",
                        mJobManager.getStringParameter("KEY_TYPE"));
                break;
            case 4:
                parameters.putString("URL",
                        mJobManager.getStringParameter("URL"));
                parameters.putInt("HTTP_STATUS_CODE",
                        mJobManager.getIntParameter("HTTP_STATUS_CODE"));
                parameters.putInt("ERROR_DETAIL",
                        mJobManager.getIntParameter("ERROR_DETAIL"));
                break;
            default:
                // no additional parameters
                break;
        }
    }

    /**
     * method cleanupParameters
     */
    private void cleanupParameters() {
        // Only the per-step keys are removed; DATA_TYPE, KEY_TYPE and LICENSE_PATH stay for later
        // jobs in the same flow.
        mJobManager.removeParameter("REMAINING_STEP");
        mJobManager.removeParameter("ERROR_DETAIL");
        mJobManager.removeParameter("REDIRECT_URL");
        mJobManager.removeParameter("HTTP_STATUS_CODE");
        mJobManager.removeParameter("URL");
    }

    /**
     * method sendToCallbacks
     *
     * @param state : input param
     * @param calledByNormalPath : input param
     * @param parameters : parameter to be sent
     * @throws RemoteException : thrown when not able to access service
     */
    private void sendToCallbacks(final int state, final boolean calledByNormalPath, final Bundle parameters)
            throws RemoteException {
        // With no callback the report is skipped silently. A false answer from onProgressReport
        // becomes a RemoteException, so callers handle it like a lost connection.
        IMarlinDrmLicenseServiceCallback cb = mJobManager.getCallbackHandler();
        if (cb != null && !cb.onProgressReport(mJobManager.getProcessId(), state, calledByNormalPath, parameters)) {
            throw new RemoteException();
        }
    }
}
