package com.draratro.snei.vu.vuplugin.coreservice.np;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;

/**
 * Converts ReasonCode of Gateway/MDS error into Error code that indicates cause of the error.
 */
final class ActionTokenReasonCodeConverter {

    private ActionTokenReasonCodeConverter() {
    }

    /**
     * Anything unlisted maps to ERROR_NETWORK_CONNECTION, and so does the initial value.
     * isRegistration decides codes whose meaning depends on the flow. 22 is fatal only outside
     * registration. 50 is reported only for registration, and 51 only for licence acquisition.
     */
    public static VUError fromMDSErrorCode(int reasonCode, boolean isRegistration) {
        Logger.w("reasonCode: " + reasonCode);
        VUError error = VUError.ERROR_NETWORK_CONNECTION;
        switch (reasonCode) {
        case 0:
        case 1:
        case 2:
            /**
             * Service is in maintenance.
             */
            error = VUError.ERROR_SERVICE_STOPPED;
            break;
        case 21:
            /**
             * Invalid account.
             */
            error = VUError.ERROR_INVALID_ACCOUNT;
            break;
        case 22:
            /**
             * Not ordered.
             */
            error = isRegistration ? VUError.ERROR_NETWORK_CONNECTION : VUError.ERROR_FATAL;
            break;
        case 27:
            /**
             * Device is suspended.
             */
            error = VUError.ERROR_SUSPENTED_DEVICE;
            break;
        case 31:
            /**
             * Account is suspended.
             */
            error = VUError.ERROR_SUSPENTED_ACCOUNT;
            break;
        case 50:
            /**
             * Device registration max num exceeded.
             */
            error = isRegistration ? VUError.ERROR_REGISTERED_MAX_NUM_OF_DEVICE
                    : VUError.ERROR_NETWORK_CONNECTION;
            break;
        case 51:
            /**
             * License acquisition max num exceeded.
             */
            error = isRegistration ? VUError.ERROR_NETWORK_CONNECTION
                    : VUError.ERROR_OBTAIN_LICENSE;
            break;
        default:
            /**
             * All errors not in the above list are treated as unknown network error.
             */
            error = VUError.ERROR_NETWORK_CONNECTION;
            break;
        }
        return error;
    }
}
