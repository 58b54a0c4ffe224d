/*
 * Checked exception that keeps the gateway's reason as a ReasonCode. Code 0x21 gives the message
 * "reason=21" and REASON_CODE_21, and the no-argument form gives "reason=ffffffff" and
 * REASON_CODE_UNKNOWN.
 */
package com.draratro.snei.np.gateway;

/**
 * The gateway answered with an error status, or with no status at all.
 */
public class GatewayServerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ReasonCode reasonCode;

    public GatewayServerException() {
        this(ReasonCode.REASON_CODE_UNKNOWN.getCode());
    }

    /**
     * @param code the reason code the gateway gave; codes it does not define read as unknown.
     */
    public GatewayServerException(int code) {
        super("reason=" + Integer.toHexString(code));
        // A code that is not defined, such as 0x99, still shows in the message even though the
        // stored reason is unknown.
        this.reasonCode = ReasonCode.fromCode(code);
    }

    public ReasonCode getReasonCode() {
        return reasonCode;
    }
}
