package com.draratro.snei.vu.commerce;

interface CommerceUtilChangeReceiver {
	/**
	 * The only id that CommerceUtilContentObserver passes, sent when the sign-in setting changes.
	 */
	static final int	SIGNIN_ID = 0;
	
	/**
	 * Change setting value.
	 * @param id	Setting identifier.
	 */
	void	receivedSettingChange(int id);
}
