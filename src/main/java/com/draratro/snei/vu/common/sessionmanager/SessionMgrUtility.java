/*
 * Static helpers that turn native-server result codes, authentication reason codes and HTTP status
 * codes into SessionError values, and that build the store host from the configured environment.
 * Each converter tests a code against a chain of constants in order and falls back to a default,
 * so callers never get null back. Only the auth converter checks connectivity, through
 * convertNetworkErrorIfOutOfRange, and only when the reason is REASON_CODE_UNKNOWN. No state is
 * kept, so the methods can be called in any order.
 */
package com.draratro.snei.vu.common.sessionmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.draratro.snei.np.gateway.ReasonCode;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.vu.common.config.SolsConfig;

import java.util.Locale;

public class SessionMgrUtility {

    /**
     * A code counts as success only if NativeServerSpec.fromCode recognises it and its spec code
     * is zero or below. An unrecognised code fails without logging, while a positive one is also
     * logged.
     */
    protected static boolean checkResponse(int errorCode) {
        // check status code
        NativeServerSpec reason = NativeServerSpec.fromCode(errorCode);
        if (reason == null) {
            return false;
        }
        else if (reason.getCode() > 0) {
            Log.e("SOLS", "SessionMgrUtility : NativeAPI error code = " + reason.getCode());
            return false;
        }
        else {
            return true;
        }
    }
    
    protected static SessionError convertExceptionCodeToError(int errorCode) {
        // The first matching constant wins, and any code matching none of them maps to
        // UNKNOWN_ERROR.
        SessionError error = SessionError.UNKNOWN_ERROR;
        if (NativeServerSpec.INVALID_LOGIN.getCode() == errorCode) {
            error = SessionError.INVALID_ACCOUNT_ERROR;
        }
        else if (NativeServerSpec.INVALID_BIRTHDATE.getCode() == errorCode) {
            error = SessionError.INVALID_BIRTHDATE_ERROR;
        }
        else if(NativeServerSpec.INVALID_COUNTRY.getCode() == errorCode) {
            error = SessionError.INVALID_COUNTRY_ERROR;
        }
        else if(NativeServerSpec.INACTIVE_ACCOUNT.getCode() == errorCode){
            error = SessionError.INACTIVE_ACCOUNT_ERROR;
        }
        else if (NativeServerSpec.SESSION_EXPIRED.getCode() == errorCode) {
            error = SessionError.SESSION_EXPIRED_ERROR;
        }
        else if (NativeServerSpec.VERSION_NOT_SUPPORTED.getCode() == errorCode) {
            error = SessionError.SW_UPDATE_REQUIRED;
        }
        else {
            error = SessionError.UNKNOWN_ERROR;
        }
        return error;
    }
    
    /**
     * Several reason codes collapse onto one error; for example REASON_CODE_30, 31 and 51 all give
     * INACTIVE_ACCOUNT_ERROR. The context is read only for REASON_CODE_UNKNOWN, where the result
     * depends on current connectivity rather than on the code.
     */
    protected static SessionError convertAuthExceptionCodeToError(Context context, int errorCode) {
        SessionError error = SessionError.UNKNOWN_ERROR;
        if (ReasonCode.REASON_CODE_01.getCode() == errorCode
                || ReasonCode.REASON_CODE_03.getCode() == errorCode) {
            error = SessionError.SERVER_MAINTENANCE;
        }
        else if (ReasonCode.REASON_CODE_32.getCode() == errorCode
                || ReasonCode.REASON_CODE_40.getCode() == errorCode) {
            error = SessionError.EULA_REAPPROVAL_REQUIRED;
        }
        else if (ReasonCode.REASON_CODE_4f.getCode() == errorCode) {
            error = SessionError.MASTER_EULA_REAPPROVAL_REQUIRED;
        }
        else if (ReasonCode.REASON_CODE_30.getCode() == errorCode
                || ReasonCode.REASON_CODE_31.getCode() == errorCode
                || ReasonCode.REASON_CODE_51.getCode() == errorCode) {
            error = SessionError.INACTIVE_ACCOUNT_ERROR;
        }
        else if (ReasonCode.REASON_CODE_21.getCode() == errorCode) {
            error = SessionError.INVALID_ACCOUNT_ERROR;
        }
        else if (ReasonCode.REASON_CODE_60.getCode() == errorCode) {
            error = SessionError.PASSWORD_RESET_REQUIRED;
        }
        else if (ReasonCode.REASON_CODE_UNKNOWN.getCode() == errorCode) {
            // With no usable network this becomes NETWORK_OUT_OF_RANGE; with one it stays
            // UNKNOWN_ERROR.
            error = convertNetworkErrorIfOutOfRange(context);
        }
        else if (ReasonCode.REASON_CODE_27.getCode() == errorCode) {
            error = SessionError.INACTIVE_DEVICE_ERROR;
        }
        else if(ReasonCode.REASON_CODE_35.getCode()==errorCode) {
            error = SessionError.UNIFIED_UID_ERROR;
        }
        else {
            error = SessionError.UNKNOWN_ERROR;
        }
        return error;
    }

    protected static SessionError convertNetworkErrorIfOutOfRange(Context context) {
        SessionError error = SessionError.UNKNOWN_ERROR;
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null test
        // before isConnected. A network that is present but not connected is treated the same way.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (null == info || !info.isConnected()) {
            error = SessionError.NETWORK_OUT_OF_RANGE;
        }
        return error;
    }

    /**
     * Every status other than 500 and 503 becomes NETWORK_ERROR; for example 404 gives
     * NETWORK_ERROR, and so would 200, since no success status is tested.
     */
    protected static SessionError convertHttpResponseToError(int errorCode) {
        SessionError error = SessionError.NETWORK_ERROR;
        // 503 Service Unavailable or 500 Internal Server Error
        if (errorCode == 503
                || errorCode == 500) {
            error = SessionError.SERVER_MAINTENANCE;
        }
        return error;
    }

    /**
     * This environment string is what getBaseUrl substitutes into the store URL template.
     */
    protected static String getEnv(Context context) {
        return SolsConfig.getNpEnv(context);
    }

    protected static String getBaseUrl(Context context) {
        // Locale.US keeps the formatting independent of the device locale. The result is a bare
        // host with no scheme: env "abc" gives "store.abc.ac.playstation.net".
        final String baseurl = String.format(Locale.US, SessionMgrConstants.STORE_URL, getEnv(context));
        return baseurl;
    }

}
