/*
 * Callback for an error dialog closing with reason OK (0) or CANCEL (-1).
 */
package com.draratro.snei.vu.commerce;

interface CommerceUtilErrDlgCloseObserver {
	public static final int CLOSE_REASON_OK = 0;
	public static final int CLOSE_REASON_CANCEL = -1;

	void errorDialogClosed(int reason);
}
