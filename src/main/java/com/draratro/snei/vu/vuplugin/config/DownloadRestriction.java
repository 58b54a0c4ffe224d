/*
 * Decides whether commercial downloads must wait for Wi-Fi by reading two flags from a settings
 * content provider. The operator flag is queried once in the constructor and cached. The user flag
 * is queried again on each isCommercialRestrictedToWifi call, and only when the operator flag is
 * off. The constructor registers the caller's observer on the user flag only, and
 * unregisterObserver removes whichever observer it is given.
 */
package com.draratro.snei.vu.vuplugin.config;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.snei.vu.vuplugin.Logger;

/*
 * Class that handles the restriction of commercial downloads to Wi-Fi only.
 * If the operator setting restricts downloads to Wi-Fi, the user setting is ignored.
 * Otherwise the user setting is respected.
 */
public class DownloadRestriction {		
	
	private static final String AUTHORITY_VUSETTINGS_PROVIDER = "com.sonyericsson.video.settings.vusettingsprovider";
	private static final String SCHEME = "content";
	private static final Uri BASE_URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY_VUSETTINGS_PROVIDER).build();
	private static final String COMMERCIAL = "commercial";
	private static final Uri URI_COMMERCIAL_RESTRICTED_TO_WIFI =
			Uri.withAppendedPath(BASE_URI, COMMERCIAL);

	private static final String USER_COMMERCIAL = "user_commercial";
	private static final Uri URI_USER_COMMERCIAL_RESTRICTED_TO_WIFI = 
			Uri.withAppendedPath(BASE_URI, USER_COMMERCIAL);

	public static final String COLUMN_VALUE = "value";

	private final Context mContext;
	private final boolean mIsRestrictedToWiFiByOperator;

    /**
     * The arguments must not be null.
     * @param context
     * @param observer
     */
	public DownloadRestriction(Context context, ContentObserver observer) {
		if (context == null || observer == null) {
			throw new IllegalArgumentException("args must not be null!");
		}
		mContext = context;

		final ContentResolver cr = mContext.getContentResolver(); 
		// Passing false for notifyForDescendants means only changes to this exact URI reach the
		// observer.
		cr.registerContentObserver(URI_USER_COMMERCIAL_RESTRICTED_TO_WIFI, false, observer);
		
		// The operator value is fixed for the life of this object, so a later change in the
		// provider is not seen here.
		mIsRestrictedToWiFiByOperator = isOperatorCommercialRestrictedToWifi();
	}
	
	public void unregisterObserver(ContentObserver observer) {
		mContext.getContentResolver().unregisterContentObserver(observer);
	}

	/*
	 * Convenience method combining the operator and the user restriction.
	 */
	public boolean isCommercialRestrictedToWifi() {
		if (mIsRestrictedToWiFiByOperator) {
			return true;
		} else {
			return isUserCommercialRestrictedToWifi();
		}
	}

	private boolean isOperatorCommercialRestrictedToWifi() {
		// Defaults to restricted: a null cursor, an empty result or a failed read all yield true.
		boolean ret = true;
		String[] projection = new String[]{COLUMN_VALUE};
		final ContentResolver cr = mContext.getContentResolver(); 
		final Cursor cursor = cr.query(URI_COMMERCIAL_RESTRICTED_TO_WIFI,
				projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					int wifiOnly = cursor.getInt(cursor.getColumnIndex(COLUMN_VALUE));
					// Any nonzero stored value counts as restricted; for example, 0 gives false
					// and 1 or 2 gives true.
					ret = (wifiOnly == 0)? false : true;
				} catch (Exception e) {
					Logger.e("isOperatorCommercialRestrictedToWifi", e);		    							
				}
			}
			cursor.close();
		}	
		return ret;
	}
	
	private boolean isUserCommercialRestrictedToWifi() {
		// Uses the same read and defaults as the operator query, but against the user URI, and
		// runs on every call.
		boolean ret = true;
		String[] projection = new String[]{COLUMN_VALUE};
		final ContentResolver cr = mContext.getContentResolver(); 
		final Cursor cursor = cr.query(URI_USER_COMMERCIAL_RESTRICTED_TO_WIFI,
				projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try{
					int wifiOnly = cursor.getInt(cursor.getColumnIndex(COLUMN_VALUE));
					ret = (wifiOnly == 0)? false : true;
				} catch (Exception e) {
					Logger.e("isUserCommercialRestrictedToWifi", e);		    							
				}
			}
			cursor.close();
		}
		return ret;
	}
}
