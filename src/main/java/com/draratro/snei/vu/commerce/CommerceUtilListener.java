/*
 * Callbacks through which tasks report to the engine, and the engine to its caller. The tasks
 * shown pass result 1 on success, 0 otherwise, and the raw status code.
 */
package com.draratro.snei.vu.commerce;

interface CommerceUtilListener {

	void initializeCompleted(int result, int errorCode,
			final String productId);

	void updateCompleted(int result, int errorCode,
			final CommerceUtilPurchaseItemInfo item);

	void purchaseCompleted(int result, int errorCode);

	void setPasswordConfirmationCompleted(int result, int errorCode);

	void getPasswordConfirmationCompleted(int result, int errorCode,
			boolean askEveryTime);

	void clearItemCompleted(int result, int errorCode);
}
