/*
 * Maps the native server's numeric status codes to constants, each with a readable message and a
 * flag telling whether a response body comes with the status. fromCode turns a raw code into its
 * constant by scanning all values. The codes form groups starting at 0, 16, 32 and 48, with gaps
 * between them, so many values in that range have no constant.
 */
package com.draratro.snei.np.nativeclient.exception;

/**
 * Status codes of the native server, read from byte 1 of a response. OK is 0 and every error is
 * above it; codes stay below 208, which CommerceUtil keeps for its own errors.
 */
public enum NativeServerSpec {
    /**
     * OK, BAD_REQUEST and UPGRADE_REQUIRED are the only constants whose flag is true.
     */
    OK(0, "OK", true),
    UNKNOWN_ERROR(1, "Unknown error", false),
    SESSION_EXPIRED(2, "Session expired", false),
    BAD_REQUEST(3, "Bad request", true),
    UPGRADE_REQUIRED(4, "Upgrade required", true),
    VERSION_NOT_SUPPORTED(5, "Version not supported", false),
    TIMEOUT_ERROR(6, "Timeout", false),
    INVALID_LOGIN(16, "Invalid login", false),
    INVALID_COUNTRY(17, "Invalid country", false),
    INVALID_BIRTHDATE(18, "Invalid birth date", false),
    INACTIVE_ACCOUNT(19, "Inactive account", false),
    ACCESS_PERMISSION_DENIED(20, "Access permission denied", false),
    CHILD_NOT_ALLOWED(21, "Child account not allowed", false),
    REQUIRES_PASSWORD(22, "Password required", false),
    NO_SUCH_PRODUCT(32, "No such product", false),
    NO_SUCH_CATEGORY(33, "No such category", false),
    NO_DATA_FOUND(34, "No data found", false),
    CONTENT_ID_FILE_ID_NOT_FOUND(35, "Content id or file id not found", false),
    EXCEEDS_AGE_LIMIT_IN_BROWSING(36, "Exceeds the age limit in browsing", false),
    NO_PAYMENT_INFO(48, "No payment information", false),
    INSUFFICIENT_FUNDS(49, "Insufficient funds", false),
    EXPIRED_CREDITCARD(50, "Expired credit card", false),
    ADDITIONAL_ATTR_REQUIRED_FOR_TAX_CALC(51, "Additional attributes required for tax calculation", false),
    OVER_SPENDING_LIMIT(52, "Over the spending limit", false),
    INVALID_SKU(53, "Invalid SKU", false),
    INVALID_PURCHASE(54, "Invalid purchase", false),
    FAILED_AGE_REQUIREMENT(55, "Failed the age requirement", false),
    CART_EMPTY(56, "Cart is empty", false),
    AGAINST_ELIGIBILITY_RULE(57, "Against the eligibility rule", false),
    AUTO_TOPUP_FAILED(58, "Automatic top-up failed", false);

    private final int code;
    private final String message;
    /**
     * responseBody backs hasResponseBody; it is fixed for each constant and never changes.
     */
    private final boolean responseBody;

    private NativeServerSpec(int code, String message, boolean responseBody) {
        this.code = code;
        this.message = message;
        this.responseBody = responseBody;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasResponseBody() {
        return responseBody;
    }

    /**
     * @return the spec with that code, or null when no spec has it.
     */
    public static NativeServerSpec fromCode(int code) {
        // This is a linear scan over values(); the codes are unique, so at most one constant can
        // match and the order does not matter.
        for (NativeServerSpec spec : values()) {
            if (spec.code == code) {
                return spec;
            }
        }
        // Codes in the gaps and codes outside the listed set end up here, for example 7 or 59, so
        // callers must handle null.
        return null;
    }
}
