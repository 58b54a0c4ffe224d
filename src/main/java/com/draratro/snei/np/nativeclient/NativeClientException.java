/*
 * Checked exception for native client failures, built from a message or by wrapping the cause that
 * triggered it.
 */
package com.draratro.snei.np.nativeclient;

/**
 * Error raised by the native client itself: a packet that cannot be parsed, a missing mandatory
 * TLV, or a failure on the client side of a request.
 */
public class NativeClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public NativeClientException(String message) {
        super(message);
    }

    public NativeClientException(Throwable cause) {
        super(cause);
    }
}
