/*
 * A failure on the client side of a rating request, tagged with a RatingClientError whose name
 * also begins the message.
 */
package com.draratro.snei.np.rating;

/**
 * A rating request that failed on this side; {@link #getError()} tells why.
 */
public class RatingClientException extends Exception {

    private static final long serialVersionUID = 1L;

    private final RatingClientError error;

    public RatingClientException(RatingClientError error, String message) {
        super(error + ": " + message);
        this.error = error;
    }

    public RatingClientException(RatingClientError error, Throwable cause) {
        // cause must not be null; its message follows the error name, e.g. "NETWORK_CONNECTION:
        // Connection refused", or "NETWORK_CONNECTION: null" when it has none.
        super(error + ": " + cause.getMessage(), cause);
        this.error = error;
    }

    public RatingClientError getError() {
        return error;
    }
}
