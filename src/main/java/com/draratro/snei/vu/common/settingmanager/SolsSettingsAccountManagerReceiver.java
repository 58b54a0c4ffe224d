/*
 * Turns account-manager broadcasts into this app's own VU_ACTION broadcasts, but only when
 * SolsConfig reports NPAM support; otherwise every broadcast is ignored. onReceive checks that
 * support, dispatchAction maps each incoming action to a handler tagged USER or GUEST, and each
 * handler updates SolsSettingsMgr state before broadcasting a bare intent that carries only the
 * internal action. On devices without NPAM, SolsSettingsAccountProvider sends the added and
 * removed actions itself, so their listeners get them on either kind of device.
 */
package com.draratro.snei.vu.common.settingmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.snei.vu.common.SolsCookieManagerWrapper;
import com.draratro.snei.vu.common.config.SolsConfig;

/**
 * Intercept NPAM broadcast messages.
 * This is broadcast receiver, no UI.
 */
public class SolsSettingsAccountManagerReceiver extends BroadcastReceiver {
	// ===========================================================================
	//
	// ===========================================================================
	private enum TAccountType{
		/**
		 * USER is passed for the added, removed and user-changed actions, GUEST only for the
		 * guest-changed action, and only the changed handler reads the tag.
		 */
		USER,
		GUEST,
	}

	// ===========================================================================
	//
	// ===========================================================================
	private static final String NPAM_ACTION_USER_ACCOUNT_ADDED     = "com.draratro.snei.np.android.account.intent.action.USER_ACCOUNT_ADDED";
	private static final String NPAM_ACTION_USER_ACCOUNT_REMOVED   = "com.draratro.snei.np.android.account.intent.action.USER_ACCOUNT_REMOVED";
	private static final String NPAM_ACTION_USER_ACCOUNT_CHANGED   = "com.draratro.snei.np.android.account.intent.action.USER_ACCOUNT_CHANGED";
	private static final String NPAM_ACTION_GUEST_ACCOUNT_CHANGED  = "com.draratro.snei.np.android.account.intent.action.GUEST_ACCOUNT_CHANGED";

	// Our own intents
	public static final String VU_ACTION_USER_ACCOUNT_ADDED     = "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_ADDED";
	/**
	 * Public so SolsSettingsAccountProvider can broadcast the same added and removed actions
	 * itself when NPAM is not supported.
	 */
	public static final String VU_ACTION_USER_ACCOUNT_REMOVED   = "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_REMOVED";
	public static final String VU_ACTION_USER_ACCOUNT_CHANGED   = "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_CHANGED";
	public static final String VU_ACTION_GUEST_ACCOUNT_CHANGED  = "com.draratro.snei.vu.common.settingmanager.ACTION_GUEST_ACCOUNT_CHANGED";


	@Override
	public void onReceive(Context context, Intent intent) {
		// Did someone call us?
		if (!SolsConfig.isNpamSupported(context)) {
			// should not be called
			return;
		}

		// NPAM is supported. All those NPAM-related Intents shall be processed.
		dispatchAction(context, intent);
	}

	private void dispatchAction(Context context, Intent intent) {
		// Basically this should not happen
		if(intent == null) {
			return;
		}
		// A null intent or action is dropped with no effect; below, actions are compared ignoring
		// case and any other action falls through with nothing done.
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		
		// Dispatch
		if (action.equalsIgnoreCase(NPAM_ACTION_USER_ACCOUNT_ADDED)) {
			onReceivedAccountAdded(context, intent, TAccountType.USER);
		} else if (action.equalsIgnoreCase(NPAM_ACTION_USER_ACCOUNT_REMOVED)) {
			onReceivedAccountRemoved(context, intent, TAccountType.USER);
		} else if (action.equalsIgnoreCase(NPAM_ACTION_USER_ACCOUNT_CHANGED)) {
			onReceivedAccountChanged(context, intent, TAccountType.USER);
		} else if (action.equalsIgnoreCase(NPAM_ACTION_GUEST_ACCOUNT_CHANGED)) {
			onReceivedAccountChanged(context, intent, TAccountType.GUEST);
		}
	}

	private void onReceivedAccountAdded(Context context, Intent intent, TAccountType accType) {
		// user account is added to the device
			
		// NOTE: This event does not mean that the user signed in or signed out. The sign in or
		//       sign out must be detected with 'onReceivedAccountChanged'.
		
		// Send SOLS-specific intent to notify it.
		Intent intentForInternal = new Intent();
		// The internal intent carries no extras, so listeners learn that an account was added but
		// not which one; the incoming intent and account type are not read here.
		intentForInternal.setAction(VU_ACTION_USER_ACCOUNT_ADDED);
		context.sendBroadcast(intentForInternal);
	}

	/**
	 * The stored sign-in ID is deleted before the broadcast goes out, so anything reacting to
	 * ACTION_USER_ACCOUNT_REMOVED already reads an empty sign-in state.
	 */
	private void onReceivedAccountRemoved(Context context, Intent intent, TAccountType accType) {
		// user account is removed from the device
		
		// SOLS shall clear it's status.
		SolsSettingsMgr.deleteSignInID(context);
		
		// Send SOLS-specific intent to notify it.
		Intent intentForInternal = new Intent();
		intentForInternal.setAction(VU_ACTION_USER_ACCOUNT_REMOVED);
		context.sendBroadcast(intentForInternal);
	}

	private void onReceivedAccountChanged(Context context, Intent intent, TAccountType accType) {
		
		if (accType == TAccountType.USER){
			// user account is changed due to sign-in/out. 
			// Now we must behave as if user had manoeuvered LoginActivity in the ordinal way.
			
			// check if this really happens to SOLS (may be caused by other apps)
			boolean sendevent = true;
			// The change is suppressed only when account info is cached and its digest equals the
			// intent's TO extra ignoring case, e.g. cached "ab12" and TO "AB12"; with nothing
			// cached the event is always sent.
			if (SolsSettingsMgr.isUserAccountInfoCached(context)){
				String curDigest = SolsSettingsMgr.getUserDigestInfo(context);
				// When TO is absent getStringExtra returns null, equalsIgnoreCase(null) is false,
				// and the change is treated as real.
				String toDigest = intent.getStringExtra("TO");
				if (curDigest.equalsIgnoreCase(toDigest)){
					// no change really occured. 
					sendevent = false;
				} 
			} 
			// Preferences and cookies are reset and the cache cleared before the broadcast, so
			// receivers never read the previous user's settings.
			if (sendevent){
				// Clear SOLS specific settings on past user
				resetSettings(context);
				// Clear cached account info
				SolsSettingsMgr.clearCachedAccountInfo(context);
				// send event
				Intent intentForInternal = new Intent();
				intentForInternal.setAction(VU_ACTION_USER_ACCOUNT_CHANGED);
				context.sendBroadcast(intentForInternal);
			}
		} else {
			// guest account is changed due to sign-in of the new Guest. 
			// Now we must behave as if the device just sign-out as user.
			
			// check if this really happens to SOLS (may be caused by other apps)
			boolean sendevent = true;
			// The guest change is reported only when no user appears signed in: a cached account
			// with a non-empty sign-in ID suppresses it, while an empty ID or no cached account
			// lets it through.
			if (SolsSettingsMgr.isUserAccountInfoCached(context)){
				String id = SolsSettingsMgr.getSignInID(context);
				if (!id.isEmpty()){
					// a user is still signed in, nothing to notify
					sendevent = false;
				} 
			}
			if (sendevent){
				// send event
				Intent intentForInternal = new Intent();
				intentForInternal.setAction(VU_ACTION_GUEST_ACCOUNT_CHANGED);
				context.sendBroadcast(intentForInternal);
			}
		}
	}

	/**
	 * Reset all settings if the user is signed-out due to the user account change.
	 * @param context
	 */
	private void resetSettings(Context context){
		// reset all preferences
		SolsSettingsMgr.initAllPreferences(context);
		// clear all cookies
		new SolsCookieManagerWrapper().removeAllCookies(context, null);
	}
}
