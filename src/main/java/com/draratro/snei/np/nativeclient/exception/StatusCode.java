/*
 * Maps an HTTP status to a constant by scanning all values, falling back to STATUS_CODE_UNKNOWN.
 */
package com.draratro.snei.np.nativeclient.exception;

/**
 * HTTP status codes of error responses; {@link #getCode()} returns the HTTP status itself.
 */
public enum StatusCode {
    /**
     * -1 is not an HTTP status; it marks the fallback constant.
     */
    STATUS_CODE_UNKNOWN(-1),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    INTERNAL_SERVER_ERROR(500),
    SERVICE_UNAVAILABLE(503);

    private final int code;

    private StatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the constant for an HTTP status, or STATUS_CODE_UNKNOWN for any other status.
     */
    public static StatusCode getReasonCode(int httpStatus) {
        for (StatusCode statusCode : values()) {
            if (statusCode.code == httpStatus) {
                return statusCode;
            }
        }
        // For example, 502 has no constant and ends up here, so getReasonCode never returns null.
        return STATUS_CODE_UNKNOWN;
    }
}
