package com.draratro.snei.vu.commerce;

/**
 * Interface to monitor closing of the password input dialog
 */
interface CommerceUtilPwDlgCloseObserver {
    /**
     * Cancel
     */
    int CLOSE_REASON_CANCEL = -1;
    /**
     * OK
     */
    int CLOSE_REASON_OK = 0;

    /**
     * Password dialog close process
     * @param reason reason for the closing of the dialog
     * @param password password you entered
     * @param isSavePassword password save available flag
     * @param isPasswordConfirmationRequired drawing once more of the dialog after closing available flag
     */
    void passwordDialogClosed(int reason, String password, boolean isSavePassword,
            boolean isPasswordConfirmationRequired);
}
