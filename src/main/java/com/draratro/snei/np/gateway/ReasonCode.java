/*
 * Maps the gateway's numeric reason codes to constants with a readable message, and fromCode turns
 * a received code into its constant.
 */
package com.draratro.snei.np.gateway;

/**
 * Reason codes of the gateway's error status, sent in hexadecimal after "reason=".
 */
public enum ReasonCode {
    REASON_CODE_01(0x01, "Server under maintenance"),
    REASON_CODE_03(0x03, "Server busy"),
    REASON_CODE_21(0x21, "Invalid sign-in ID or password"),
    REASON_CODE_27(0x27, "Device not active"),
    REASON_CODE_30(0x30, "Account suspended"),
    REASON_CODE_31(0x31, "Account banned"),
    REASON_CODE_32(0x32, "Terms of service must be accepted again"),
    REASON_CODE_35(0x35, "Unified ID incomplete"),
    REASON_CODE_40(0x40, "Terms of service updated"),
    REASON_CODE_4f(0x4f, "Master account terms of service updated"),
    REASON_CODE_51(0x51, "Account not active"),
    REASON_CODE_60(0x60, "Password reset required"),
    /**
     * Its code -1 matches none of the gateway codes, so this constant is also what fromCode
     * returns for any code not listed.
     */
    REASON_CODE_UNKNOWN(-1, "Unknown");

    private final int code;
    private final String message;

    private ReasonCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return the reason with that code, or REASON_CODE_UNKNOWN.
     */
    public static ReasonCode fromCode(int code) {
        // Scans all constants in order on each call. For example, 0x4f matches REASON_CODE_4f,
        // while 0x02 matches none and falls through to REASON_CODE_UNKNOWN.
        for (ReasonCode reason : values()) {
            if (reason.code == code) {
                return reason;
            }
        }
        return REASON_CODE_UNKNOWN;
    }
}
