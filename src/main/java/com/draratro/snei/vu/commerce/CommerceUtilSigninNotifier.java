package com.draratro.snei.vu.commerce;

/**
 * List of interfaces sign-in process
 */
interface CommerceUtilSigninNotifier {
    /**
     * Cancel
     */
    int SIGNIN_CANCEL = -1;
    /**
     * OK
     */
    int SIGNIN_OK = 0;
    /**
     * NG(competition)
     */
    int SIGNIN_NG_COMPETITION = -2;
    /**
     * NG(device error)
     */
    int SIGNIN_NG_DEVICEERR = -3;
    /**
     * NG(invalid account info)
     */
    int SIGNIN_NG_INVALIDACC = -4;
    /**
     * NG(other)
     */
    int SIGNIN_NG_OTHER = -5;

    /**
     * Called when the sign-in process is completed
     * @param result result of sign-in process
     * @param errorCode error code
     */
    void notifySigninResult(int result, int errorCode);
}
