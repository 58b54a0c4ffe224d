package com.draratro.snei.np.rating;

/**
 * Why a rating request failed on this side, before or after the server's answer.
 */
public enum RatingClientError {
    /** The answer has no status or its body cannot be read. */
    BAD_RESPONSE,
    /** The request could not be built. */
    INTERNAL_ERROR,
    /** A product ID is missing or empty. */
    INVALID_ARGUMENT,
    /** A signature did not verify. */
    INVALID_SIGNATURE,
    /** The server could not be reached, or the connection broke. */
    NETWORK_CONNECTION,
    /** A vote was asked for before {@link RatingClient#setParamToVote}. */
    NOT_INITIALIZED,
    /** The server answered with an HTTP status other than 200. */
    SERVER_STATUS_CODE,
}
