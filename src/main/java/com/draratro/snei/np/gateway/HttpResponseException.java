/*
 * Gateway-package subclass of the native client's HTTP response exception, passing the message and
 * the status code straight to it.
 */
package com.draratro.snei.np.gateway;

/**
 * The gateway answered with an HTTP status other than 200; the reason code carries that status.
 */
public class HttpResponseException
        extends com.draratro.snei.np.nativeclient.exception.HttpResponseException {

    private static final long serialVersionUID = 1L;

    public HttpResponseException(final String message, final int statusCode) {
        super(message, statusCode);
    }
}
