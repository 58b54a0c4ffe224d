/*
 * Checked exception for gateway request failures, built either from a message or by wrapping the
 * underlying cause.
 */
package com.draratro.snei.np.gateway;

/**
 * A gateway request that could not be made: bad settings or a communication failure.
 */
public class AuthGatewayException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthGatewayException(String message) {
        super(message);
    }

    public AuthGatewayException(Throwable cause) {
        super(cause);
    }
}
