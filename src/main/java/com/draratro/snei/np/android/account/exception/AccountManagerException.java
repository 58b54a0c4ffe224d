/*
 * Exception thrown by the account service classes, holding an int reason code; the message shows
 * the code as eight hex digits, so -1 gives "reason=0xffffffff".
 */
package com.draratro.snei.np.android.account.exception;

/**
 * Failure of an account service call, carrying its reason code (a packed negative int).
 */
public class AccountManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mReasonCode;

    public AccountManagerException(int reasonCode) {
        super(String.format("reason=0x%08x", reasonCode));
        mReasonCode = reasonCode;
    }

    public int getReasonCode() {
        return mReasonCode;
    }
}
