package com.draratro.snei.np.nativeclient.exception;

/**
 * Exception carrying the reason code derived from an HTTP status code of an error response.<br>
 */
public class HttpResponseException extends Exception {

	private static final long serialVersionUID = -3374703859828999437L;

	private StatusCode code;

	public HttpResponseException() {
		// With no HTTP status to map, the reason is STATUS_CODE_UNKNOWN.
		code = StatusCode.STATUS_CODE_UNKNOWN;
	}

	/**
	 * Generates the exception with status code.
	 * 
	 * @param message
	 * @param statusCode
	 *            The HTTP status code for the error.
	 */
	public HttpResponseException(final String message, final int statusCode) {
		super();
		// The status is mapped to a reason once, here; getReasonCode only returns that result.
		code = StatusCode.getReasonCode(statusCode);
	}

	/**
	 * @return The error code related with the HTTP status code.
	 */
	public StatusCode getReasonCode() {
		return code;
	}
}
