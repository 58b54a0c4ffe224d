/*
 * Carries one step of a multi-step key exchange. It makes the HTTP request described by the parser
 * it was given, wraps the HTTP result into the form MediaDrm expects, and feeds it back through
 * provideKeyResponse. The returned data is parsed again: if steps remain it chains another
 * ProvideKeyResponseJob plus a progress report, and if a persistent license arrives it is written
 * to LICENSE_PATH. On any failure it stores the HTTP status, redirect URL and an ERROR_DETAIL in
 * the job manager and pushes DrmFeedbackJob(4), which reads and clears them.
 */
package com.velnenor.android.media.marlindrmlicenseservice.job;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;

import com.velnenor.android.media.marlindrmlicenseservice.HttpClient;
import com.velnenor.android.media.marlindrmlicenseservice.InitDataCreater;
import com.velnenor.android.media.marlindrmlicenseservice.RequestParser;

/**
 * Job for providing key responses.
 */
public class ProvideKeyResponseJob extends StackableJob {

    /**
     * declare parser
     */
    private RequestParser mParser = null;

    /**
     * job constructor
     *
     * @param parser : input param
     */
    public ProvideKeyResponseJob(final RequestParser parser) {
        // The parser is the parsed request of the previous step; when it is null or not an
        // httpRequest, no HTTP call is made.
        mParser = parser;
    }

    /* (non-Javadoc)
     * @see com.velnenor.android.media.marlindrmlicenseservice.job.StackableJob#executeNormal()
     */
    @Override
    public boolean executeNormal() {
        HttpClient.Response response = null;
        MediaDrm mediaDrm = mJobManager.getMediaDrm();
        byte[] sessionID = mJobManager.getSessionId();
        boolean ret = true;
        // check the first step
        if (mParser != null && "httpRequest".equals(mParser.getType())) {
            response = HttpClient.execute(
                    mJobManager.getContext(),
                    mJobManager.getSessionId(),
                    mJobManager.getParameters(),
                    mParser);
            // The URL is stored before the outcome is known, so a failure report can name it.
            mJobManager.addParameter("URL", mParser.getUrl());
        }
        try {
            byte[] byteKeyResponse;
            // The DRM always gets a response; with no HTTP call it gets a null body and status 0.
            if (response != null) {
                if (response.getByteData() != null) {
                    byteKeyResponse = InitDataCreater.getResponseJsonFormat(
                            response.getByteData().buffer(),
                            response.getStatus());
                } else {
                    byteKeyResponse = InitDataCreater.getResponseJsonFormat(null, response.getStatus());
                }
            } else {
                byteKeyResponse = InitDataCreater.getResponseJsonFormat(null, 0);
            }
            byte[] data = mediaDrm.provideKeyResponse(sessionID, byteKeyResponse);
            RequestParser parser = new RequestParser(data);
            do {
                // A parse failure leaves the loop without an exception and falls through to the
                // error tail.
                if (!parser.parse()) {
                    break;
                }
                if (parser.getRemaining_step() > 0) {
                    mJobManager.addParameter("REMAINING_STEP",
                            parser.getRemaining_step());
                    // Add provide key response job to the stack
                    mJobManager.pushJob(new ProvideKeyResponseJob(parser));
                    // Add feedback job to the stack
                    mJobManager.pushJob(new DrmFeedbackJob(1));
                } else if ("license".equals(parser.getType())) {
                    String licensePath = mJobManager.getStringParameter("LICENSE_PATH");
                    String strKeyType = mJobManager.getStringParameter("KEY_TYPE");
                    // Only persistent licenses are saved, so a streaming license finishes with
                    // nothing written. A failed write is thrown as an exception so it reaches the
                    // same error handling.
                    if ("persistent".equals(strKeyType)) {
                        if (licensePath == null || licensePath.isEmpty()) {
                            throw new IllegalArgumentException("license path is empty");
                        }
                        if (!writeToFile(parser.getLicense(), licensePath)) {
                            throw new IllegalStateException("Could not write license to file in sdcard");
                        }
                    }
                }
                return ret;
            } while (false);
        } catch (NotProvisionedException e) {
            // we will set error based on http result.
        } catch (DeniedByServerException e) {
            // we will set error based on http result.
        } catch (IllegalStateException e) {
            // we will set error based on http result.
        } catch (IllegalArgumentException e) {
            // we will set error based on http result.
        }
        // With no HTTP response the detail is -3. With status 200 the failure lies in the DRM,
        // parse or write step and the detail is -6. With any other status, the server's inner
        // status is used when it is non-zero.
        if (response == null) {
            mJobManager.addParameter("ERROR_DETAIL", -3);
        } else {
            int innerError;
            mJobManager.addParameter("HTTP_STATUS_CODE",
                    response.getStatus());
            if (response.getRedirectUrl() != null) {
                mJobManager.addParameter("REDIRECT_URL",
                        response.getRedirectUrl());
            }
            if (response.getStatus() != java.net.HttpURLConnection.HTTP_OK) {
                innerError = response.getInnerStatus();
                if (innerError != 0) {
                    mJobManager.addParameter("ERROR_DETAIL",
                            innerError);
                }
            } else {
                mJobManager.addParameter("ERROR_DETAIL", -6);
            }
        }
        // DrmFeedbackJob(4) copies URL, HTTP_STATUS_CODE and ERROR_DETAIL into its report and then
        // removes them.
        mJobManager.pushJob(new DrmFeedbackJob(4));
        ret = false;
        return ret;
    }
}
