/*
 * Serves seven preference paths under SolsSettingsColumns.AUTHORITY as a content provider.
 * SolsSettingsMgr reads and writes the values, and NativeSessionMgr supplies the session type.
 * URI_MATCHER turns each path into an int code. query then builds a one-row MatrixCursor for that
 * code, and update turns ContentValues into a typed value and calls the matching SolsSettingsMgr
 * setter. insert, delete and getType do nothing. Unknown URIs throw IllegalArgumentException
 * inside the try blocks, where the exception is caught and logged, so the caller sees an empty or
 * null result instead of the exception.
 */
package com.draratro.snei.vu.common.settingmanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr.StorageLocation;

public class SolsSettingsProvider extends ContentProvider {
	
    private static final String TAG = "SolsSettingsProvider";
	
	/**
	 * These are the two-column names shared by most query results. The first value in each row is
	 * the match code, the second the setting.
	 */
	private static final String[] mSolsSettingColumns = SolsSettingsColumns.createSolsSettingsColumnsCursor();
	
	/**
	 * The codes equal the matching *_INDEX constants in SolsSettingsColumns, so a query row's
	 * index column matches them.
	 */
	private static final int PASSWD_AUTO_SIGNIN_ALL = 4;
	private static final int PASSWD_REMEMBER_ALL = 5;
	private static final int DL_WIFIONLY_ALERT_ALL = 7;
	private static final int DL_OTHER_DEVICES_ALERT_ALL = 8;
	private static final int ASK_STORAGE_LOCATION_ALL = 20;
	private static final int STORAGE_LOCATION_ALL = 21;
	private static final int CUR_SESSION_TYPE_ALL = 22;
	
	/**
	 * match returns NO_MATCH (-1) for any unregistered URI, which falls through to the default
	 * branch that throws.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static
	{
		URI_MATCHER.addURI(SolsSettingsColumns.AUTHORITY, SolsSettingsColumns.PASSWD_AUTO_SIGNIN, PASSWD_AUTO_SIGNIN_ALL);
		// Registered, but neither query nor update has a case for this code, so a matching URI
		// reaches the default branch.
		URI_MATCHER.addURI(SolsSettingsColumns.AUTHORITY, SolsSettingsColumns.PASSWD_REMEMBER, PASSWD_REMEMBER_ALL);
		URI_MATCHER.addURI(SolsSettingsColumns.AUTHORITY, SolsSettingsColumns.DL_WIFIONLY_ALERT, DL_WIFIONLY_ALERT_ALL);
		URI_MATCHER.addURI(SolsSettingsColumns.AUTHORITY, SolsSettingsColumns.DL_OTHER_DEVICES_ALERT, DL_OTHER_DEVICES_ALERT_ALL);
		URI_MATCHER.addURI(SolsSettingsColumns.AUTHORITY, SolsSettingsColumns.ASK_STORAGE_LOCATION, ASK_STORAGE_LOCATION_ALL);
		URI_MATCHER.addURI(SolsSettingsColumns.AUTHORITY, SolsSettingsColumns.STORAGE_LOCATION, STORAGE_LOCATION_ALL);
		URI_MATCHER.addURI(SolsSettingsColumns.AUTHORITY, SolsSettingsColumns.SESSION_TYPE, CUR_SESSION_TYPE_ALL);
	}
	
	@Override
	public void attachInfo(Context context, ProviderInfo info)
	{
		super.attachInfo(context, info);
	}

	/**
	 * No-op: this delete removes nothing and reports 0 rows, just as insert returns null and
	 * getType returns null.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * Nothing is set up here; each call reads settings on demand through getContext().
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Returns 1 when a setting was written and 0 otherwise. That covers null or empty values, a
     * missing or wrongly typed key, an unmatched ordinal and an unknown URI. selection and
     * selectionArgs are ignored.
     */
    @Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		Boolean inputFlg = false;
		Integer inputValue = 0;
		int ret = 0;
		
		try
		{
			if (values != null && values.size() > 0)
			{
				switch (URI_MATCHER.match(uri))
				{
					case DL_WIFIONLY_ALERT_ALL:
					   
					    // getAsInteger converts the stored value to an Integer. Anything other
					    // than 1, including a missing key, writes false: for example,
					    // {dl_wifionly_alert: 0} stores false and returns the setter's result.
					    inputValue = values.getAsInteger(SolsSettingsColumns.DL_WIFIONLY_ALERT);
		                
		                if (inputValue != null && inputValue == 1)
		                {
		                    inputFlg = true;
		                }
		                else
		                {
		                    inputFlg = false;
		                }
		                
		                if (inputFlg != null)
		                {
		                    if (SolsSettingsMgr.setDlWiFiOnlyAlertSetting(getContext(), inputFlg))
		                    {
		                        ret = 1;
		                    }
		                    else
		                    {
		                        ret = 0;
		                    }
		                }
		                else
		                {
		                    ret = 0;
		                }
					    
					break;
					
					case DL_OTHER_DEVICES_ALERT_ALL:	
						
						// This works the same way as the Wi-Fi-only case: only an Integer 1 turns
						// the alert on, and the boolean the setter returns decides between 1 and
						// 0.
						inputValue = values.getAsInteger(SolsSettingsColumns.DL_OTHER_DEVICES_ALERT);
		                
		                if (inputValue != null && inputValue == 1)
		                {
		                    inputFlg = true;
		                }
		                else
		                {
		                    inputFlg = false;
		                }
		                
		                if (inputFlg != null)
		                {
		                    if (SolsSettingsMgr.setDlOtherDevicesAlertSetting(getContext(), inputFlg))
		                    {
		                        ret = 1;
		                    }
		                    else
		                    {
		                        ret = 0;
		                    }
		                }
		                else
		                {
		                    ret = 0;
		                }					
					break;

					case ASK_STORAGE_LOCATION_ALL:
						
						// Only a Boolean object is accepted, so Integer 1 leaves ret at 0. The
						// setter is called without checking a result, and 1 is reported after the
						// call.
						Object showStrLoctAll = values.get(SolsSettingsColumns.ASK_STORAGE_LOCATION);
						if (showStrLoctAll instanceof Boolean) {
							SolsSettingsMgr.setShowStorageLocationSetting(getContext(), (Boolean)showStrLoctAll);
							ret = 1;
						}
						else {
							ret = 0;
						}
					break;		

					case STORAGE_LOCATION_ALL:

						// The Integer is matched against StorageLocation ordinals; for example, 0
						// selects the first declared constant. A non-Integer value or an ordinal
						// with no constant leaves ret at 0.
						Object strLocationAll = values.get(SolsSettingsColumns.STORAGE_LOCATION);
						if ( strLocationAll instanceof Integer ) {
							int newValue = (Integer) strLocationAll;
							for( StorageLocation location : StorageLocation.values()) {
								if ( location.ordinal() == newValue ) {
									SolsSettingsMgr.setStorageLocationSetting(getContext(), location);
									ret = 1;								
								}
							}
						}

						break;

					default:
						throw new IllegalArgumentException("Unknown URI " + uri);
				}
			}
		}
		catch (NullPointerException e)
		{
		    ret = 0;
		    
		    Log.e(TAG, TAG + "::update() NullPointerException");
		}
        catch (Exception e)
        {
            // Exceptions, including the unknown-URI IllegalArgumentException, are logged only when
            // they carry a message. ret keeps whatever value it had, which is 0 unless a setter
            // already succeeded.
            if (e.getMessage() != null)
            {
                Log.e(TAG, TAG + "::query() UnknownException:" + e.toString());
            }
        }
		
		return ret;
	}
	
	/**
	 * Ignores projection, selection, selectionArgs and sortOrder, and returns a cursor with one
	 * row, or null for an unknown URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor matrixCursor = null;
		try
		{
			switch (URI_MATCHER.match(uri))
			{		
				case PASSWD_AUTO_SIGNIN_ALL:
					
					// The row is {PASSWD_AUTO_SIGNIN_ALL, 1 or 0}, filled from
					// getAutoSigninSetting. SolsSettingsColumns.getBooleanFromCursor reads the 1
					// as true.
					matrixCursor = new MatrixCursor( mSolsSettingColumns);
					boolean autoSignin = SolsSettingsMgr.getAutoSigninSetting(getContext());
					matrixCursor.addRow( new Object[]
						{
						PASSWD_AUTO_SIGNIN_ALL, (autoSignin? 1 : 0)
						   
					});
				break;
					
				case DL_WIFIONLY_ALERT_ALL:
					
					matrixCursor = new MatrixCursor( mSolsSettingColumns);
					boolean DlWiFiOnlyAlert = SolsSettingsMgr.getDlWiFiOnlyAlertSetting(getContext());
					matrixCursor.addRow( new Object[]
						{
						DL_WIFIONLY_ALERT_ALL, (DlWiFiOnlyAlert? 1 : 0)
						   
					});
				
					break;
					
				case DL_OTHER_DEVICES_ALERT_ALL:
					
					matrixCursor = new MatrixCursor( mSolsSettingColumns);
					boolean DlOtherDevicesAlert = SolsSettingsMgr.getDlOtherDevicesAlertSetting(getContext());
					matrixCursor.addRow( new Object[]
						{
						DL_OTHER_DEVICES_ALERT_ALL, (DlOtherDevicesAlert? 1 : 0)					   
					});

						
					break;

				case ASK_STORAGE_LOCATION_ALL:
					// Unlike the other cases, this cursor has a single ask_storage_location column
					// holding a Boolean, so the value sits in column 0.
					String[] ShowStorList = {SolsSettingsColumns.ASK_STORAGE_LOCATION};
					matrixCursor = new MatrixCursor( ShowStorList );

					boolean showStorageLocationSettingAll = SolsSettingsMgr.getShowStorageLocationSetting(getContext());
					Object[] objShowStorList = new Object[] {showStorageLocationSettingAll};

					matrixCursor.addRow( objShowStorList);

					break;
						
				case STORAGE_LOCATION_ALL:
					String[] list = {SolsSettingsColumns.STORAGE_LOCATION};
					// objList[0] stays null when the stored location is neither INTERNAL nor
					// EXTERNAL_CARD, which gives one row with a null value.
					Object[] objList = new Object[1];

					matrixCursor = new MatrixCursor( list );

					StorageLocation location = SolsSettingsMgr.getStorageLocationSetting(getContext());
					if ( location == StorageLocation.INTERNAL ) {
						objList[0] = StorageLocation.INTERNAL.ordinal();
					}
					else if ( location == StorageLocation.EXTERNAL_CARD ) {
						objList[0] = StorageLocation.EXTERNAL_CARD.ordinal();
					}
					matrixCursor.addRow( objList );
					break;
						
				case CUR_SESSION_TYPE_ALL:
					// The cursor is created before the row is built. If currentSession returns
					// null, the NullPointerException leaves an empty cursor, which
					// getIntFromCursor reads as 0.
					matrixCursor = new MatrixCursor( mSolsSettingColumns);
					matrixCursor.addRow( new Object[]
						{
						CUR_SESSION_TYPE_ALL,
						NativeSessionMgr.getInstance().currentSession( NativeClient.ApiType.STORE).getSessionType().ordinal()
					});
					break;
				
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		catch (NullPointerException e)
		{		    
            // The method still returns matrixCursor: null if the failure happened before
            // construction, or an empty cursor if it happened while the row was being filled.
            logError( TAG + "::query() NullPointerException");
		}
		catch (Exception e)
		{
			if (e.getMessage() != null)
			{
	            logError( TAG + "::query() UnknownException" + e.toString());
			}
		}		
		
		return matrixCursor;		
	}
	
    /**
     * <p>
     * Writes a message via {@link Log#e(String, String)}.
     * </p>
     * 
     * @param message the text to log
     */
    private void logError(String message) 
    {
    	// Logs under the fixed tag "SOLS", prefixing the runtime class name, rather than under
    	// TAG.
    	Log.e("SOLS", this.getClass().getSimpleName() + " : " + message);

    }       	
}
