/*
 * Fetches streaming information for one content ID from an application server and reports it
 * through the callback. Each attempt takes the NP session, gets a ticket for the device ID, and
 * POSTs it to the session endpoint to obtain a hashed account ID. It then POSTs the content ID to
 * the stream endpoint and fills a VUAbsServiceInfo builder from the JSON reply. An HTTP 400 from
 * either POST becomes ERROR_SESSION_EXPIRED, which makes runTask try once more. During each
 * attempt a fresh CookieManager is the process-wide default cookie handler, so cookies set by the
 * session reply can go out with the stream request.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUConfig;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;
import com.draratro.snei.vu.vuplugin.drm.DrmInfoRetriever;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task class to create new session and to request to the Application Server for information of VUAbsServiceInfo
 */
class GetAbsServiceInfoTask extends BaseTask {
    /**
     * Base URLs chosen by getServerUrl from the configured env value; each already ends in the API
     * version, so the endpoint paths below are appended to it directly.
     */
    private static final String APP_SERVER_BASEURL_NP = "https://store.example/kamaji/api/somc/00_09_000";
    private static final String APP_SERVER_BASEURL_D1 = "https://d1-np.store.example/kamaji/api/somc/00_09_000";
    private static final String APP_SERVER_BASEURL_E1 = "https://webstore.e1-np.example/kamaji/api/somc/00_09_000";
    private static final String APP_SERVER_BASEURL_E2 = "https://store.e2-np.example/kamaji/api/somc/00_09_000";

    /**
     * Appended to the base URL; the session call must succeed before the stream call is made.
     */
    private static final String APP_SERVER_SESSION_API_PATH = "/user/session";
    private static final String APP_SERVER_STREAM_API_PATH = "/user/video/stream";

    /**
     * Form field names; the device ID goes under a different field name for each endpoint.
     */
    private static final String PARAM_TICKET_NAME = "ticket";
    private static final String PARAM_DUID_NAME_FOR_SESSION = "duid";
    private static final String PARAM_DUID_NAME_FOR_VIDEOSTREAM = "deviceId";
    private static final String PARAM_CONTENTID_NAME = "contentId";
    private static final String PARAM_DRM_TYPE_NAME = "drmType";
    private static final String PARAM_VIDEODASH_DRM_TYPE_VALUE = "1";
    /**
     * Asks for an uncompressed reply; only the session request sets this header.
     */
    private static final String PARAM_ACCEPT_ENCODING_NAME = "Accept-Encoding";
    private static final String PARAM_ACCEPT_ENCODING_VALUE = "identity";
    private static final String POST_CONTENT_TYPE_NAME = "Content-type";
    private static final String POST_CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";

    /**
     * Keys of the JSON reply; both endpoints wrap it as header.status_code plus a data object, and
     * a status_code of 0 means success.
     */
    private static final String JSON_HEADER_OBJECT = "header";
    private static final String JSON_HEADER_STATUS = "status_code";
    private static final String JSON_DATA_OBJECT = "data";
    private static final String JSON_DATA_HEATBEAT_SERVER_URL = "heartbeatServerUrl";
    private static final String JSON_DATA_TOKEN = "token";
    private static final String JSON_DATA_CONTENT_URL = "contentUrl";
    private static final String JSON_DATA_ALLOW_PLAY = "allowPlay";
    private static final String JSON_DATA_POSITION = "position";
    private static final String JSON_DATA_AUDIO_TRACK_INDEX = "audioTrackIndex";
    private static final String JSON_DATA_TEXT_TRACK_INDEX = "textTrackIndex";
    private static final String JSON_DATA_TEXT_HASHED_ACCOUNT_ID = "accountId";

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;
    private final String mContentId;
    private final Context mContext;

    /**
     * Overwritten by each attempt that obtained an NP session and passed to the callback whatever
     * the result, so it can hold partial data after an error, or be null if no attempt got a
     * session.
     */
    private VUAbsServiceInfo mAbsServiceInfo;

    /**
     * Constructor.
     * @param callbackSender CallbackSender instance of this library.
     * @param npSessionHolder NPSessionHolder instance of this library.
     * @param contentId content ID of the title to find streaming info.
     * @param context application context used to obtain {@link SceHttpsURLConnectionFactory} connections.
     * Parameter of context cannot be null.
     */
    public GetAbsServiceInfoTask(CallbackSender callbackSender,
            NPSessionHolder npSessionHolder,
            String contentId,
            Context context) {
        // contentId is only checked for null here; an empty one passes and later makes
        // getAbsServiceInfoFromServer return ERROR_UNKNOWN without a request.
        if (callbackSender == null || npSessionHolder == null || contentId == null
                || context == null) {
            throw new IllegalArgumentException("args cannot be null");
        }

        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
        mContentId = contentId;
        mContext = context;
    }

    /**
     * Makes at most two attempts; a cancel seen before an attempt reports CANCELED with no info,
     * while a cancel during an attempt comes back as CANCELED from the inner methods.
     */
    @Override
    void runTask(TaskStatus taskStatus, int taskId) {
        VUError result = VUError.SUCCESS;

        // Example: the first attempt gets HTTP 400, so result is ERROR_SESSION_EXPIRED and the
        // loop runs again; if the second also gets 400, ERROR_SESSION_EXPIRED is reported.
        for (int ii = 0; ii <= 1; ii++) {
            if (taskStatus.isCancelled()) {
                mCallbackSender.notifyGetAbsServiceInfo(VUError.CANCELED, taskId, null);
                return;
            }

            result = doGetAbsServiceInfo(taskStatus);

            if (!VUError.ERROR_SESSION_EXPIRED.equals(result)) {
                break;
            }
        }

        // The info is sent even with an error result, so the callback may receive session fields
        // and an HTTP status without stream data.
        mCallbackSender.notifyGetAbsServiceInfo(result, taskId, mAbsServiceInfo);
    }

    /**
     * Runs one attempt and returns its error code; it sets mAbsServiceInfo only when an NP session
     * is available.
     */
    private VUError doGetAbsServiceInfo(TaskStatus taskStatus) {
        VUError result = VUError.SUCCESS;

        NPSession npSession = mNPSessionHolder.getNPSession();

        if (npSession == null) {
            // With no session the error comes from NPSession itself and no request is made.
            result = NPSession.getErrorCode();

            Logger.w("NPSession is null: " + result);
        } else {
            // Get kamaji environment from Core Configuration.
            VUConfig config = VUConfig.getInstance(mContext);
            // The same env value decides the base URL in getServerUrl.
            final String lineValue = config.getKamajiEnv();

            // Session-derived fields are set before any network call, so even a failed attempt
            // builds info carrying them.
            VUAbsServiceInfo.Builder builder = new VUAbsServiceInfo.Builder()
                    .setLine(lineValue)
                    .setAccountId(npSession.getAccountId())
                    .setCountryCode(npSession.getCountryCode())
                    .setLanguageCode(npSession.getLanguageCode());

            String npEnv = config.getNpEnv();

            DrmInfoRetriever marlinInfoRetriever = DrmInfoRetriever.getInstanceForMarlin();
            // This device ID is used for the ticket and for both POST bodies.
            String duidValue = marlinInfoRetriever.getDuid();

            String serviceIdForKamaji = config.getServiceIdForKamaji();
            // An empty ticket makes createSession return ERROR_UNKNOWN without a request.
            String abstickettValue = npSession.getAbsTicket(npEnv, duidValue, serviceIdForKamaji);

            // Save default cookie handler to preserve the original one.
            // At the end of this method, the original default cookie handler is restored.
            CookieHandler defaultCookieManager = CookieHandler.getDefault();

            // Use a fresh CookieManager for the connections to the Application Server.
            CookieHandler.setDefault(new CookieManager());

            // Serves as an out-parameter, because createSession returns only the error code.
            HashedAccountIdHolder hashedAccountIdHolder = new HashedAccountIdHolder();
            // The stream request is skipped unless the session request succeeded.
            result = createSession(taskStatus, abstickettValue, duidValue, hashedAccountIdHolder);

            if (VUError.SUCCESS.equals(result)) {
                builder.setHashedAccountId(hashedAccountIdHolder.mHashedAccountId);
                result = getAbsServiceInfoFromServer(taskStatus,
                        npSession.getAccountId(),
                        mContentId,
                        duidValue,
                        builder);
            }

            // Built whatever the result, so fields set before a failure are kept.
            mAbsServiceInfo = builder.build();

            // Restores the default cookie handler to avoid effects to the original behaviors.
            CookieHandler.setDefault(defaultCookieManager);
        }

        return result;
    }

    /**
     * Sends the ticket and device ID to the session endpoint and, on success, stores the hashed
     * account ID in the holder; returns SUCCESS only when a non-empty ID was read.
     */
    private VUError createSession(TaskStatus taskStatus, String abstickettValue, String duidValue,
            HashedAccountIdHolder hashedAccountIdHolder) {
        VUError result;
        // Missing inputs are checked before cancellation, so they give ERROR_UNKNOWN even for a
        // cancelled task.
        if (TextUtils.isEmpty(abstickettValue) || TextUtils.isEmpty(duidValue)) {
            // This code is invoked only if the library has logic issue.
            Logger.e("args can not be null");
            result = VUError.ERROR_UNKNOWN;
        } else if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
        } else {
            result = VUError.SUCCESS;

            URL sessionUrl = null;
            try {
                // For an unknown env getServerUrl gives "", so the spec becomes just the path, has
                // no protocol, throws MalformedURLException and yields ERROR_UNKNOWN.
                sessionUrl = new URL(getServerUrl() + APP_SERVER_SESSION_API_PATH);
            } catch (MalformedURLException e) {
                // This code is invoked only if the library has logic issue.
                Logger.e("new URL(" + getServerUrl() + APP_SERVER_SESSION_API_PATH + ") caused MalformedURLException.");
                result = VUError.ERROR_UNKNOWN;
            }
            if (VUError.SUCCESS.equals(result)) {
                HttpsURLConnection conn;
                try {
                    conn = SceHttpsURLConnectionFactory.createConnection(sessionUrl, mContext);
                    if (conn == null) {
                        // This code is invoked only if the SceHttpsURLCOnnectionFactory has issue.
                        result = VUError.ERROR_UNKNOWN;
                    }
                } catch (IOException e) {
                    // This code is invoked only if the library has logic issue.
                    Logger.e("create HttpsURLConnection(" + sessionUrl + ") caused IOException.");
                    conn = null;
                    result = VUError.ERROR_UNKNOWN;
                }
                if (VUError.SUCCESS.equals(result)) {
                    // Request the response without content encoding.
                    conn.setRequestProperty(PARAM_ACCEPT_ENCODING_NAME, PARAM_ACCEPT_ENCODING_VALUE);

                    // HashMap order is not fixed, so the order of fields in the body can vary.
                    Map<String, String> sendParams = new HashMap<String, String>();
                    sendParams.put(PARAM_TICKET_NAME, abstickettValue);
                    sendParams.put(PARAM_DUID_NAME_FOR_SESSION, duidValue);
                    // A null holder means the HTTP status of the session call is not recorded in
                    // the info.
                    result = postRequestToServer(taskStatus, conn, sendParams, null);
                    if (VUError.SUCCESS.equals(result)) {
                        // The body is read only after an HTTP 200; a header status other than 0 or
                        // an empty ID ends as ERROR_UNKNOWN, not as a retry.
                        String hashedAccountId = getHashedAccountIdFromResponse(conn);
                        if (TextUtils.isEmpty(hashedAccountId)) {
                            result = VUError.ERROR_UNKNOWN;
                        } else {
                            hashedAccountIdHolder.mHashedAccountId = hashedAccountId;
                        }
                    }
                    // Called only after the reply body has been read.
                    conn.disconnect();
                }
            }
        }

        return result;
    }

    /**
     * Returns the data.accountId string when header.status_code decodes to 0, and null for an
     * empty body, a non-zero status, a JSON error or a missing ID.
     */
    private String getHashedAccountIdFromResponse(HttpURLConnection conn) {
        String jsonResponse = convJsonResponseToString(conn);
        String hashedAccountId = null;

        if (!TextUtils.isEmpty(jsonResponse)) {
            try {
                JSONObject rootObj = new JSONObject(jsonResponse);
                JSONObject headerObj = rootObj.getJSONObject(JSON_HEADER_OBJECT);
                // Integer.decode accepts decimal as well as 0x-prefixed hex and leading-zero
                // octal, so "0" and "0x0" both count as success.
                long headerStatus = Integer.decode(headerObj.getString(JSON_HEADER_STATUS));
                if (headerStatus == 0) {
                    JSONObject dataObj = rootObj.getJSONObject(JSON_DATA_OBJECT);
                    // optString returns an empty string for a missing key, so the check below
                    // covers both cases.
                    hashedAccountId = dataObj.optString(JSON_DATA_TEXT_HASHED_ACCOUNT_ID);
                    if (TextUtils.isEmpty(hashedAccountId)) {
                        Logger.e("Hashed account id not found");
                        hashedAccountId = null; // Guarantee null
                    }
                } else {
                    // Application Server indicates that abstickettValue & duidValue are invalid.
                    Logger.e("JSON Header object is illegal");
                }
            } catch (JSONException e) {
                // If parameters in json data are illegal, do nothing.
                Logger.e("Exception occurs: ", e);
            }
        }

        return hashedAccountId;
    }

    /**
     * Posts the DRM type, content ID and device ID to the stream endpoint, records any HTTP status
     * in the builder, and on HTTP 200 copies reply fields into it.
     */
    private VUError getAbsServiceInfoFromServer(TaskStatus taskStatus, String accountId,
            String contentId, String duid, VUAbsServiceInfo.Builder builder) {
        VUError result;

        // The account ID comes from the NP session; an empty one stops here with ERROR_UNKNOWN.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(contentId)
                || TextUtils.isEmpty(duid)) {
            // This code is invoked only if the library has logic issue.
            Logger.e("args can not be null");
            result = VUError.ERROR_UNKNOWN;
        } else if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
        } else {
            result = VUError.SUCCESS;

            URL url = null;
            try {
                url = new URL(getServerUrl() + APP_SERVER_STREAM_API_PATH);
            } catch (MalformedURLException e) {
                // This code is invoked only if the library has logic issue.
                Logger.e("new URL(" + getServerUrl() + APP_SERVER_STREAM_API_PATH + ") caused MalformedURLException.");
                result = VUError.ERROR_UNKNOWN;
            }

            if (VUError.SUCCESS.equals(result)) {
                HttpsURLConnection conn;
                try {
                    conn = SceHttpsURLConnectionFactory.createConnection(url, mContext);
                    if (conn == null) {
                        // This code is invoked only if the SceHttpsURLCOnnectionFactory has issue.
                        result = VUError.ERROR_UNKNOWN;
                    }
                } catch (IOException e) {
                    // This code is invoked only if the library has logic issue.
                    Logger.e("create HttpsURLConnection(" + url + ") caused IOException.");
                    conn = null;
                    result = VUError.ERROR_UNKNOWN;
                }
                if (VUError.SUCCESS.equals(result)) {
                    Map<String, String> sendParams = new HashMap<String, String>();
                    sendParams.put(PARAM_DRM_TYPE_NAME, PARAM_VIDEODASH_DRM_TYPE_VALUE);
                    sendParams.put(PARAM_CONTENTID_NAME, contentId);
                    sendParams.put(PARAM_DUID_NAME_FOR_VIDEOSTREAM, duid);
                    // The holder keeps -1 when no status line was read, as after a write failure
                    // or a cancel; any status that was read, including 400 or 500, goes into the
                    // builder.
                    HttpStatusHolder httpStatusHolder = new HttpStatusHolder();
                    result = postRequestToServer(taskStatus, conn, sendParams, httpStatusHolder);
                    if (httpStatusHolder.mHttpStatus != -1) {
                        builder.setHttpStatus(httpStatusHolder.mHttpStatus);
                    }

                    if (VUError.SUCCESS.equals(result)) {
                        // Fields are parsed only on HTTP 200; header or JSON problems in the reply
                        // are logged and do not change the SUCCESS result.
                        setParametersFromJsonResponse(conn, builder);
                    }
                    conn.disconnect();
                }
            }
        }

        return result;
    }

    /**
     * Writes sendParams as a form body and maps the reply: 200 gives SUCCESS, 400 gives
     * ERROR_SESSION_EXPIRED, any other status ERROR_NETWORK_CONNECTION, an IOException
     * ERROR_UNKNOWN, and a cancel CANCELED.
     */
    private VUError postRequestToServer(TaskStatus taskStatus, HttpsURLConnection urlConnection,
            Map<String, String> sendParams, HttpStatusHolder httpStatusHolder) {
        VUError result;
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
        } else {
            result = VUError.SUCCESS;
            urlConnection.setRequestProperty(POST_CONTENT_TYPE_NAME, POST_CONTENT_TYPE_VALUE);
            // 90000 ms, which is 90 seconds, for the connect and for each read.
            urlConnection.setConnectTimeout(90000);
            urlConnection.setReadTimeout(90000);
            // Must be set before connect, or getOutputStream cannot be used for the body.
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            OutputStream os = null;
            OutputStreamWriter osw = null;
            try {
                urlConnection.connect();
                os = urlConnection.getOutputStream();
                osw = new OutputStreamWriter(os, Charset.defaultCharset());

                boolean firstParam = true;
                // Example: {ticket=T, duid=D} is written as ticket=T&duid=D in map order, each key
                // and value URL-encoded as UTF-8, so a space becomes "+".
                for (Map.Entry<String, String> sendParam : sendParams.entrySet()) {
                    // Returning here still runs the finally block that closes the streams, and it
                    // skips reading the status.
                    if (taskStatus.isCancelled()) {
                        // Return CANCELED if task is calceled during writing parameters
                        result = VUError.CANCELED;
                        return result;
                    } else {
                        if (!firstParam) {
                            osw.append("&");
                        } else {
                            firstParam = false;
                        }
                        // URLEncoder output is plain ASCII, so the writer's default charset does
                        // not change the bytes sent.
                        osw.append(URLEncoder.encode(sendParam.getKey(), "UTF-8"))
                                .append("=")
                                .append(URLEncoder.encode(sendParam.getValue(), "UTF-8"));
                    }
                }
                // Pushes buffered characters to the connection before the streams are closed.
                osw.flush();
            } catch (IOException e) {
                Logger.e("IOException has been occurred during url connection.");
                result = VUError.ERROR_UNKNOWN;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        Logger.e("Closing OutputStream is failure.");
                    }
                }
                if (osw != null) {
                    try {
                        osw.close();
                    } catch (IOException e) {
                        Logger.e("Closing OutputStreamWriter is failure.");
                    }
                }
            }

            if (VUError.SUCCESS.equals(result)) {
                try {
                    // Reads the status line, sending the request first if it has not been sent
                    // yet.
                    int httpStatus = urlConnection.getResponseCode();
                    if (httpStatusHolder != null) {
                        httpStatusHolder.mHttpStatus = httpStatus;
                    }
                    // runTask retries the whole attempt on this code, starting again with a new
                    // session request.
                    if (httpStatus == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // Return ERROR_SESSION_EXPIRED to create session by retry processes.
                        result = VUError.ERROR_SESSION_EXPIRED;
                    } else if (httpStatus != HttpURLConnection.HTTP_OK) {
                        // Any other HTTP status is reported as a network connection error.
                        Logger.e("http status code from "
                                + urlConnection.getURL().getPath()
                                + " is " + httpStatus);
                        result = VUError.ERROR_NETWORK_CONNECTION;
                    }
                } catch (IOException e) {
                    Logger.e("connection to " + urlConnection.getURL().getPath() + " occurres IOException.");
                    result = VUError.ERROR_UNKNOWN;
                }
            }
        }

        return result;
    }

    /**
     * Copies each data field into the builder on its own, logging missing mandatory ones and
     * leaving them unset; a JSONException stops the remaining fields but keeps those already set.
     */
    private void setParametersFromJsonResponse(HttpURLConnection conn,
            VUAbsServiceInfo.Builder builder) {
        String jsonResponse = convJsonResponseToString(conn);

        if (!TextUtils.isEmpty(jsonResponse)) {
            try {
                JSONObject rootObj = new JSONObject(jsonResponse);
                JSONObject headerObj = rootObj.getJSONObject(JSON_HEADER_OBJECT);
                long headerStatus = Integer.decode(headerObj.getString(JSON_HEADER_STATUS));
                if (headerStatus == 0) {
                    JSONObject dataObj = rootObj.getJSONObject(JSON_DATA_OBJECT);
                    if (dataObj != null) {
                        String httpStr = dataObj.optString(JSON_DATA_HEATBEAT_SERVER_URL);
                        if (TextUtils.isEmpty(httpStr)) {
                            Logger.e("Server URL not found");
                        } else {
                            builder.setBeaconUrl(httpStr);
                        }

                        // optString gives an empty string for a missing key, so empty and missing
                        // are treated the same.
                        httpStr = dataObj.optString(JSON_DATA_TOKEN);
                        if (TextUtils.isEmpty(httpStr)) {
                            Logger.e("JSON Token not found");
                        } else {
                            builder.setBeaconToken(httpStr);
                        }

                        httpStr = dataObj.optString(JSON_DATA_CONTENT_URL);
                        if (TextUtils.isEmpty(httpStr)) {
                            Logger.e("MPD URL not found");
                        } else {
                            builder.setMpdUrl(httpStr);
                        }

                        // isNull is true both for a missing key and for a JSON null.
                        if (dataObj.isNull(JSON_DATA_ALLOW_PLAY)) {
                            Logger.e("allowPlay has not be included in response from AppServer, but it is mandatory.");
                        } else {
                            // optBoolean also accepts the strings "true" and "false", and gives
                            // false for any other value.
                            builder.setAllowPlay(dataObj.optBoolean(JSON_DATA_ALLOW_PLAY));
                        }

                        if (dataObj.isNull(JSON_DATA_POSITION)) {
                            Logger.e("position has not be included in response from AppServer, but it is mandatory.");
                        } else {
                            // getLong throws JSONException for a non-numeric value, which ends the
                            // parsing of the fields below.
                            builder.setPosition(dataObj.getLong(JSON_DATA_POSITION));
                        }

                        // Track indices are optional, so their absence is not logged.
                        if (!dataObj.isNull(JSON_DATA_AUDIO_TRACK_INDEX)) {
                            builder.setAudioTrackIndex(dataObj.getLong(JSON_DATA_AUDIO_TRACK_INDEX));
                        }

                        if (!dataObj.isNull(JSON_DATA_TEXT_TRACK_INDEX)) {
                            builder.setTextTrackIndex(dataObj.getLong(JSON_DATA_TEXT_TRACK_INDEX));
                        }
                    }
                } else {
                    // Application Server indicates that abstick or duid is invalid.
                    Logger.e("JSON Header object is illegal");
                }
            } catch (JSONException e) {
                // If parameters in json data are illegal, do nothing.
                Logger.e("Exception occurs: ", e);
            }
        }
    }

    /**
     * Reads the whole body and joins its lines without line breaks; gives null if the stream
     * cannot be opened or closed, and the text read so far after a read error.
     */
    private String convJsonResponseToString(HttpURLConnection conn) {
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(conn.getInputStream(), Charset.defaultCharset());
        } catch (IOException e) {
            // This code is invoked only if the library has logic issue.
            Logger.e("urlConnection.getInputStream() caused IOException.");
            return null;
        }

        StringBuilder jsonResponse = new StringBuilder();
        BufferedReader bufReader = new BufferedReader(isr);

        try {
            String oneLineBuf;
            // readLine drops line endings, for example "{\n\"a\":1\n}" becomes {"a":1}, which JSON
            // parsing still accepts.
            while ((oneLineBuf = bufReader.readLine()) != null) {
                jsonResponse.append(oneLineBuf);
            }
        } catch (IOException e) {
            // This code is invoked only if cannot read data from responded InputStream.
            // The data read so far is still returned.
            Logger.e("bufReader.readLine() caused IOException");
        } finally {
            boolean closeFailed = false;
            try {
                isr.close();
            } catch (IOException e) {
                closeFailed = true;
            }
            try {
                bufReader.close();
            } catch (IOException e) {
                closeFailed = true;
            }

            // Returning from finally drops the text that was read, even when every read succeeded.
            if (closeFailed) {
                return null;
            }
        }

        return jsonResponse.toString();
    }

    /**
     * Maps the configured env value to a base URL; any other value, null included, gives "", which
     * makes the callers' URL construction fail with ERROR_UNKNOWN.
     */
    private String getServerUrl() {
        VUConfig config = VUConfig.getInstance(mContext);
        String env = config.getKamajiEnv();
        if ("np".equals(env)) {
            return APP_SERVER_BASEURL_NP;
        } else if ("d1-np".equals(env)) {
            return APP_SERVER_BASEURL_D1;
        } else if ("e1-np".equals(env)) {
            return APP_SERVER_BASEURL_E1;
        } else if ("e2-np".equals(env)) {
            return APP_SERVER_BASEURL_E2;
        } else {
            return "";
        }
    }

    /**
     * Out-parameter filled by createSession; stays null unless a non-empty ID was read.
     */
    private static class HashedAccountIdHolder {
        private String mHashedAccountId;
    }

    /**
     * -1 is the marker for no status read, checked before the status is copied into the builder.
     */
    private static class HttpStatusHolder {
        private int mHttpStatus = -1;
    }
}
