/*
 * Fetches action tokens by HTTPS POST, either for registration, which sends the DUID container, or
 * for acquisition, which also sends a content ID, and writes the response body to a local file.
 * Each public call sets the registration flag and creates or reuses the target file with
 * owner-only read and write. It then builds the URL from the environment string and a path and
 * posts through HttpHelper. The response's X-Mln-ATAcq-Status header, not only the HTTP code,
 * decides whether the body is saved or an MDS reason code is converted to a VUError.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.HttpHelper;
import com.draratro.snei.vu.vuplugin.coreservice.LicenseDownloadResultInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

class ActionTokenDownloader {
    private static final String ACQUISITION_URL = ".ac.playstation.net/ws/services/licenseActionToken";
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String CONTENT_TYPE_PARAMNAME = "Content-Type";
    private static final String CONTENTID_PARAMNAME = "contentid";
    private static final String DUID_CONTAINER_PARAMNAME = "duidcontainer";
    private static final String ENCRYPTED_PASSWORD_PARAMNAME = "X-UC-EPassword";
    private static final int HTTP_STATUS_500 = 500;
    private static final String MDS_DOMAIN = "https://mds.";
    private static final String PROTOCOL_VERSION = "2.0";
    private static final String PROTOCOL_VERSION_PARAMNAME = "X-Mln-ATAcq-Version";
    private static final String REGISTRATION_URL = ".ac.playstation.net/ws/services/registrationActionToken";
    private static final String SIGNIN_ID_PARAMNAME = "X-UC-LoginId";
    private static final String USER_AGENT = "PSN/ActionTokenAcquisition";
    private static final String USER_AGENT_PARAMNAME = "User-Agent";
    private final Context mContext;
    private final String mDuidContainer;
    private final String mEncryptedPassword;
    /**
     * Set at the start of each public call and read later by saveData to pick the registration or
     * acquisition error mapping. It is the only field that changes after construction.
     */
    private boolean mIsRegistration;
    private final String mNpEnv;
    private final String mSigninId;
    private final HttpHelper mHttpHelper = new HttpHelper();

    ActionTokenDownloader(Context context, String npEnv, String signinId, String encryptedPassword, String duidContainer) {
        this.mContext = context;
        this.mNpEnv = npEnv;
        this.mSigninId = signinId;
        this.mEncryptedPassword = encryptedPassword;
        this.mDuidContainer = duidContainer;
    }

    /**
     * Sends the protocol version, sign-in ID and encrypted password as headers, and only the
     * container as a form field. Returns SUCCESS only when the body was written to the file. A
     * file that cannot be created gives ERROR_UNKNOWN_WHILE_DOWNLOAD without sending any request.
     */
    VUError getRegistrationActionToken(String filename, LicenseDownloadResultInfo result) {
        VUError reason = VUError.SUCCESS;
        File file = null;
        this.mIsRegistration = true;
        try {
            file = createFile(filename);
        } catch (IOException e) {
            Logger.e("Cannot create file: ", e);
            reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
        }
        if (file != null) {
            // The environment string sits between MDS_DOMAIN and the path, so it becomes part of
            // the host name.
            String url = MDS_DOMAIN + this.mNpEnv + REGISTRATION_URL;
            Map<String, String> headers = new HashMap<>();
            headers.put(PROTOCOL_VERSION_PARAMNAME, PROTOCOL_VERSION);
            headers.put(SIGNIN_ID_PARAMNAME, this.mSigninId);
            headers.put(ENCRYPTED_PASSWORD_PARAMNAME, this.mEncryptedPassword);
            headers.put(USER_AGENT_PARAMNAME, USER_AGENT);
            headers.put(CONTENT_TYPE_PARAMNAME, CONTENT_TYPE);
            Map<String, String> parameters = new HashMap<>();
            parameters.put(DUID_CONTAINER_PARAMNAME, this.mDuidContainer);
            reason = startDownload(this.mContext, url, file, headers, parameters, result);
        } else {
            reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
        }
        return reason;
    }

    /**
     * Sends the same headers as registration. The form adds the content ID next to the container
     * parameter.
     */
    VUError getAcquisitionActionToken(String filename, String contentId, LicenseDownloadResultInfo result) {
        VUError reason = VUError.SUCCESS;
        File file = null;
        this.mIsRegistration = false;
        try {
            file = createFile(filename);
        } catch (IOException e) {
            Logger.e("Cannot create file: ", e);
            reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
        }
        if (file != null) {
            String url = MDS_DOMAIN + this.mNpEnv + ACQUISITION_URL;
            Map<String, String> headers = new HashMap<>();
            headers.put(PROTOCOL_VERSION_PARAMNAME, PROTOCOL_VERSION);
            headers.put(SIGNIN_ID_PARAMNAME, this.mSigninId);
            headers.put(ENCRYPTED_PASSWORD_PARAMNAME, this.mEncryptedPassword);
            headers.put(USER_AGENT_PARAMNAME, USER_AGENT);
            headers.put(CONTENT_TYPE_PARAMNAME, CONTENT_TYPE);
            Map<String, String> parameters = new HashMap<>();
            parameters.put(DUID_CONTAINER_PARAMNAME, this.mDuidContainer);
            parameters.put(CONTENTID_PARAMNAME, contentId);
            reason = startDownload(this.mContext, url, file, headers, parameters, result);
        } else {
            reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
        }
        return reason;
    }

    /**
     * An existing file is reused and later overwritten by writeDataToFile, and its permissions are
     * reset on every call. Returns null only when the file is absent and createNewFile reports
     * false.
     */
    private File createFile(String filename) throws IOException {
        File file = new File(filename);
        if (file.exists() || file.createNewFile()) {
            setPermission(file);
            return file;
        }
        Logger.w("Cannot create file");
        return null;
    }

    /**
     * The HTTP status is recorded in result for any non-null response, including 500. Only a
     * missing response or a 500 counts as a network error here. Any other code, such as 404, still
     * goes to saveData, where the status header decides the outcome.
     */
    private VUError startDownload(Context context, String url, File file, Map<String, String> headers, Map<String, String> parameters, LicenseDownloadResultInfo result) {
        VUError reason = VUError.SUCCESS;
        HttpResponse response = this.mHttpHelper.httpRequestPost(context, url, headers, parameters);
        if (result != null && response != null) {
            result.setHttpStatus(response.getStatusLine().getStatusCode());
        }
        if (response != null && response.getStatusLine().getStatusCode() != 500) {
            return saveData(file, response, result);
        }
        reason = VUError.ERROR_NETWORK_CONNECTION;
        if (response != null) {
            Logger.w("Bad response: " + response.getStatusLine().getReasonPhrase());
        }
        return reason;
    }

    /**
     * The default ERROR_NETWORK_CONNECTION stays when the status header or its value is missing.
     * When several such headers arrive, only the last one counts.
     */
    private VUError saveData(File file, HttpResponse response, LicenseDownloadResultInfo result) {
        VUError reason = VUError.ERROR_NETWORK_CONNECTION;
        Header statusHeader = response.getLastHeader("X-Mln-ATAcq-Status");
        if (statusHeader != null) {
            String statusValue = statusHeader.getValue();
            if (statusValue != null) {
                if (isStatusOK(statusValue)) {
                    reason = writeDataToFile(file, response);
                } else {
                    Logger.w("Failed getting ActionToken: " + statusValue);
                    // For a failure status, the parsed reason code, or -1 when there is none, is
                    // stored in result and then mapped according to whether this call was a
                    // registration.
                    int reasonCode = reasonForNG(statusValue);
                    if (result != null) {
                        result.setMDSErrorCode(reasonCode);
                    }
                    reason = ActionTokenReasonCodeConverter.fromMDSErrorCode(reasonCode, this.mIsRegistration);
                }
            }
        }
        return reason;
    }

    /**
     * Copies the entity stream byte by byte through buffered streams into the file, which
     * append=false truncates first. An IOException while copying gives
     * ERROR_UNKNOWN_WHILE_DOWNLOAD. Errors while closing are only logged and do not change the
     * result.
     */
    private VUError writeDataToFile(File file, HttpResponse response) {
        VUError reason = VUError.SUCCESS;
        BufferedInputStream isBuffer = null;
        BufferedOutputStream osBuffer = null;
        if (file != null && response != null) {
            try {
                try {
                    InputStream is = response.getEntity().getContent();
                    isBuffer = new BufferedInputStream(is);
                    FileOutputStream fos = new FileOutputStream(file, false);
                    osBuffer = new BufferedOutputStream(fos);
                    while (true) {
                        int oneByteData = isBuffer.read();
                        if (oneByteData == -1) {
                            break;
                        }
                        osBuffer.write(oneByteData);
                    }
                } catch (IOException e) {
                    Logger.e("Cannot write data to file: ", e);
                    reason = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
                }
            } finally {
                try {
                    if (isBuffer != null) {
                        isBuffer.close();
                    }
                    if (osBuffer != null) {
                        osBuffer.close();
                    }
                } catch (IOException e) {
                    Logger.e(e.getMessage());
                }
            }
        }
        return reason;
    }

    /**
     * Only the first ';'-separated token counts, after trimming. "OK" and "OK; x=1" pass, while
     * "ok" and "NG;reason=5" do not.
     */
    private boolean isStatusOK(String statusValue) {
        boolean result = false;
        String[] tmpSplitStr = splitString(statusValue, ";");
        if (tmpSplitStr != null && tmpSplitStr.length > 0 && tmpSplitStr[0].trim().equals("OK")) {
            result = true;
        }
        return result;
    }

    /**
     * Scans the tokens after the first for a key named reason. For example, "NG; reason=123"
     * splits into "NG" and " reason=123", the second splits into " reason" and "123", and the
     * result is 123. The last reason= token wins, and -1 is returned when none is present.
     */
    private int reasonForNG(String aStatusValue) {
        int reason = -1;
        String[] statusOptions = splitString(aStatusValue, ";");
        if (statusOptions != null) {
            for (int i = 1; i < statusOptions.length; i++) {
                String[] option = splitString(statusOptions[i], "=");
                if (option != null && option.length == 2 && option[0].trim().equals("reason")) {
                    reason = Integer.parseInt(option[1].trim());
                }
            }
        }
        return reason;
    }

    /**
     * The splitter is compiled as a regular expression, and the ';' and '=' used here match
     * themselves. Pattern.split drops trailing empty strings, so "OK;" yields just "OK".
     */
    private String[] splitString(String aSource, String aSplitter) {
        String[] outputStrs = null;
        if (aSource != null && aSplitter != null) {
            Pattern paramSplitPattern = Pattern.compile(aSplitter);
            outputStrs = paramSplitPattern.split(aSource);
        }
        return outputStrs;
    }

    /**
     * With ownerOnly set to true, the read and write rights are limited to the owner, and execute
     * is removed. A refused change is only logged, and the file is still used.
     */
    private void setPermission(File file) {
        boolean retSetReadable = file.setReadable(true, true);
        boolean retSetWritable = file.setWritable(true, true);
        boolean retSetExecutable = file.setExecutable(false);
        if (!retSetReadable || !retSetWritable || !retSetExecutable) {
            Logger.e("Set permission failed");
        }
    }
}
