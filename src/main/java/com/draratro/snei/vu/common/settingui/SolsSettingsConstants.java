package com.draratro.snei.vu.common.settingui;

/**
 * Setting Class related constants.
 */
public class SolsSettingsConstants {

    /* ************ result code for sign-in ************ */
    /**
     * default result code
     */
    public static final int RESULT_DEFAULT = 0;

    /**
     * result code for DialogActivity, finish DialogActivity and display SignIn
     * dialog
     */
    public static final int RESULT_REQUEST_SIGN_IN = 1;

    /**
     * result code for DialogActivity, finish DialogActivity and display error
     * dialog for suspended device
     */
    public static final int RESULT_SUSPENDED_DEVICE = 2;

    /**
     * result code for DialogActivity, finish DialogActivity and go back to
     * UnsupportedDevice View
     */
    public static final int RESULT_CANCEL = 3;

    /**
     * result code for DialogActivity, finish DialogActivity and display
     * error dialog for SOLS service temporaly blocked.
     */
    public static final int RESULT_SERVER_MAINTENANCE = 4;

    /**
     * result code for DialogActivity, finish DialogActivity and
     * display error dialog for SW update required error.
     */
    public static final int RESULT_SW_UPDATE_REQUIRED = 5;

    /**
     * result code for DialogActivity, finish DialogActivity and display
     * network connection error dialog
     */
    public static final int RESULT_NETWORK_ERROR = 6;

    /**
     * result code for DialogActivity, finish DialogActivity and other else
     * error dialog.
     */
    public static final int RESULT_OTHER_ERROR = 7;

    /**
     * result code for DialogActivity, finish DialogActivity and display Menu
     * View when account registration go successful.
     */
    public static final int RESULT_REGISTERED_SUCCESS = -1;

    /* ************ result key for sign-in ************ */
    /**
     * result key for Signin ID that DialogActivity acquired from preference
     */
    public static final String RESULT_KEY_SIGNIN_ID = "SIGNIN_ID";

    /**
     * result key for password that DialogActivity acquired from
     * SignIn dialog
     */
    public static final String RESULT_KEY_PASSWORD = "PASSWORD";

    /**
     * result key for 'save password' switch button status acquired from
     * SignIn dialog
     */
    public static final String RESULT_KEY_SAVE_PASSWORD = "SAVE_PASSWORD";

    /* ************ for language change ************ */
    public static final String RESULT_KEY_LANGUAGE = "LANGUAGE";

    /* ************ use device default country ************ */
    public static final String RESULT_KEY_USE_DEFAULT_COUNTRY = "USE_DEFAULT_COUNTRY";

    /* ************ for country change ************ */
    public static final String RESULT_KEY_COUNTRY = "COUNTRY";

    /* ************ for auto sign-in change ************ */
    public static final String RESULT_KEY_AUTO_SIGNIN = "AUTO_SIGNIN";
}
