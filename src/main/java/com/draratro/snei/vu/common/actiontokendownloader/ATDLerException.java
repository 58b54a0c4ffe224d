package com.draratro.snei.vu.common.actiontokendownloader;

/**
 * ATDLerException is an exception used in ATDLer library.
 */
public class ATDLerException extends Exception {
    /**
     * Defines the error codes.
     *
     * <li>ERROR_OTHER_REASON_ON_SERVER(1)
     * <li>ERROR_FAILED_HTTPCOMMUNICATION(2)
     * <li>ERROR_FAILED_WRITING_FILE(3)
     * <li>ERROR_SERVICE_STOPPED(4)
     * <li>ERROR_INVALID_DUID(4)
     * <li>ERROR_INVALID_USER_CREDENTIAL(21)
     * <li>ERROR_INVALID_CONTENTID(22)
	 * <li>ERROR_SUSPENDED_CONSOLE(27)
	 * <li>ERROR_NOT_REGISTERED(30)
	 * <li>ERROR_SUSPENDED_ACCOUNT(31)
     * <li>ERROR_REGISTERED_CONSOL_IS_FULL(50)
     * <li>ERROR_EXHAUSTED_CONTENTID(51)
     */
    public static final int SUCCESS_GETTING_ACTIONTOKEN = 0;
    public static final int ERROR_OTHER_REASON_ON_SERVER = 1;
    public static final int ERROR_FAILED_HTTPCOMMUNICATION = 2;
    public static final int ERROR_FAILED_WRITING_FILE = 3;
    public static final int ERROR_SERVICE_STOPPED = 4;
    /**
     * Shares value 4 with ERROR_SERVICE_STOPPED, so getErrorCode() alone cannot tell these two
     * apart.
     */
    public static final int ERROR_INVALID_DUID = 4;
    public static final int ERROR_INVALID_USER_CREDENTIAL = 21;
    public static final int ERROR_INVALID_CONTENTID = 22;
    public static final int ERROR_NOT_REGISTERED = 30;
    public static final int ERROR_SUSPENDED_ACCOUNT = 31;
    public static final int ERROR_REGISTERED_CONSOL_IS_FULL = 50;
    public static final int ERROR_EXHAUSTED_CONTENTID = 51;
    /**
     * Declared out of numeric order, but the value is independent of position.
     */
    public static final int ERROR_SUSPENDED_CONSOLE = 27;

    // Internal error code
    private int mErrorCode = -1;

    // Error code defined by server when error occurs.
    private int mErrorReasonOnServer = -1;

    // Maximum number of registered consoles by SEN Account.
    private int mMaxConsolNum = -1;

    // Number of registered consoles by SEN Account.
    private int mCurrentConsolNum = -1;

    /**
     * Carries the console counts that the shorter constructors leave at -1.
     */
    public ATDLerException(int aErrorCode, int aErrorReasonOnServer,
            int aMaxConsolNum, int aCurrentConsolNum, String aMessage) {
        super(aMessage);
        mErrorCode = aErrorCode;
        mErrorReasonOnServer = aErrorReasonOnServer;
        mMaxConsolNum = aMaxConsolNum;
        mCurrentConsolNum = aCurrentConsolNum;
    }

    /**
     * The max and current console counts stay -1.
     */
    public ATDLerException(int aErrorCode, int aErrorReasonOnServer,
            String aMessage) {
        super(aMessage);
        mErrorCode = aErrorCode;
        mErrorReasonOnServer = aErrorReasonOnServer;
    }

    /**
     * The server reason and both console counts stay -1, so -1 means "not supplied".
     */
    public ATDLerException(int aErrorCode, String aMessage) {
        super(aMessage);
        mErrorCode = aErrorCode;
    }

    /**
     * Get the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        // -1 is returned only if a caller passed -1, since every constructor sets this code.
        return mErrorCode;
    }

    /**
     * Get the error reason on server.
     *
     * @return the error reason on server
     */
    public int getErrorReasonOnServer() {
        return mErrorReasonOnServer;
    }

    /**
     * Get the Maximum number of registered consoles
     *
     * @return the Maximum number of registered consoles
     */
    public int getMaxConsolNum() {
        return mMaxConsolNum;
    }

    /**
     * Get the number of registered consoles.
     *
     * @return the number of registered consoles
     */
    public int getCurrentConsolNum() {
        return mCurrentConsolNum;
    }
}
