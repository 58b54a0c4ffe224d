/*
 * Lists the numeric reason codes a rating server error status can carry, each with its value. The
 * values fall into the 0x80xx, 0x81xx and 0x82xx ranges, the last holding the NP_FSR_* codes. No
 * lookup from number to constant exists here, so callers match by looping over values() and
 * comparing getCode.
 */
package com.draratro.snei.np.rating;

/**
 * Result codes of the rating server's error status, sent in hexadecimal after "reason=".
 * The NP_FSR_* codes are the five-star rating service's own.
 */
public enum RatingServerResponseCode {
    NP_BAD_REQUEST(0x8001),
    NP_INTERNAL_SERVER_ERROR(0x8002),
    NP_INVALID_TICKET(0x8101),
    NP_EXPIRED_TICKET(0x8102),
    NP_INVALID_SIGNATURE(0x8103),
    NP_INVALID_JID(0x8104),
    NP_BLACKLISTED_ID(0x8105),
    NP_BANNED(0x8106),
    NP_INVALID_ANTICHEAT_DATA(0x8107),
    NP_FSR_BEFORE_SERVICE(0x8201),
    NP_FSR_END_OF_SERVICE(0x8202),
    NP_FSR_MAINTENANCE(0x8203),
    NP_FSR_INVALID_TARGET_STRING(0x8204),
    NP_FSR_RATING_OUT_OF_BOUNDS(0x8205),
    NP_FSR_TITLE_MASTER_NOT_FOUND(0x8206);

    private final int code;

    private RatingServerResponseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
