/*
 * Watches the sign-in settings URI and forwards every change to one CommerceUtilChangeReceiver as
 * SIGNIN_ID. regist registers and stores the receiver; cleanup unregisters and drops context and
 * receiver, after which onChange does nothing. finalize also runs cleanup.
 */
package com.draratro.snei.vu.commerce;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.draratro.snei.vu.common.settingmanager.SolsSettingsColumns;

class CommerceUtilContentObserver extends ContentObserver {
	private Context							mContext = null;
	private CommerceUtilChangeReceiver		mReceiver = null;
	
	CommerceUtilContentObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;
	}

	@Override
	protected void finalize() {
		cleanup();
		
		try {
			super.finalize();
		}
		catch (Throwable e) {
			CommerceUtilLog.printLog(Log.WARN, getClass().getSimpleName(), e.getMessage());
		}
	}

	void	regist(CommerceUtilChangeReceiver receiver) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "regist");
		
		// Only the exact URI is watched, since notifyForDescendants is false.
		mContext.getContentResolver().registerContentObserver(SolsSettingsColumns.CONTENT_URI_SIGN_IN, false, this);
		mReceiver = receiver;
	}
	
	void	cleanup() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "cleanup");
		
		unregist();
		
		mContext = null;
		mReceiver = null;
	}
	
	void	unregist() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "unregist");
		
		// After cleanup mContext is null, so a second cleanup or unregist does not touch the
		// resolver.
		if (mContext != null) {
			mContext.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	@Override
	public void onChange(boolean selfChange) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "onChange(%s)", selfChange);
		// Changes arriving before regist or after cleanup are dropped.
		if (mReceiver != null) {
			mReceiver.receivedSettingChange(CommerceUtilChangeReceiver.SIGNIN_ID);
		}
	}
}
