/*
 * Exposes the app's account credentials and settings to other apps as a ContentProvider keyed by
 * URI path. URI_MATCHER maps each path to an integer code; delete, update and query switch on that
 * code and call private wrappers, which forward to one process-wide ISolsSettingsAccountDelegator
 * chosen on first use by whether NPAM is supported. Wrappers that change or remove the account ID
 * also compare old against new, notify content observers on SolsSettingsColumns URIs, reset
 * preferences, clear cookies, and on non-NPAM devices broadcast the internal actions
 * SolsSettingsAccountManagerReceiver sends on NPAM devices. insert and getType do nothing.
 */
package com.draratro.snei.vu.common.settingmanager;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.draratro.snei.vu.common.SolsCookieManagerWrapper;
import com.draratro.snei.vu.common.config.SolsConfig;

/**
 * Interface for content provider to allow other apps to access VU account.
 * In this Provider, the following values are to keep by Account Info.
 * <PRE>
 * <<Account Info>>
 *   User account 
 *   . signin_id(signin id)
 *   . signin_passwd(password)
 *   . auto_signin(auto sign-in)
 *   . save_password(save password)
 *   . user_account(flag for user account)
 *   . user_account_cached(flag for user account cached)
 *   . guest_account(flag for guest account)
 *   . guest_account_cached(flag for guest account)
 *   . account_detail(flag for account detail info)
 *   . country(country/area)
 *   . language(language)
 *   . account_id(account id)
 *   . age(age)
 *
 *   Guest account
 *   . country(country)
 *   . language(language)
 *   . birth_day(birth day)
 *   . guest_account(flag for guest)
 *   . guest_account_cached(flag for guest account cached)
 *
 *   Local log-in is the extension of this account info interface as the following.
 *   
 *   . temp_signin_id(temp signin id) 
 *   . temp_password(temp password) 
 *     
 * </PRE>
 */
public class SolsSettingsAccountProvider extends ContentProvider {
	/**
	 * Column names come from SolsSettingsColumns; query fills each row with exactly two values, a
	 * code and then its value.
	 */
	static private final String[] mSolsSettingColumns= SolsSettingsColumns.createSolsSettingsColumnsCursor();

	static private final UriMatcher URI_MATCHER;
	
	static{
		// NO_MATCH makes unregistered paths return -1, which query rejects through its uriMatch >
		// 0 test and delete and update through their default branch.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "signin_id", 1);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "signin_passwd", 2);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "account_id", 3); 
		// account_id, account_id_update and account_id_delete all share code 3, so update and
		// delete on any of the three act on the account ID alone.
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "account_id_update", 3);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "account_id_delete", 3);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "birth_day",   10);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "country",     11);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "language",    12);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "auto_signin", 13);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "user_account",        	14);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "guest_account",        	15);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "user_account_cached", 	16);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "guest_account_cached", 	17);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "account_cached", 	 	18);
		// Codes 16 through 19 have no case in delete or update, so those paths work only with
		// query; the same holds for codes 10 through 14 in delete.
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "digest", 		19);
		// temporary storage for sign-in
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "temp_signin_id_password", 29);
		// Codes 27 and 28 can only be read through query; writing or deleting the temp pair goes
		// through temp_signin_id_password, code 29.
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "temp_signin_id", 27);
		URI_MATCHER.addURI("com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider", "temp_password",  28);
	}
		
	/**
	 * Static, so one delegator serves every provider instance in the process; it is created lazily
	 * in getDelegator under mObj.
	 */
	private static ISolsSettingsAccountDelegator mDelegator = null; 
	private static final Object mObj = new Object();

	/**
	 * Nothing is set up here; the delegator and its storage helper are built by the first call
	 * that needs them.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deletedCount = 0;
		logDebug("#########SolsSettingsAccountProvider:delete["+uri.toString()+"]");
		// Each delete reports 1 when its wrapper succeeded and 0 otherwise, not a count of stored
		// rows; selection and selectionArgs are not read.
		switch (URI_MATCHER.match(uri)) {
		case 1: // signin_id
			// The && chain short-circuits: if deleting the sign-in ID fails, the password, account
			// ID and auto sign-in are left untouched, and deletedCount stays 0 when any step
			// fails.
			if (deleteCredentialSignInID() && deleteCredentialSignInPasswd() && deleteCredentialAccountID() && deleteAutoSignIn()) deletedCount=1;
			break;
		case 2: // signin_passwd
			if (deleteCredentialSignInPasswd()) deletedCount=1;
			break;
		case 3: // account_id
			if (deleteCredentialAccountID()) deletedCount=1;
			break;
			
		case 15: // guest_account
			if (deleteGuestAccount()) deletedCount=1;
			break;
		case 18: // account_cached
			if (deleteCachedAccount()) deletedCount=1;
			break;
		case 29: // temp_signin_id_password
			if (deleteTemSigninIdAndPassword()) deletedCount=1;
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return deletedCount;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		logDebug("#########SolsSettingsAccountProvider:update["+uri.toString()+"]");

		int updateCount = 0;
		// With null values the method returns 0 before matching the URI, so even an unknown URI
		// does not throw here.
		if (values != null) {
			String inputStr;
			Boolean b;
			Long l;
			
			switch (URI_MATCHER.match(uri)) {
			case 1: // signin_id
				inputStr = values.getAsString("signin_id");
				logDebug("===updateSIGNIN_ID====="+inputStr+"========");
				if( setCredentialSignInID(inputStr)) {
					updateCount = 1;
				}
				break;
			case 2: // signin_passwd
				inputStr = values.getAsString("signin_passwd");
				logDebug("===updateSIGNIN_PASSWD========");
				if( setCredentialSignInPasswd(inputStr)) {
					updateCount = 1;
				}
				break;
			case 3: // account_id
				inputStr = values.getAsString("account_id");
				logDebug("===updateACCOUNT_ID====="+inputStr+"========");
				if( setCredentialAccountID(inputStr)) {
					updateCount = 1;
				}
				break;
			case 10: // birth_day
				inputStr = values.getAsString("birth_day");
				if( setBirthDay(inputStr)) {
					updateCount = 1;
				}
				break;
			case 11: // country
				inputStr = values.getAsString("country");
				if( setCountry(inputStr)) {
					updateCount = 1;
				}
				break;
			case 12: // language
				inputStr = values.getAsString("language");
				if( setLanguage(inputStr)) {
					updateCount = 1;
				}
				break;
			case 13: // auto_signin
				b = values.getAsBoolean("auto_signin");
				if( setAutoSignIn(b)) {
					updateCount = 1;
				}
				break;
				
			case 14: // user_account
			{
				// One update stores the whole user account; country, language, account_id and age
				// are read only when account_detail is true, and a missing account_id or age
				// becomes 0.
				String inputSinId = values.getAsString("signin_id");
				String inputSinPsw = values.getAsString("signin_passwd");
				Boolean inputb1 = values.getAsBoolean("auto_signin");
				Boolean inputb2 = values.getAsBoolean("save_password");
				Boolean inputb3 = values.getAsBoolean("account_detail");
				String inputCtry = null;
				String inputLang = null;
				// 0 also stands for a missing account ID, so with account_detail true
				// setUserAccountInfo compares the old ID against "0" in that case.
				long inputAccid = 0;
				long inputAge = 0;
				if(inputb3) {
					inputCtry = values.getAsString("country");
					inputLang = values.getAsString("language");
					l = values.getAsLong("account_id");
					if(l != null) inputAccid = l;
					l = values.getAsLong("age");
					if(l != null) inputAge = l;
				}
				
				if( setUserAccountInfo(inputSinId, inputSinPsw, inputb1, inputb2, inputb3, inputCtry, inputLang, inputAccid, inputAge)) {
					updateCount = 1;
				}
				break;
			}
			case 15: // guest_account
			{
				// age is read only when account_detail is true; otherwise 0 is passed along with
				// the other guest fields.
				String inputCtry = values.getAsString("country");
				String inputLang = values.getAsString("language");
				String inputBirth = values.getAsString("birth_day");
				Boolean inputb1 = values.getAsBoolean("account_detail");
				long inputAge = 0;
				if(inputb1) {
					l = values.getAsLong("age");
					if(l != null) inputAge = l;
				}
				
				if( setGuestAccountInfo(inputCtry, inputLang, inputBirth, inputb1, inputAge)) {
					updateCount = 1;
				}
				break;
			}
			
			case 29: // temp_signin_id_password
			{
				// Both temp values come from one ContentValues and are stored together in a single
				// delegator call.
				String inputSingId = values.getAsString("temp_signin_id");
				String inputPsw = values.getAsString("temp_password");
				if(setTempSigninIdAndPassword(inputSingId, inputPsw)) {
					updateCount = 1;
				}
				break;
			}
	
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		
		return updateCount;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		logDebug("##########SolsSettingsAccountProvider:query["+uri.toString()+"]");
		
		// Each call builds a fresh MatrixCursor of code-value rows; selection is not a filter but
		// the default value handed to getCredentialInfo.
		MatrixCursor extras = new MatrixCursor(mSolsSettingColumns);
		Object[] columnValues = new Object[2];
		int uriMatch = URI_MATCHER.match(uri);
		if(uriMatch == 15)
		{
			// guest account: one row per stored guest value
			int[] uris = new int[]{10, 11, 12, 23};
			// guest_account (15) returns four rows, for codes 10, 11, 12 and 23; 23 is not a
			// URI_MATCHER code and only has meaning to the delegator's getCredentialInfo.
			for(int i = 0; i < uris.length; i++)
			{
				int code = uris[i];
				columnValues = new Object[2];
				columnValues[0] = code;
				columnValues[1] = getCredentialInfo(code, selection);
				extras.addRow(columnValues);
			}
		}
		else if(uriMatch == 14)
		{
			// user account: one row per stored user value
			int[] uris = new int[]{25, 26, 24};
			// user_account (14) returns three rows, for codes 25, 26 and 24 in that order, none of
			// which are URI_MATCHER codes.
			for(int i = 0; i < uris.length; i++)
			{
				int code = uris[i];
				columnValues = new Object[2];
				columnValues[0] = code;
				columnValues[1] = getCredentialInfo(code, selection);
				extras.addRow(columnValues);
			}
		}
		else if(uriMatch > 0)
		{
			// Any other registered path yields one row whose first column is its own match code,
			// e.g. country gives 11 and the stored country.
			columnValues = new Object[2];
			columnValues[0] = URI_MATCHER.match(uri);
			columnValues[1] = getCredentialInfo(URI_MATCHER.match(uri), selection);
			extras.addRow(columnValues);
		}
		else
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return extras;
	}

/******************************
 * Implementation
 ******************************/
	
	/*
	 * Sets a given "SIGNIN ID".
	 * @param
	 * SIGNIN ID  a String
	 * return
	 * true/false appending a given signin id is succeeded or not
	 */
	private boolean setCredentialSignInID(String signinId) {
		return getDelegator(getContext()).setCredentialSignInID(getContext(), signinId);
	}
	
	/* private
	 * A function for deleting "SIGNIN ID".
	 * @param
	 * return
	 * true/false deleting signin id is succeeded or not
	 */
	private boolean deleteCredentialSignInID() {
		boolean rtn=true;
		getDelegator(getContext()).deleteCredentialSignInID(getContext());
		if(rtn)SolsSettingsMgr.initAllPreferences(getContext());  
		return rtn;
	}
	/*
	 * Sets a given "SIGNIN PASSWORD".
	 * @param
	 * SIGNIN PASSWORD  a String
	 * return
	 * true/false appending a given signin password is succeeded or not
	 */
	private boolean setCredentialSignInPasswd(String signInPasswd) {
		return getDelegator(getContext()).setCredentialSignInPasswd(getContext(), signInPasswd);
	}
	
	/*
	 * A function for deleting "SIGNIN PASSWORD".
	 * @param
	 * return
	 * true/false deleting signin password is succeeded or not
	 */
	private boolean deleteCredentialSignInPasswd() {
		return getDelegator(getContext()).deleteCredentialSignInPasswd(getContext());
	}
	
	/*
	 * Sets a given "ACCOUNT ID".
	 * @param
	 * ACCOUNT ID  a String
	 * return
	 * true/false appending a given account id is succeeded or not
	 */
	private boolean setCredentialAccountID(String accountId) {
		// The delegator returns the previous account ID, "" when none was stored, or null on
		// failure, which becomes a false result with no notifications.
		String oldAccountId = getDelegator(getContext()).setCredentialAccountID(getContext(), accountId);
		boolean rtn = (oldAccountId == null)? false: true;
		
		String newAccountId = accountId;
		
		// Worked cases: old "" to "123" notifies NEW_LOGIN and on non-NPAM devices broadcasts
		// ACTION_USER_ACCOUNT_ADDED; old "123" to "456" notifies UPDATE and resets all
		// preferences; "123" to "123" does nothing and leaves cookies alone. Cookies are cleared
		// in both changed cases.
		if(rtn && !oldAccountId.equals(newAccountId)){
			if(!oldAccountId.equals("")){
				// seems an account is changed.
				getContext().getContentResolver().notifyChange(SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_UPDATE, null);
				SolsSettingsMgr.initAllPreferences(getContext());  
			} else {
				// seems an account is added.
				getContext().getContentResolver().notifyChange(SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_NEW_LOGIN, null);
				// On NPAM devices the account-manager broadcast reaches
				// SolsSettingsAccountManagerReceiver, which sends this intent itself, so it is
				// sent here only when NPAM is absent.
				if (!SolsConfig.isNpamSupported(getContext())){
					// We need to publish another intent, if VU is deployed in a device that does not support NPAM.
					Intent intentForInternal = new Intent();
					intentForInternal.setAction(SolsSettingsAccountManagerReceiver.VU_ACTION_USER_ACCOUNT_ADDED);
					getContext().sendBroadcast(intentForInternal);
				}
			}
			clearCookie();
		}
		return rtn;
	}
	
	/*
	 * A function for deleting "ACCOUNT ID".
	 * @param
	 * return
	 * true/false deleting account id is succeeded or not
	 */
	private boolean deleteCredentialAccountID() {
		// The cleanup below runs only when the delegator reports the ID deleted.
		boolean rtn = getDelegator(getContext()).deleteCredentialAccountID(getContext());
		
		if(rtn){
			try {
				// cancelAll removes every notification this app has posted; a failure is logged
				// and the rest of the cleanup still runs.
				NotificationManager notificationManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
			} catch (Exception e) {
				logError("NotificationManager::getSystemService() - Exception");
			}
			
			getContext().getContentResolver().notifyChange(SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_DELETE, null);
			// We need to publish another intent, if VU is deployed in a device that does not support NPAM.
			if (!SolsConfig.isNpamSupported(getContext())){
				// Mirrors the receiver's removed handler for devices without NPAM.
				Intent intentForInternal = new Intent();
				intentForInternal.setAction(SolsSettingsAccountManagerReceiver.VU_ACTION_USER_ACCOUNT_REMOVED);
				getContext().sendBroadcast(intentForInternal);
			}
			clearCookie();
		}
		
		return rtn;
	}
	
	/*
	 * A function for deleting auto sign-in status.
	 * @param
	 * 
	 * return
	 * true/false deleting auto sign status is succeeded or not
	 */
	private boolean deleteAutoSignIn() {
		return getDelegator(getContext()).deleteAutoSignIn(getContext());
	}
	
	/*
	 * Sets the birth day of the guest.
	 * @param birth day string
	 * return
	 * true/false setting birth day is succeeded or not
	 */
	private boolean setBirthDay(String birthStr) {
		return getDelegator(getContext()).setBirthDay(getContext(), birthStr);
	}
	
	/*
	 * Delete guest account information
	 * @param none
	 * return
	 * true/false deleting guest info is succeeded or not
	 */
	private boolean deleteGuestAccount() {
		return getDelegator(getContext()).deleteGuestAccount(getContext());
	}

	/*
	 * delete cached account information
	 * @param none
	 * return
	 * true/false deleting cached account info is succeeded or not
	 */
	private boolean deleteCachedAccount() {
		return getDelegator(getContext()).deleteCachedAccount(getContext());
	}
	
	/*
	 * Set the last-selected user's country
	 * @param country
	 * return
	 * true/false setting country is succeeded or not
	 */
	private boolean setCountry(String country) {
		return getDelegator(getContext()).setCountry(getContext(), country);
	}
	
	/*
	 * Set the last-selected user's language
	 * @param language
	 * return
	 * true/false setting language is succeeded or not
	 */
	private boolean setLanguage(String language) {
		return getDelegator(getContext()).setLanguage(getContext(), language);
	}
	
	/*
	 * setAutoSignIn
	 * @param autoSignIn
	 * return rtn
	 * true/false setting auto sign-in is succeeded or not
	 */
	private boolean setAutoSignIn(boolean autoSignIn) {
		 return getDelegator(getContext()).setAutoSignIn(getContext(), autoSignIn);
	}
	
	//*******************************************
	private boolean setUserAccountInfo(String sinid, String password, boolean autoSign, boolean savePass,
			Boolean hasDetail, String country, String language, long  accId,	long age) {
		
		// The old ID is compared with accId as a string when account_detail is set, e.g. 42 gives
		// "42", and with "" otherwise, so saving without detail over a stored ID counts as an
		// account change.
		String accountIdStr = "";
		if(hasDetail) {
			accountIdStr = String.valueOf(accId);
		}

		// save info and get old account id
		String oldAccountId = getDelegator(getContext()).setUserAccountInfo(getContext(), sinid, password, autoSign, savePass, hasDetail, country, language, accId, age);

		// A null from the delegator means the save failed; nothing is notified and false is
		// returned. The branches below follow setCredentialAccountID.
		boolean rtn = (oldAccountId == null)? false: true;
		if(rtn && !oldAccountId.equals(accountIdStr)){
			if(!oldAccountId.equals("")){
				// seems an account is changed.
				getContext().getContentResolver().notifyChange(SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_UPDATE, null);
				SolsSettingsMgr.initAllPreferences(getContext());  
			} else {
				// seems an account is added.
				getContext().getContentResolver().notifyChange(SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_NEW_LOGIN, null);
				if (!SolsConfig.isNpamSupported(getContext())){
					// We need to publish another intent, if VU is deployed in a device that does not support NPAM.
					Intent intentForInternal = new Intent();
					intentForInternal.setAction(SolsSettingsAccountManagerReceiver.VU_ACTION_USER_ACCOUNT_ADDED);
					getContext().sendBroadcast(intentForInternal);
				}
			}
			clearCookie();
		}
		return rtn;
	}
	
	/*
	 * setGuestAccountInfo
	 * @param country, language, birth, hasDetail, age
	 * return rtn
	 * true/false setting GUEST account info. is succeeded or not
	 */
	private boolean setGuestAccountInfo(String country, String language, String birth,
									boolean hasDetail, long age) {
		return getDelegator(getContext()).setGuestAccountInfo(getContext(), country, language, birth, hasDetail, age);
	}
	
	//*******************************************
	private String getCredentialInfo(int uri, String default_value) {
		// The integer is a delegator info code rather than a URI, and default_value is whatever
		// query received as selection.
		return getDelegator(getContext()).getCredentialInfo(getContext(), uri, default_value);
	}
	
	/*
	 * Sets a given "temp signin id" and "temp password".
	 * @param
	 * signin id  a String
	 * password  a String
	 * return
	 * true/false setting temp signin id and password is succeeded or not
	 */
	private boolean setTempSigninIdAndPassword(String newSinId, String newPassword){
		return getDelegator(getContext()).setTempSigninIdAndPassword(getContext(), newSinId, newPassword);
	}
	
	private boolean deleteTemSigninIdAndPassword(){
		return getDelegator(getContext()).deleteTempSigninIdAndPassword(getContext());
	}
	
	private void clearCookie(){
		// Cookie failures are only logged at debug level, so the provider call still returns its
		// result.
		try{
			SolsCookieManagerWrapper cookieMgr = new SolsCookieManagerWrapper();
			cookieMgr.removeAllCookies(getContext(),null);
		}catch(Exception e){
			logDebug("CookieManager - Exception"); 
		}
	}
/** 
 * util
 */
	private ISolsSettingsAccountDelegator getDelegator(Context context){
		// Checking and constructing under mObj keeps two callers from each building a delegator;
		// the first call's NPAM answer fixes the delegator type for the life of the process.
		synchronized(mObj){
			if(mDelegator != null){			// already created
				return mDelegator;
			}
			if(SolsConfig.isNpamSupported(context)){
				mDelegator = new SolsSettingsAccountAmDelegator();
			}else{
				mDelegator = new SolsSettingsAccountDbDelegator();
			}
			
			// The storage helper is created inside the lock before the delegator is returned, and
			// the null check also runs under the lock, so no caller gets a delegator without its
			// helper.
			mDelegator.doCreateDbHelper(context);
		}
		return mDelegator;
	}
		private void logError(String logErrorStr) {
			Log.e("SOLS", this.getClass().getSimpleName() + " : " + logErrorStr);
		}
		private void logDebug(String logDebugStr) {
			// Debug lines, which in update include sign-in and account IDs, are written only when
			// SolsConfig.logEnabled() is true.
			if (SolsConfig.logEnabled()) Log.d("SOLS", this.getClass().getSimpleName() + " : " + logDebugStr);
		}	
}
