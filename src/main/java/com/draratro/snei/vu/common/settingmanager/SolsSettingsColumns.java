package com.draratro.snei.vu.common.settingmanager;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Implementing BaseColumns brings in the standard _ID and _COUNT column names alongside the keys
 * declared here.
 */
public class SolsSettingsColumns implements BaseColumns {

	/**
	 * SolsSettingsProvider registers its UriMatcher paths under this authority, so only URIs built
	 * on it reach that provider.
	 */
	public static final String AUTHORITY = "com.draratro.snei.vu.common.settingmanager.SolsSettingsProvider";
	
	/**
	 * SolsSettingsProvider registers no paths under this authority, so URIs built on it never
	 * match there.
	 */
	public static final String CM_AUTHORITY = "com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider";

	/**
	 * These keys serve both as URI path segments and, for the preference settings, as
	 * ContentValues keys that SolsSettingsProvider.update reads.
	 */
	public static final String SIGNIN_ID = "signin_id";
	public static final String SIGNIN_PASSWD = "signin_passwd";
	public static final String ACCOUNT_ID = "account_id";
	public static final String ACCOUNT_CACHED = "account_cached";
	public static final String PASSWD_AUTO_SIGNIN = "passwd_auto_signin";
    public static final String PASSWD_REMEMBER = "passwd_remember";
	public static final String DL_WIFIONLY_ALERT = "dl_wifionly_alert";
	public static final String DL_OTHER_DEVICES_ALERT = "dl_other_devices_alert";
	public static final String ASK_STORAGE_LOCATION = "ask_storage_location";
	public static final String STORAGE_LOCATION = "storage_location";
	public static final String SESSION_TYPE = "session_type";
	
	public static final String TEMP_SIGNIN_ID = "temp_signin_id";
	public static final String TEMP_PASSWORD = "temp_password";
	public static final String ACCOUNT_ID_UPDATE = "account_id_update";
	public static final String ACCOUNT_ID_DELETE = "account_id_delete";
    public static final String TEMP_SIGNIN_ID_PASSWORD = "temp_signin_id_password";
	public static final String USER_ACCOUNT = "user_account";
	public static final String GUEST_ACCOUNT = "guest_account";
	public static final String USER_ACCOUNT_CACHED = "user_account_cached";
	public static final String GUEST_ACCOUNT_CACHED = "guest_account_cached";
	
	/**
	 * Column names for setting cursors: the first holds the numeric index of the setting, the
	 * second its value.
	 */
	public static final String SETTING_INDEX = "setting_index";
	public static final String SETTING_VALUE = "setting_value";	
	/**
	 * The constant's name is spelled this way, but its value is "country", and CONTENT_URI_COUNTRY
	 * is built from it.
	 */
	public static final String COUNRTY = "country";
	public static final String LANGUAGE = "language";
	public static final String BIRTH_DAY = "birth_day";
    public static final String ACCOUNT_DETAIL = "account_detail";
	public static final String AUTO_SIGNIN = "auto_signin";
    public static final String AGE = "age";
    public static final String DIGEST = "digest";
    public static final String SAVE_PASS = "save_password";
	
	public static final String PARAM_DELETE = "_delete";
	
	public static final String PARAM_UPDATE = "_update";
	
	public static final String PARAM_NEW_LOGIN = "_new_login";
	
	public static final Uri CONTENT_URI_SIGN_IN = Uri.parse("content://" + CM_AUTHORITY + "/" + SIGNIN_ID);
	public static final Uri CONTENT_URI_SIGN_IN_PASSWD = Uri.parse("content://" + CM_AUTHORITY + "/" + SIGNIN_PASSWD);
	public static final Uri CONTENT_URI_ACCOUNT_ID = Uri.parse("content://" + CM_AUTHORITY + "/" + ACCOUNT_ID);
	/**
	 * The path here, "account_id_update", is ACCOUNT_ID followed by PARAM_UPDATE; the delete path
	 * pairs with PARAM_DELETE in the same way.
	 */
	public static final Uri CONTENT_URI_ACCOUNT_ID_UPDATE = Uri.parse("content://" + CM_AUTHORITY + "/" + ACCOUNT_ID_UPDATE);
	public static final Uri CONTENT_URI_ACCOUNT_ID_DELETE = Uri.parse("content://" + CM_AUTHORITY + "/" + ACCOUNT_ID_DELETE);
	/**
	 * Built from a literal rather than a constant, but the path "account_id_new_login" equals
	 * ACCOUNT_ID + PARAM_NEW_LOGIN.
	 */
	public static final Uri CONTENT_URI_ACCOUNT_ID_NEW_LOGIN = Uri.parse("content://" + CM_AUTHORITY + "/" + "account_id_new_login");
	public static final Uri CONTENT_URI_TEMP_SIGNIN_ID = Uri.parse("content://" + CM_AUTHORITY + "/" + TEMP_SIGNIN_ID);
	public static final Uri CONTENT_URI_TEMP_PASSWORD = Uri.parse("content://" + CM_AUTHORITY + "/" + TEMP_PASSWORD);
	public static final Uri CONTENT_URI_USER_ACCOUNT = Uri.parse("content://" + CM_AUTHORITY + "/" + USER_ACCOUNT);
	public static final Uri CONTENT_URI_GUEST_ACCOUNT = Uri.parse("content://" + CM_AUTHORITY + "/" + GUEST_ACCOUNT);
	public static final Uri CONTENT_URI_USER_ACCOUNT_CACHED = Uri.parse("content://" + CM_AUTHORITY + "/" + USER_ACCOUNT_CACHED);
	public static final Uri CONTENT_URI_GUEST_ACCOUNT_CACHED = Uri.parse("content://" + CM_AUTHORITY + "/" + GUEST_ACCOUNT_CACHED);
	public static final Uri CONTENT_URI_ACCOUNT_CACHED = Uri.parse("content://" + CM_AUTHORITY + "/" + ACCOUNT_CACHED);
    public static final Uri CONTENT_URI_TEMP_SIGNIN_ID_PASSWORD = Uri.parse("content://" + CM_AUTHORITY + "/" + TEMP_SIGNIN_ID_PASSWORD);

	public static final Uri CONTENT_URI_BIRTH_DAY = Uri.parse("content://" + CM_AUTHORITY + "/" + BIRTH_DAY);
	public static final Uri CONTENT_URI_COUNTRY = Uri.parse("content://" + CM_AUTHORITY + "/" + COUNRTY);
	public static final Uri CONTENT_URI_LANGUAGE = Uri.parse("content://" + CM_AUTHORITY + "/" + LANGUAGE);
	public static final Uri CONTENT_URI_AUTO_SIGNIN = Uri.parse("content://" + CM_AUTHORITY + "/" + AUTO_SIGNIN);
    public static final Uri CONTENT_URI_DIGEST = Uri.parse("content://" + CM_AUTHORITY + "/" + DIGEST);
	/**
	 * The seven URIs from here down use AUTHORITY, and they match one for one the seven paths
	 * SolsSettingsProvider registers.
	 */
	public static final Uri CONTENT_URI_PASSWD_AUTO_SIGN_IN = Uri.parse("content://" + AUTHORITY + "/" + PASSWD_AUTO_SIGNIN);
	public static final Uri CONTENT_URI_PASSWD_REMEMBER = Uri.parse("content://" + AUTHORITY + "/" + PASSWD_REMEMBER);
	
	public static final Uri CONTENT_URI_DL_WIFIONLY_ALERT = Uri.parse("content://" + AUTHORITY + "/" + DL_WIFIONLY_ALERT);
	public static final Uri CONTENT_URI_DL_OTHER_DEVICES_ALERT = Uri.parse("content://" + AUTHORITY + "/" + DL_OTHER_DEVICES_ALERT);
	public static final Uri CONTENT_URI_ASK_STORAGE_LOCATION = Uri.parse("content://" + AUTHORITY + "/" + ASK_STORAGE_LOCATION);
	public static final Uri CONTENT_URI_STORAGE_LOCATION = Uri.parse("content://" + AUTHORITY + "/" + STORAGE_LOCATION);
	public static final Uri CONTENT_URI_CUR_SESSION_TYPE = Uri.parse("content://" + AUTHORITY + "/" + SESSION_TYPE);
	
	/**
	 * The index values for the AUTHORITY settings (4, 5, 7, 8, 20, 21, 22) equal
	 * SolsSettingsProvider's match codes, and query writes those codes into the setting_index
	 * column. Changing one side means changing the other to keep them in step.
	 */
	public static final int ACCOUNT_ID_INDEX = 3;
	
    public static final int SIGNIN_ID_INDEX = 1;
    
    public static final int SIGNIN_PASSWD_INDEX = 2;
    
    public static final int TEMP_SIGNIN_ID_INDEX = 27;
    
    public static final int TEMP_PASSWORD_INDEX = 28;
    
    public static final int USER_ACCOUNT_INDEX = 14;
    
    public static final int GUEST_ACCOUNT_INDEX = 15;
    
    public static final int USER_ACCOUNT_CACHED_INDEX = 16;	
    
    public static final int GUEST_ACCOUNT_CACHED_INDEX = 17;
    public static final int ACCOUNT_CACHED_INDEX = 18;
    public static final int PASSWD_AUTO_SIGNIN_INDEX = 4;
    public static final int PASSWD_REMEMBER_INDEX = 5;
    public static final int DL_WIFIONLY_ALERT_INDEX = 7;
    public static final int DL_OTHER_DEVICES_ALERT_INDEX = 8;
    public static final int ASK_STORAGE_LOCATION_INDEX = 20;
    public static final int STORAGE_LOCATION_INDEX = 21;
    public static final int SESSION_TYPE_INDEX = 22;
    
    public static final int BIRTH_DAY_INDEX = 10;
	public static final int COUNTRY_INDEX = 11;
	public static final int LANGUAGE_INDEX = 12;
	public static final int AUTO_SIGNIN_INDEX = 13;
	public static final int GUEST_AGE_INDEX = 23;
	public static final int USER_AGE_INDEX = 24;
	public static final int USER_COUNTRY_INDEX = 25;
	public static final int USER_LANGUAGE_INDEX = 26;
	
	public static final int DIGEST_INDEX = 19;
	
	public static final int TEMP_SIGNIN_ID_PASSWORD_INDEX = 29;
	
	/**
	 * Each call builds a fresh array. The order matters: the get...FromCursor helpers read the
	 * value from column 1.
	 */
	public static String[] createSolsSettingsColumnsCursor()
	{	
		String[] mColumns =	{SETTING_INDEX, SETTING_VALUE};	
		return mColumns;
	}

	/**
	 * Returns column 1 of the first row as an int, or 0 when the cursor is null, has no rows or
	 * throws. For example, a provider row {7, 1} yields 1. The cursor is left open on its first
	 * row, and closing it is up to the caller.
	 */
	public static int getIntFromCursor(Cursor settingCursor)
	{	
		int rtnValue = 0;
		try
		{
			if(settingCursor != null)
			{
				// The method counts rows, not columns, despite the variable's name; with zero rows
				// the default is kept without moving the cursor.
				int colcount = settingCursor.getCount();
				
				if (colcount > 0 && settingCursor.moveToFirst())
				{
					rtnValue = settingCursor.getInt(1);
				}			
			}
		} 
		catch (Exception e)
		{		
			// Any failure, including a cursor with fewer than two columns, is logged and the
			// default is returned.
			Log.e("SolsSettingsProvider:", "Could not get Cursor");			
		}	
		return rtnValue;
	}

	/**
	 * Returns true only when column 1 of the first row reads as the string "1". The provider
	 * stores an Integer 1 or 0 there, and MatrixCursor.getString turns it into "1" or "0". A null
	 * cursor, no rows or any exception gives false.
	 */
	public static boolean getBooleanFromCursor(Cursor settingCursor)
	{	
		boolean rtnBool = false;
		
		try
		{
			if(settingCursor != null)
			{
				int colcount = settingCursor.getCount();
				
				if (colcount > 0 && settingCursor.moveToFirst())
				{
					// A null value makes equals throw; the catch below turns that into false.
					if(settingCursor.getString(1).equals("1"))
					{
						rtnBool =true;
					}
				}			
			}
		} 
		catch (Exception e)
		{		
			Log.e("SolsSettingsProvider:", "Could not get Cursor");
		}	
		return rtnBool;
	}	
	
	/**
	 * Returns column 1 of the first row as text, or "" when the cursor is null, has no rows or
	 * throws. It can still return null when the stored value itself is null.
	 */
	public static String getStringFromCursor(Cursor settingCursor)
	{	
		String rtnStr = "";		
		try
		{
			if(settingCursor != null)
			{
				int colcount = settingCursor.getCount();
				
				if (colcount > 0 && settingCursor.moveToFirst())
				{	
					rtnStr = settingCursor.getString(1);
				}			
			}
		} 
		catch (Exception e)
		{		
			Log.e("SolsSettingsProvider:", "Could not get Cursor");			
		}	
		return rtnStr;
	}
}
