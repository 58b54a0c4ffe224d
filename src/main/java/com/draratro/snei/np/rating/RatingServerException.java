/*
 * Carries the reason code parsed from an error status; compare getCode with
 * RatingServerResponseCode.getCode to name it.
 */
package com.draratro.snei.np.rating;

/**
 * The rating server answered with an error status. The code is one of
 * {@link RatingServerResponseCode}'s, or -1 when the status named none.
 */
public class RatingServerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public RatingServerException(int code) {
        // Printed in hex as the server sent it: 0x8205 gives reason=8205, and -1 gives
        // reason=ffffffff.
        super("reason=" + Integer.toHexString(code));
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
