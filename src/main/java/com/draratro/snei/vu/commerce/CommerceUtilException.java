/*
 * Thrown by the engine's getInstance when an engine already exists; its message is fixed.
 */
package com.draratro.snei.vu.commerce;

class CommerceUtilException extends Exception {

	private static final long serialVersionUID = 1L;

	@Override
	public String getMessage() {
		return "CommerceUtilEngine is already used.";
	}
}
