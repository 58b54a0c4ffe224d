/*
 * Runs one action-token download over HTTP and turns the server's status header into either a
 * saved token file or an ATDLerException carrying an error code. A subclass first calls
 * initializeBase, which fills the shared header and body maps. It then calls startDownload, which
 * posts those maps and passes the response to saveData. saveData reads the X-Mln-ATAcq-Status
 * header, writes the body to the file on OK, and otherwise maps the server reason to an error
 * code. Console counts parsed from the status are kept in mRegisterableConsoleInfo and returned or
 * attached to the exception.
 */
package com.draratro.snei.vu.common.actiontokendownloader;

import android.content.Context;
import android.util.Log;

import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.httphelper.SOLSHttpHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Base request manager class for ATDLer requests.
 *
 */
class ATDLerRequestMgrBase {
    /**
     * Fixed header values; initializeBase adds each one to mAdditionalHeaders under the matching
     * *_PARAMNAME key.
     */
    static final String USER_AGENT = "PSN/ActionTokenAcquisition"; //$NON-NLS-1$

    static final String CONTENT_TYPE = "application/x-www-form-urlencoded"; //$NON-NLS-1$

    static final String PROTOCOL_VERSION = "2.0"; //$NON-NLS-1$

    static final String CONTENT_TYPE_PARAMNAME = "Content-Type"; //$NON-NLS-1$

    static final String USER_AGENT_PARAMNAME = "User-Agent"; //$NON-NLS-1$

    static final String PROTOCOL_VERSION_PARAMNAME = "X-Mln-ATAcq-Version"; //$NON-NLS-1$

    static final String SIGNIN_ID_PARAMNAME = "X-UC-LoginId"; //$NON-NLS-1$

    static final String ENCRYPTED_PASSWORD_PARAMNAME = "X-UC-EPassword"; //$NON-NLS-1$

    /**
     * Method selector for startDownload; only POST_METHOD sends a request, and any other value
     * leaves the response null.
     */
    protected static final int POST_METHOD = 1;

    protected static final int GET_METHOD = 0;

    /**
     * headers for HttpPost
     */
    private HashMap<String, String> mAdditionalHeaders = new HashMap<String, String>();

    /**
     * body for HttpPost
     */
    private HashMap<String, String> mBodyParams = new HashMap<String, String>();

    /**
     * Created once per instance in the constructor and reused by every startDownload call.
     */
    private SOLSHttpHelper mHttpHelper = null;

    /**
     * Stays null until a status string carries both max_console and current_console; a later
     * status lacking them leaves the old value in place.
     */
    private ATDLerConsoleInfo mRegisterableConsoleInfo = null;

    private final static int HTTP_STATUS_500 = 500;

    /* -1 means no reason was reported by the server */
    private int mErrorReasonFromServer = -1;

    /**
     * Built in initializeBase from the usage code and context; its byte form, hex-encoded, becomes
     * the duidcontainer body parameter.
     */
    private ATDLerDuidContainer mDuidContainer;

    public ATDLerRequestMgrBase() {
        mHttpHelper = new SOLSHttpHelper();
    }

    /**
     * Add header to mAdditionalHeaders for httpPost
     * 
     * @param aParamName parameter name of headers.
     * @param aValue string data to be added.
     */
    protected final void addHeader(String aParamName, String aValue) {
        // A null name or value is dropped without error, so a null sign-in ID simply omits its
        // header; a repeated name overwrites the earlier value.
        if (mAdditionalHeaders != null && aParamName != null && aValue != null) {
            mAdditionalHeaders.put(aParamName, aValue);
        }
    }

    /**
     * Add body params to mBodyParams for httpPost
     * 
     * @param aParamName parameter name.
     * @param aValue string data to be added.
     */
    protected final void addBody(String aParamName, String aValue) {
        if (mBodyParams != null && aParamName != null && aValue != null) {
            mBodyParams.put(aParamName, aValue);
        }
    }

    /**
     * Must run before startDownload, because the request is built only from the maps filled here.
     * The usage value is passed straight to ATDLerDuidContainer.
     */
    protected final void initializeBase(int aUsage, String aSigninId, String aEncryptedPassword,
            Context aContext)
                    throws ATDLerException {

        String duid = null;

        addHeader(PROTOCOL_VERSION_PARAMNAME, PROTOCOL_VERSION);
        addHeader(SIGNIN_ID_PARAMNAME, aSigninId);
        addHeader(ENCRYPTED_PASSWORD_PARAMNAME, aEncryptedPassword);
        addHeader(USER_AGENT_PARAMNAME, USER_AGENT);
        addHeader(CONTENT_TYPE_PARAMNAME, CONTENT_TYPE);

        mDuidContainer = new ATDLerDuidContainer(aUsage, aContext);
        byte[] duidContainerArray = mDuidContainer.toByteArray();

        // A null DUID aborts with error code 4, the same code mapReasonAndError uses for server
        // reasons 0, 1 and 2.
        if (duidContainerArray == null) {
            throwATDLerException(4, "DUID is null.");
        }

        duid = ATDLerActionTokenDownloader.asHex(duidContainerArray);

        addBody("duidcontainer", duid);

        if (SolsConfig.logEnabled()) {
            Log.d("SOLS", "---------------------------------");
            Log.d("SOLS", "ActionTokenDownloader header info");
            Log.d("SOLS", "SigninID = " + aSigninId);
            // Only whether a password exists is logged, never its value.
            Log.d("SOLS", "ePassword = " + (aEncryptedPassword != null ? "****" : null));
            Log.d("SOLS", "UA = " + USER_AGENT);
            Log.d("SOLS", "ContentType = " + CONTENT_TYPE);
            Log.d("SOLS", "Duid = " + duid);
            Log.d("SOLS", "ProtocolVer = " + PROTOCOL_VERSION);
            Log.d("SOLS", "---------------------------------");
        }

    }

    /**
     * Error codes thrown here: 2 for no response or HTTP 500, 1 for a missing status header or an
     * unmapped reason, 3 for a file write failure, 4 for DUID reasons, and the reason itself for
     * 21, 22, 27, 30, 31, 50 and 51.
     */
    protected final ATDLerConsoleInfo startDownload(
            Context aContext,
            File aActionTokenFile,
            String aUrl,
            int aMethod)
                    throws ATDLerException {

        int err = 0;
        String excepMsg = "";
        HttpResponse httpResp = null;

        switch (aMethod) {
            case POST_METHOD:
                httpResp = mHttpHelper.httpRequestPost(
                        aContext,
                        aUrl,
                        mAdditionalHeaders,
                        mBodyParams);
                break;
            default:
                break;
        }

        // Only 500 is treated as a transport failure here; every other status code, 4xx included,
        // is judged by the X-Mln-ATAcq-Status header in saveData.
        if (httpResp == null || HTTP_STATUS_500 == httpResp.getStatusLine().getStatusCode()) {
            err = 2;
            if (httpResp != null) {
                excepMsg = httpResp.getStatusLine().getReasonPhrase();
            }
        }
        else {
            err = saveData(aActionTokenFile, httpResp);
            switch (err) {
                case 2:
                    excepMsg = httpResp.getStatusLine().getReasonPhrase();
                    break;
                case 3:
                    excepMsg = "Failed to write data to file";
                    break;
                default:
                    break;
            }
        }

        if (err != 0) {
            throwATDLerException(err, excepMsg);
        }

        // May be null even on success when the OK status carried no console counts.
        return mRegisterableConsoleInfo;
    }

    /**
     * Example: "NG; reason=50; max_console=2; current_console=2" fails isStatusOK, sets reason 50,
     * stores ConsoleInfo(2, 2), and returns 50.
     */
    private final int saveData(File aActionTokenFile, HttpResponse aHttpRes) {
        int errorCode = 0;
        String statusValue = null;

        if (aHttpRes != null) {
            Header statusHeader = aHttpRes.getLastHeader("X-Mln-ATAcq-Status");
            if (statusHeader != null) {
                statusValue = statusHeader.getValue();
            }
        }

        if (statusValue != null) {
            if (isStatusOK(statusValue)) {
                errorCode = writeDataToFile(aActionTokenFile, aHttpRes);

                // Console info is parsed even when the write failed, so a code-3 exception can
                // still carry it.
                parseRegisterableConsoleInfo(statusValue);
            }
            else {
                Log.w("SOLS", "ActionTokenDownloader:Failed getting ActionToken: "
                        + statusValue);
                int reasonCode = reasonForNG(statusValue);
                // Recorded before mapping so that throwATDLerException can include the raw server
                // reason alongside the mapped code.
                mErrorReasonFromServer = reasonCode;
                /* reason 50 carries the registerable console info */
                if (50 == reasonCode) {
                    parseRegisterableConsoleInfo(statusValue);
                }
                errorCode = mapReasonAndError(reasonCode);
            }
        }
        else {
            errorCode = 1;
        }

        return errorCode;
    }

    /**
     * Returns 0 on success or 3 if reading, writing or closing fails; a null file or response
     * writes nothing and returns 0.
     */
    private final int writeDataToFile(File aActionTokenFile, HttpResponse aHttpRes) {
        int retVal = 0;
        BufferedInputStream isBuffer = null;
        BufferedOutputStream osBuffer = null;

        if (aActionTokenFile != null && aHttpRes != null) {
            try {
                InputStream is = aHttpRes.getEntity().getContent();
                isBuffer = new BufferedInputStream(is);
                // Passing false truncates any existing token file instead of appending to it.
                FileOutputStream fos = new FileOutputStream(aActionTokenFile, false);
                osBuffer = new BufferedOutputStream(fos);

                int oneByteData;

                while (true) {
                    oneByteData = isBuffer.read();
                    if (-1 == oneByteData) {
                        break;
                    }
                    osBuffer.write(oneByteData);
                }
            } catch (IOException e) {
                retVal = 3;
            }
        }

        /* close buffered streams */
        try {
            // Closing osBuffer flushes its buffer, which is why a close failure also yields 3.
            if (isBuffer != null) {
                isBuffer.close();
            }
            if (osBuffer != null) {
                osBuffer.close();
            }
        } catch (IOException e) {
            // The file may not hold all data, so report a write failure
            retVal = 3;
        }

        /* Dump actiontoken file */
        if (SolsConfig.logEnabled()) {
            // Reopens the file just written and logs it line by line as UTF-8; logging failures
            // are only logged and never change retVal.
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;

            try {
                is = new FileInputStream(aActionTokenFile);
                isr = new InputStreamReader(is, "UTF-8");
                br = new BufferedReader(isr);
                String s;

                Log.d("SOLS", "--------------------------------------");
                Log.d("SOLS", "ActionTokenDownloader:Dump ActionToken");

                while (true) {
                    s = br.readLine();
                    if (s == null) {
                        break;
                    }
                    Log.d("SOLS", s);
                }

                Log.d("SOLS", "--------------------------------------");

            } catch (IOException e) {
                Log.d("SOLS", "ActionTokenDownloader:Exception at logging");
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.d("SOLS",
                            "ActionTokenDownloader:br Exception at logging : br");
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Log.d("SOLS",
                            "ActionTokenDownloader:Exception at logging : isr");
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d("SOLS",
                            "ActionTokenDownloader:Exception at logging : is");
                }
            }
        }
        return retVal;
    }

    /**
     * Example: "OK; max_console=3; current_console=1" splits to "OK" first and returns true; "NG;
     * reason=22" returns false.
     */
    private boolean isStatusOK(String aStatusValue) {
        boolean result = false;
        String[] statusValue = splitString(aStatusValue, ";");

        if (statusValue.length > 0) {
            if (statusValue[0].trim().equals("OK")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Skips index 0, the status word, and parses each key=value pair; when reason appears more
     * than once, the last one wins, and with none it returns -1.
     */
    private int reasonForNG(String aStatusValue) {
        int reason = -1;
        String[] statusOptions = splitString(aStatusValue, ";");

        for (int i = 1; i < statusOptions.length; i++) {
            String[] option = splitString(statusOptions[i], "=");

            if (option.length == 2) {
                if (option[0].trim().equals("reason")) {
                    // A non-numeric reason value throws NumberFormatException out of saveData.
                    reason = Integer.parseInt(option[1].trim());
                }
            }
        }
        return reason;
    }

    /**
     * set mRegisterableConsoleInfo
     * @param aStatusValue String. Response from server.
     */
    private void parseRegisterableConsoleInfo(String aStatusValue) {

        String maxConsole = null;
        String currentConsole = null;
        /* Values in aStatus are divided by ';', so split them by ';' */
        String[] statusOptions = splitString(aStatusValue, ";");
        for (int i = 0; i < statusOptions.length; i++) {
            /* Each value is divided by '=', so split them by '=' */
            String[] option = splitString(statusOptions[i], "=");
            if (option != null) {
                // Tokens without exactly one '=' split into a length other than 2 and are ignored,
                // for example a bare "NG".
                if (2 == option.length) {
                    /* option[0] is key */
                    if (option[0].trim().equals("max_console")) {
                        maxConsole = option[1].trim();
                    }
                    else
                        if (option[0].trim().equals("current_console")) {
                            currentConsole = option[1].trim();
                        }
                }
            }
        }

        // Both keys are required; with only one present, mRegisterableConsoleInfo keeps its
        // previous value.
        if (maxConsole != null && currentConsole != null) {
            int max, current;
            /* convert String to Int*/
            max = Integer.parseInt(maxConsole);
            current = Integer.parseInt(currentConsole);

            mRegisterableConsoleInfo = new ATDLerConsoleInfo(max, current);
        }

    }

    /**
     * mapping reasonCode and errorCode
     * @param aReason Int value of reason string.
     * @return errorCode Int value of errorCode.
     */
    private int mapReasonAndError(int aReason) {
        // Any reason not listed, including -1 for "no reason", maps to the generic code 1.
        int errorCode = 1;

        switch (aReason) {
            /* these reasons are passed through as the error code */
            case 21:
            case 22:
            case 27:
            case 30:
            case 31:
            case 50:
            case 51:
                errorCode = aReason;
                break;

            /* DUID related reasons */
            case 0:
            case 1:
            case 2:
                errorCode = 4;
                break;

            default:
                break;

        }
        return errorCode;
    }

    /**
     * Picks the richest ATDLerException form. Console counts are added only for server reason 50,
     * and the server reason only when one was reported. mErrorReasonFromServer is never reset, so
     * it carries over to later calls on the same instance.
     */
    private void throwATDLerException(int aErrorCode, String aMessage) throws ATDLerException {
        ATDLerException exception;

        if (mRegisterableConsoleInfo != null
                && 50 == mErrorReasonFromServer) {

            exception = new ATDLerException(aErrorCode, mErrorReasonFromServer,
                    mRegisterableConsoleInfo.getMaxConsole(),
                    mRegisterableConsoleInfo.getCurrentConsole(),
                    aMessage);
        }
        else if (-1 != mErrorReasonFromServer) {
            exception = new ATDLerException(aErrorCode, mErrorReasonFromServer, aMessage);
        }
        else {
            exception = new ATDLerException(aErrorCode, aMessage);
        }
        throw exception;
    }

    /**
     * The splitter is compiled as a regular expression; ";" and "=" are literal there. Returns
     * null for null input, and trailing empty tokens are dropped by Pattern.split.
     */
    private String[] splitString(String aSource, String aSplitter) {
        String[] strs = null;
        if (aSource != null && aSplitter != null) {
            Pattern paramSplitPattern = Pattern.compile(aSplitter);
            strs = paramSplitPattern.split(aSource);
        }
        return strs;
    }
}
