/*
 * Maps failures from the NP native client, its HTTP layer and the account service onto VUError
 * values. Each method logs the raw code first, so that detail stays in the log even when several
 * codes share one VUError. All methods are static and keep no state.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import com.draratro.snei.np.gateway.ReasonCode;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;

/**
 * Converts the failures of the NP native client, of its HTTP layer and of the account service
 * into VUError.
 */
final class NPExceptionConverter {

    private NPExceptionConverter() {
    }

    /**
     * Codes of NativeServerException. Anything unlisted is ERROR_UNKNOWN.
     */
    static VUError fromNativeExceptionCode(int code) {
        Logger.w("native error code: " + code);
        // The checks run in order and the first match wins. For example, a code equal to
        // TIMEOUT_ERROR's reaches the last branch and becomes ERROR_NETWORK_CONNECTION, while a
        // code that matches nothing stays ERROR_UNKNOWN.
        VUError error = VUError.ERROR_UNKNOWN;
        if (NativeServerSpec.SESSION_EXPIRED.getCode() == code) {
            error = VUError.ERROR_SESSION_EXPIRED;
        } else if (NativeServerSpec.INVALID_LOGIN.getCode() == code) {
            error = VUError.ERROR_INVALID_ACCOUNT;
        } else if (NativeServerSpec.INACTIVE_ACCOUNT.getCode() == code) {
            error = VUError.ERROR_SUSPENTED_ACCOUNT;
        } else if (NativeServerSpec.INVALID_COUNTRY.getCode() == code) {
            error = VUError.ERROR_DIFFERENT_COUNTRY;
        } else if (NativeServerSpec.ACCESS_PERMISSION_DENIED.getCode() == code
                || NativeServerSpec.CHILD_NOT_ALLOWED.getCode() == code
                || NativeServerSpec.EXCEEDS_AGE_LIMIT_IN_BROWSING.getCode() == code) {
            // Three distinct refusals, including the age and child restrictions, all become
            // ERROR_NOT_PERMITTED, so a caller cannot tell them apart.
            error = VUError.ERROR_NOT_PERMITTED;
        } else if (NativeServerSpec.NO_SUCH_PRODUCT.getCode() == code
                || NativeServerSpec.NO_SUCH_CATEGORY.getCode() == code
                || NativeServerSpec.NO_DATA_FOUND.getCode() == code
                || NativeServerSpec.CONTENT_ID_FILE_ID_NOT_FOUND.getCode() == code) {
            error = VUError.ERROR_CONTENT_NOT_FOUND;
        } else if (NativeServerSpec.TIMEOUT_ERROR.getCode() == code) {
            error = VUError.ERROR_NETWORK_CONNECTION;
        }
        return error;
    }

    /**
     * HTTP status of a failed native call: 401 means the session is gone, 503 that the service
     * is stopped, 404 that the content is not there; any other status is a network error.
     */
    static VUError fromHttpResponse(int status) {
        Logger.w("http status: " + status);
        switch (status) {
        case 401:
            return VUError.ERROR_SESSION_EXPIRED;
        case 404:
            return VUError.ERROR_CONTENT_NOT_FOUND;
        case 503:
            return VUError.ERROR_SERVICE_STOPPED;
        default:
            // Any status not listed, such as 500 or 403, and also a 200 passed in here, reads as
            // ERROR_NETWORK_CONNECTION.
            return VUError.ERROR_NETWORK_CONNECTION;
        }
    }

    /**
     * Reason codes of AccountManagerException all come from the account service: ERROR_NPAM.
     */
    static VUError fromAccountManagerException(int reasonCode) {
        // The reason code is printed as eight hex digits, so -1 logs as 0xffffffff; it has no
        // effect on the result.
        Logger.w(String.format("account manager reason=0x%08x", reasonCode));
        return VUError.ERROR_NPAM;
    }

    /**
     * @return true when the auth gateway refused the sign-in because the unified id is
     *         incomplete; the session then falls back to a guest.
     */
    static boolean isUIDIncompleteError(int reason) {
        // Compares against the ReasonCode's own getCode value, so a raw gateway reason matches
        // only when it equals that code exactly.
        return ReasonCode.REASON_CODE_35.getCode() == reason;
    }
}
