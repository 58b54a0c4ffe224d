package com.draratro.snei.vu.common.sessionmanager;

/**
 * The implementation of this interface provides the service ID.
 */

public interface SessionMgrServiceInfoSupplier {

	/**
	 * Fetches the service ID.
	 * 
	 * @param session
	 *            native session.
	 * @return The service ID string.
	 */
	String getServiceID(NativeSession session);

}
