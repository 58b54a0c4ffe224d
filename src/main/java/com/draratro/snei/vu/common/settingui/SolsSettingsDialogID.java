package com.draratro.snei.vu.common.settingui;

/**
 * IDs for the settings dialogs.
 */
public class SolsSettingsDialogID {

    /**
     * Browser - Billing information.
     */
    public static final int VIEW_CAM_BROWSER_BILLING_INFO = 4096;

    /**
     * Browser - Account management.
     */
    public static final int VIEW_CAM_BROWSER_ACCOUNT_MANAGEMENT = 4097;

    /**
     * Browser - Redeem a voucher.
     */
    public static final int VIEW_CAM_BROWSER_REDEEM_VOUCHER = 4098;

    /**
     * Progress dialog.
     */
    public static final int WAIT = 256;

    /**
     * Progress dialog.
     */
    public static final int WAIT_AUTHENTICATING = 257;

    /**
     * Progress dialog.
     */
    public static final int WAIT_ACCEPTING_EULA = 258;

    /**
     * Attention message dialog.
     */
    public static final int DIALOG_ATTENTION_WIFI_UNCONNECTED= 512;

    /**
     * Alert dialog.
     */
    public static final int ALERT_CHANGING_REQUIRE_PASSWD_SETTING = 8193;

    /**
     * Passwd input dialog.
     */
    public static final int PASSWD_INPUT = 4;

    /**
     * Account DELETE message dialog.
     */
    public static final int ACCOUNT_DELETE = 5;

    /**
     * Account register dialog.
     */
    public static final int ACCOUNT_REGISTER = 3;

    /**
     * Remember passwd progress dialog.
     */
    public static final int REMEMBER_PASSWD_PROGRESS = 6;

    /**
     * Remember passwd progress dialog.
     */
    public static final int REMEMBER_PASSWD_PROGRESS_LIST = 7;

    /**
     * EULA recertification dialog.
     */
    public static final int EULA_RECERTIFICATION = 8;

    /**
     * Open source licenses dialog.
     */
    public static final int OPEN_SOURCE_LICENSES = 9;

    /**
     * Account DELETE From DB dialog.
     */
    public static final int ACCOUNT_DELETE_FROM_DB = 10;

    /**
     * ALLOW MOBILE NETWORK FOR TRAILER dialog.
     */
    public static final int ALLOW_MOBILE_NETWORK_FOR_TRAILER = 11;

    /**
     * ALLOW MOBILE NETWORK FOR COMMERCIAL dialog.
     */
    public static final int ALLOW_MOBILE_NETWORK_FOR_COMMERCIAL = 12;

    /**
     * general success message.
     */
    public static final int SUCCESS_GENERAL = 16;

    /**
     * Account DELETE From DB success dialog.
     */
    public static final int SUCCESS_ACCOUNT_DELETE_FROM_DB = 17;

    /**
     * Password reset required alert dialog.
     */
    public static final int PASSWORD_RESET_REQUIRED = 144;

    /**
     * Auto sign-in alert dialog.
     */
    public static final int AUTO_SIGNIN = 145;

    /**
     * Error dialog.
     */
    public static final int ERR_NETWORK = 80;

    /**
     * Error dialog.
     */
    public static final int ERR_UNIFIED_ID_ERROR = 82;

    /**
     * Error dialog.
     */
    public static final int ERR_SERVER_MAINTENANCE = 81;

    /**
     * Alert dialog.
     */
    public static final int ERR_PASSWD_INPUT_EMPTY = 64;

    /**
     * Alert dialog.
     */
    public static final int ERR_PASSWD_INPUT_INVALID = 65;

    /**
     * Alert dialog.
     */
    public static final int ERR_SUB_ACCOUNT = 128;

    /**
     * Alert dialog.
     */
    public static final int ERR_DEVICE_SUSPENDED = 112;

    /**
     * Alert dialog.
     */
    public static final int ERR_ACCOUNT_INVALID_SIGNIN_INFO = 48;

    /**
     * Alert dialog.
     */
    public static final int ERR_ACCOUNT_DELETE_FROM_DB = 52;

    /**
     * Alert dialog.
     */
    public static final int ERR_ACCOUNT_EULA_REQUIRED = 49;

    /**
     * Alert dialog.
     */
    public static final int ERR_ACCOUNT_MASTER_EULA_REQUIRED = 50;

    /**
     * Alert dialog.
     */
    public static final int ERR_ACCOUNT_SUSPENDED = 51;

    /**
     * Alert dialog.
     */
    public static final int EULA_ERR_ACCOUNT_SUSPENDED = 1024;

    /**
    * Alert dialog.
    */
    public static final int EULA_ERR_DEVICE_SUSPENDED = 1025;

    /**
     * Alert dialog.
     */
    public static final int EULA_ERR_INVALID_ACCOUNT = 1026;
    
    /**
     * Alert dialog.
     */
    public static final int EULA_ERR_NETWORK_ERROR = 1027;
    
    /**
     * Set preference "ALLOW MOBILE NETWORK" to OFF for trailer
     */
    public static final int WIFI_ONLY_FOR_TRAILER = 160;

     /**
     * Set preference "ALLOW MOBILE NETWORK" to OFF for commercial
     */
    public static final int WIFI_ONLY_FOR_COMMERCIAL = 161;
}
