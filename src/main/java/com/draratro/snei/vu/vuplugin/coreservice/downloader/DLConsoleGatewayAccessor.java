/*
 * Tells a remote gateway over an HTTPS POST that a content download is starting or finishing, and
 * maps the reply to a VUError. sendToConsoleGateway builds the URL, headers and form parameters,
 * and send() posts them up to RETRY_COUNT times. Before each attempt, send() checks the TaskStatus
 * for cancellation. For a 200 reply, analyzeHeader and getReasonCode parse the status header. A
 * not-activated reason sets mNotActivated, which keeps the loop retrying, and send clears that
 * flag when it exits.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.HttpHelper;
import com.draratro.snei.vu.vuplugin.coreservice.TaskStatus;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class DLConsoleGatewayAccessor {
    /** CGW action */
    public static final int CGW_START_PARAM = 1;
    public static final int CGW_FINISH_PARAM = 2;

    /** CGW parameters */
    private static final String CGW_ACTION_START = "startDownloadDRM";
    private static final String CGW_ACTION_FINISH = "finishDownloadDRM";

    private static final long RETRY_INTERVAL = 1000;
    /**
     * Upper bound on POST attempts per send call, including retries after a not-activated reply.
     */
    private static final int RETRY_COUNT = 3;

    /** CGW URI */
    private static final String CGW_URI_FORMAT = "https://account.%s.ac.playstation.net:%d/ecomm/ingame/%s";
    private static final int CGW_PORT_NO = 443;

    /** HTTP response object from CGW */
    private static final String STATUS_OK = "OK";
    private static final String REASON = "reason=";
    /**
     * Sentinel for a missing or unparsable reason. It matches no status constant, so analyzeHeader
     * leaves the network-error result.
     */
    private static final int GET_REASON_ERROR = -1;

    /** Download statuses returned within CGW response headers */
    private static final int DL_STATUS_INVALID_SIGNIN_ID = 21;
    private static final int DL_STATUS_INVALID_CONTENTID = 22;
    private static final int DL_STATUS_CLOSED_ACCOUNT = 30;
    private static final int DL_STATUS_SUSPENDED_ACCOUNT = 31;
    private static final int DL_STATUS_SUSPENDED_CONSOLE = 27;
    private static final int DL_STATUS_NOT_ACTIVATE = 51;
    private static final int DL_STATUS_STARTED = 53;
    private static final int DL_STATUS_DUPLICATED = 54;

    private final Context mContext;
    private final String mDuId;
    private final String mEnvName;

    /** It is the status to wait until 1st activation of the device will be completed. */
    private boolean mNotActivated;

    /**
     * Only duId and envName are checked for null; context goes unchecked to HttpHelper.
     */
    public DLConsoleGatewayAccessor(Context context, String duId, String envName) {
        if (duId == null || envName == null) {
            throw new IllegalArgumentException("args is null");
        }
        mContext = context;
        mDuId = duId;
        mEnvName = envName;
    }

    public VUError sendToConsoleGateway(int action, String signinId, String contentId,
            TaskStatus status) {

        // Any action other than CGW_START_PARAM selects the finish path. For example, action 2
        // formats the environment name, port 443 and "finishDownloadDRM" into the URL.
        String url = String.format(Locale.US, CGW_URI_FORMAT, mEnvName, CGW_PORT_NO,
                (action == CGW_START_PARAM) ? CGW_ACTION_START : CGW_ACTION_FINISH);

        // Set header string
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-type", "application/x-www-form-urlencoded");
        headerMap.put("User-Agent", "Demain est un jour nouveau");
        headerMap.put("X-I-5-DL-Version", "1.0");

        // Set data param
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("loginid", signinId);
        paramMap.put("consoleid", mDuId);
        paramMap.put("contentid", contentId);

        // send is package-private and takes the HttpHelper as an argument, so another helper can
        // be passed in.
        return send(action, new HttpHelper(), url, headerMap, paramMap, status);
    }

    /**
     * Any header value containing "OK" counts as success. Otherwise the reason code decides, and
     * unknown codes keep ERROR_NETWORK_CONNECTION.
     */
    private VUError analyzeHeader(int action, Header header) {
        VUError result = VUError.ERROR_NETWORK_CONNECTION;

        if (header == null) {
            Logger.w("Header X-I-5-DL-Status is not found in received response");
            result = VUError.ERROR_NETWORK_CONNECTION;
        } else {
            Logger.d(String.format(Locale.US, "Send to Console Gateway response header = %s",
                    header.getValue()));
            if ((header.getValue().indexOf(STATUS_OK) == -1)) {
                int reason = getReasonCode(header.getValue());
                Logger.w("reason: " + reason);
                if (reason == DL_STATUS_STARTED) {
                    // The content is already started.
                    result = VUError.ERROR_FATAL;
                } else if (reason == DL_STATUS_DUPLICATED) {
                    // A duplicated download is fatal when starting but is accepted as done when
                    // finishing. The invalid-content case below follows the same rule.
                    if (action == CGW_START_PARAM) {
                        result = VUError.ERROR_FATAL;
                    } else {
                        result = VUError.SUCCESS;
                    }
                } else if (reason == DL_STATUS_NOT_ACTIVATE) {
                    // Sets the flag that makes send retry, and waits one second first. The result
                    // stays a network error unless the wait is interrupted, which gives CANCELED.
                    mNotActivated = true;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.e("InterruptedException occured while waiting: ", e);
                        result = VUError.CANCELED;
                    }
                } else if (reason == DL_STATUS_SUSPENDED_CONSOLE) {
                    result = VUError.ERROR_SUSPENTED_DEVICE;
                } else if ((reason == DL_STATUS_CLOSED_ACCOUNT)
                        || (reason == DL_STATUS_SUSPENDED_ACCOUNT)) {
                    result = VUError.ERROR_SUSPENTED_ACCOUNT;
                } else if (reason == DL_STATUS_INVALID_CONTENTID) {
                    if (action == CGW_START_PARAM) {
                        result = VUError.ERROR_FATAL;
                    } else {
                        result = VUError.SUCCESS;
                    }
                } else if (reason == DL_STATUS_INVALID_SIGNIN_ID) {
                    result = VUError.ERROR_INVALID_ACCOUNT;
                }
            } else {
                result = VUError.SUCCESS;
            }
        }
        return result;
    }

    VUError send(int action, HttpHelper http, String url, HashMap<String, String> headerMap,
            HashMap<String, String> paramMap, TaskStatus status) {
        HttpResponse response;

        VUError result = VUError.ERROR_NETWORK_CONNECTION;

        if (mDuId == null) {
            Logger.w("mDuId is null");
            return result;
        }

        // The result returned is whatever the last attempt produced. A non-200 or null response
        // retries at once without waiting.
        for (int retry = 0; retry < RETRY_COUNT; retry++) {
            if (status.isCancelled()) {
                result = VUError.CANCELED;
                break;
            }

            // A null response leaves the result from the previous attempt and moves on to the next
            // attempt.
            response = http.httpRequestPost(mContext, url, headerMap, paramMap);

            if (response != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                Logger.d(String.format(Locale.US,
                        "Send to Console Gateway Status code = %d",
                        statusCode));

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Header header = response.getFirstHeader("X-I-5-DL-Status");
                    result = analyzeHeader(action, header);
                    // The first 200 reply ends the loop unless it reported the device as not
                    // activated.
                    if (!mNotActivated) {
                        break;
                    }
                } else {
                    Logger.w("response is NG");
                    result = VUError.ERROR_NETWORK_CONNECTION;
                }
            }
        }
        // Cleared so the next call to send starts without the not-activated state left over from
        // this one.
        mNotActivated = false;
        return result;
    }

    /**
     * Parses everything after "reason=" to the end of the string. "NG reason=54" gives 54, while
     * "reason=54" at index 0 or any trailing text gives -1.
     */
    private int getReasonCode(String responseString) {
        int result = GET_REASON_ERROR;

        int begin = responseString.indexOf(REASON);
        if (begin > 0) {
            String reasonCode = responseString.substring(begin + REASON.length());
            try {
                result = Integer.parseInt(reasonCode);
            } catch (NumberFormatException e) {
                // do nothing.
            }
        }
        return result;
    }
}
